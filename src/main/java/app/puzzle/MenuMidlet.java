/*
 * Builds and drives every menu screen around a game SettingsCanvas: main menu, in-game options,
 * music/light/vibration toggles, a list of five saved slots, one shared message form and two input
 * forms. commandAction and handleKey route on the identity of the command, then of the screen.
 * Confirmation dialogs reuse the message form. The caller records pendingScreen (where Back goes)
 * and lastScreen (which action Continue or Cancel completes), while menuState tells whether a
 * level is running. Subclasses supply level control and texts through the abstract hooks. setGame
 * must be called before anything that touches game.
 */
package app.puzzle;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

// Base MIDlet that gives uniform access to the menus, levels and state. 
public abstract class MenuMidlet extends MIDlet implements CommandListener 
{
    /**
     * Filled by the static block at the end of the class, which runs at class initialisation,
     * before any instance initializer, so the Command labels below already have their texts.
     */
    static Texts textTable;
    /**
     * These codes serve both as menuState values and as the style argument of showMessage.
     */
    public static final byte STATE_MENU = 1;
    public static final byte STATE_GAME = 2;
    public static final byte STATE_LEVEL = 3;
    public static final byte STATE_PAUSE = 4;
    public static final byte STATE_CONFIRM = 5;
    protected Command cmdReset = new Command(Texts.getText(Texts.TEXT_25), Command.ITEM, 2);
    protected Command cmdBack = new Command(Texts.getText(Texts.TEXT_17), Command.BACK, 2);
    protected Command cmdAccept = new Command(Texts.getText(Texts.TEXT_9), Command.ITEM, 1);
    /**
     * cmdSelect is a BACK-type command placed on every list and form; commandAction handles it per
     * screen, separately from List.SELECT_COMMAND.
     */
    protected Command cmdSelect = new Command(Texts.getText(Texts.TEXT_10), Command.BACK, 3);
    protected Command cmdEdit = new Command(Texts.getText(Texts.TEXT_31), Command.ITEM, 1);
    protected Command cmdDelete = new Command(Texts.getText(Texts.TEXT_34), Command.ITEM, 2);
    protected Command cmdContinue = new Command(Texts.getText(Texts.TEXT_50), Command.SCREEN, 1);
    protected Command cmdCancel = new Command(Texts.getText(Texts.TEXT_51), Command.BACK, 2);
    List mainMenu = null;
    List optionsList = null;
    List toggleList = null;
    List savedList = null;
    protected Form messageForm = null;
    protected Form levelInputForm = null;
    protected Form levelEditForm = null;
    protected StringItem messageText = null;
    protected StringItem progressItem = null;
    protected StringItem levelPreviewItem = null;
    protected TextField levelNumberField = null;
    protected TextField levelNameField = null;
    protected Display display = null;
    private SettingsCanvas game = null;
    /**
     * lastScreen records where a confirmation came from and selects what Continue and Cancel do;
     * pendingScreen is where Back on the message form leads.
     */
    private Displayable lastScreen = null;
    private Displayable pendingScreen = null;
    private static final byte MODE_LEVEL = 1;
    private static final byte MODE_EDIT = 2;
    /**
     * STATE_MENU while no level runs, STATE_GAME after a saved slot is started; handleKey and the
     * Continue branch both read it.
     */
    private byte menuState = STATE_MENU;
    /**
     * Score handed to showLevelInput, later passed to updateHighscore when the entry is committed.
     */
    private int pendingLevel;
    /**
     * Preview template built once in the constructor and patched in place by showLevelPreview.
     */
    private char[] levelBuffer = null;
    /**
     * Position argument for the 3-wide tier number written into levelBuffer.
     */
    private byte columnStart;
    protected static final String[] menuItems;
    protected static final String[] optionItems;
    protected static final String[] toggleItems;
    /**
     * Slot picked in savedList; set before starting, editing or deleting a slot, and read by the
     * confirmation handlers.
     */
    public int selectedIndex = 0;
    private String aboutText = new StringBuffer().append(Texts.getText(Texts.TEXT_18)).append(" ").append(Texts.getText(Texts.TEXT_0)).append("\n").append(Texts.getText(Texts.TEXT_19))
        .append(" 1.0LG92\n").append(Texts.getText(Texts.TEXT_53)).append(": Arabic, English, Farsi, Hindi, Malayalam, Tagalog, Urdu\n").append(Texts.getText(Texts.TEXT_52))
        .toString();


    public MenuMidlet()
    {
        try
        {
            // Lengths are cast to byte, so only labels up to 127 characters keep their true
            // length.
            byte levelLen = (byte)Texts.getText(Texts.TEXT_32).length();
            byte progressLen = (byte)Texts.getText(Texts.TEXT_35).length();
            // The 11 extra cells hold '-', 3 number cells, '\n', '-' and 5 number cells. With both
            // labels 5 long, the length is 21: label 0–4, '-' at 5, cells 6–8 (columnStart 8),
            // '\n' at 9, label 10–14, '-' at 15 (length-6), cells 16–20. Unwritten cells start as
            // '\0'.
            levelBuffer = new char[levelLen + progressLen + 11];
            for (byte i = 0; i < levelLen; i++)
                levelBuffer[i] = Texts.getText(Texts.TEXT_32).charAt(i);
            for (byte i = 0; i < progressLen; i++)
                levelBuffer[i + levelLen + 5] = Texts.getText(Texts.TEXT_35).charAt(i);
            columnStart = (byte)(levelLen + 3);
            levelBuffer[levelLen] = '-';
            levelBuffer[levelBuffer.length - 6] = '-';
            levelBuffer[levelLen + 4] = '\n';
            menuState = STATE_MENU;
            display = Display.getDisplay(this);
            mainMenu = new List(getTitle(), List.IMPLICIT, menuItems, null);
            mainMenu.addCommand(cmdSelect);
            mainMenu.setCommandListener(this);
            optionsList = new List(getTitle(), List.IMPLICIT, optionItems, null);
            optionsList.addCommand(cmdSelect);
            optionsList.setCommandListener(this);
            // Rows 0, 1 and 2 map to music, light and vibration both in refreshStatus and in the
            // cmdSelect handler, so toggleItems must keep that order.
            toggleList = new List(getTitle(), List.MULTIPLE, toggleItems, null);
            toggleList.addCommand(cmdSelect);
            toggleList.setCommandListener(this);
            // Starts empty; populateSavedList adds the slot names.
            savedList = new List(new StringBuffer().append(getTitle()).append(" ").append(Texts.getText(Texts.TEXT_37)).toString(), List.IMPLICIT);
            savedList.addCommand(cmdEdit);
            savedList.addCommand(cmdDelete);
            savedList.addCommand(cmdSelect);
            savedList.setCommandListener(this);
            messageForm = new Form(Texts.getText(Texts.TEXT_13));
            messageText = new StringItem(null, getRulesText());
            messageForm.append(messageText);
            messageForm.addCommand(cmdBack);
            messageForm.setCommandListener(this);
            levelInputForm = new Form(Texts.getText(Texts.TEXT_5));
            progressItem = new StringItem(Texts.getText(Texts.TEXT_4), new StringBuffer().append("0 ").append(Texts.getText(Texts.TEXT_40)).toString());
            levelInputForm.append(progressItem);
            levelNumberField = new TextField(Texts.getText(Texts.TEXT_8), "", 12, TextField.ANY);
            levelInputForm.append(levelNumberField);
            levelInputForm.addCommand(cmdSelect);
            levelInputForm.addCommand(cmdAccept);
            levelInputForm.setCommandListener(this);
            levelEditForm = new Form(Texts.getText(Texts.TEXT_36));
            // Before any preview the number cells are still '\0'.
            levelPreviewItem = new StringItem(null, new String(levelBuffer, 0, levelBuffer.length));
            levelNameField = new TextField(Texts.getText(Texts.TEXT_33), "", 10, TextField.ANY);
            levelEditForm.append(levelPreviewItem);
            levelEditForm.append(levelNameField);
            levelEditForm.addCommand(cmdSelect);
            levelEditForm.addCommand(cmdAccept);
            levelEditForm.setCommandListener(this);
            
        }
        catch (Exception ex)
        {
            // A failure here reaches showError, which closes the application after a short pause.
            showError(Texts.getText(Texts.TEXT_27));
        }
    }

    /**
     * The canvas is also given this listener, so its commands arrive in commandAction.
     */
    public void setGame(SettingsCanvas displayable)
    {
        game = displayable;
        game.setCommandListener(this);
    }

    public void refreshStatus()
    {
        // The toggle rows mirror the current canvas settings, progressItem shows the high score,
        // and the canvas fills levelNumberField.
        toggleList.setSelectedIndex(0, game.isMusicOn());
        toggleList.setSelectedIndex(1, game.isLightOn());
        toggleList.setSelectedIndex(2, game.isVibrationOn());
        progressItem.setText(String.valueOf(game.getHighscore()));
        game.writeInput(levelNumberField);
    }

    public void populateSavedList()
    {
        // Appends one entry for each slot 0–4, so a second call would list every slot twice; later
        // changes replace rows with savedList.set.
        for (byte i = 0; i < 5; i++)
        {
            savedList.append(new String(game.getName(i), 0, game.getNameLength(i)), null);
        }
    }

    public void showMessage(String title, String body, byte style)
    {
        // STATE_MENU offers Reset and Back, STATE_CONFIRM offers Continue and Cancel, and any
        // other style offers Back only. Each branch removes the other commands because the form is
        // reused.
        if (style == STATE_MENU)
        {
            messageForm.addCommand(cmdReset);
            messageForm.addCommand(cmdBack);
            messageForm.removeCommand(cmdContinue);
            messageForm.removeCommand(cmdCancel);
        }
        else if (style == STATE_CONFIRM)
        {
            messageForm.addCommand(cmdContinue);
            messageForm.addCommand(cmdCancel);
            messageForm.removeCommand(cmdReset);
            messageForm.removeCommand(cmdBack);
        }
        else
        {
            messageForm.addCommand(cmdBack);
            messageForm.removeCommand(cmdReset);
            messageForm.removeCommand(cmdContinue);
            messageForm.removeCommand(cmdCancel);
        }
        messageForm.setTitle(title);
        messageText.setText(body);
        display.setCurrent(messageForm);
    }

    public void showLevelInput(int level)
    {
        // Kept so that commitLevelNumber passes the same score to updateHighscore.
        pendingLevel = level;
        progressItem.setText(String.valueOf(level));
        levelNumberField.setMaxSize(12);
        game.writeInput(levelNumberField);
        display.setCurrent(levelInputForm);
    }

    public void showLevelPreview(int levelIndex)
    {
        // The tier goes in with width 3 at columnStart and the slot score with width 5 at the last
        // index, matching the gaps the constructor left.
        TextUtil.writeNumber(levelBuffer, game.getTier(levelIndex), columnStart, 3);
        TextUtil.writeNumber(levelBuffer, game.getLevelScore(levelIndex), levelBuffer.length - 1, 5);
        levelPreviewItem.setText(new String(levelBuffer, 0, levelBuffer.length));
        levelNameField.setMaxSize(10);
        game.writeName(levelIndex, levelNameField);
        display.setCurrent(levelEditForm);
        System.gc();
    }

    public void showError(String message)
    {
        // The STATE_LEVEL style adds only Back, and the next line removes it, so the error form
        // offers no command before the application closes.
        showMessage(Texts.getText(Texts.TEXT_28), message, STATE_LEVEL);
        messageForm.removeCommand(cmdBack);
        // waits off the event thread, so that the phone can show the error before the end
        new Thread()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(1500);
                }
                catch (Exception ex)
                {
                }
                // Exceptions from the sleep and from destroyApp are ignored, so the thread always
                // ends.
                try
                {
                    destroyApp(true);
                }
                catch (Exception ex)
                {
                }
            }
        }.start();
    }

    public void commandAction(Command command, Displayable displayable)
    {
        // All branches share this try, so any exception ends the application through showError.
        try
        {
            if (command == cmdSelect)
            {
                if (displayable == mainMenu)
                {
                    showGame();
                    display.setCurrent(game);
                }
                else if (displayable == optionsList)
                {
                    showGame();
                }
                else if (displayable == toggleList)
                {
                    // Toggle choices are saved at once, before returning to the main menu.
                    game.setMusicEnabled(toggleList.isSelected(0));
                    game.setLight(toggleList.isSelected(1));
                    game.setVibration(toggleList.isSelected(2));
                    game.saveSettings();
                    display.setCurrent((Displayable)mainMenu);
                }
                else if (displayable == levelInputForm)
                {
                    // Continue retries the commit with the field's current text; Cancel ends the
                    // level without the input step.
                    showMessage(Texts.getText(Texts.TEXT_28), Texts.getText(Texts.TEXT_47), STATE_CONFIRM);
                    pendingScreen = (Displayable)game;
                    lastScreen = levelInputForm;
                }
                else if (displayable == messageForm)
                {
                    display.setCurrent(lastScreen);
                }
                else if (displayable == savedList)
                {
                    display.setCurrent(mainMenu);
                }
                else if (displayable == levelEditForm)
                {
                    showMessage(Texts.getText(Texts.TEXT_28), Texts.getText(Texts.TEXT_47), STATE_CONFIRM);
                    pendingScreen = savedList;
                    lastScreen = levelEditForm;
                }
            }
            else if (command == cmdReset)
            {
                // Both screens point at messageForm: Continue then runs the reset branch and
                // Cancel reopens the level info.
                showMessage(Texts.getText(Texts.TEXT_28), Texts.getText(Texts.TEXT_45), STATE_CONFIRM);
                pendingScreen = messageForm;
                lastScreen = messageForm;
            }
            else if (command == cmdBack && displayable == messageForm)
            {
                display.setCurrent(pendingScreen);
            }
            else if (command == cmdAccept && displayable == levelInputForm)
            {
                // Commits only when the field is non-empty and readTempText returns a positive
                // value; otherwise the form stays open unchanged.
                if (levelNumberField.size() > 0 && game.readTempText(levelNumberField) > 0)
                {
                    commitLevelNumber();
                }
            }
            else if (command == List.SELECT_COMMAND && displayable == mainMenu)
            {
                int selectedItem = mainMenu.getSelectedIndex();
                // Indices follow menuItems: 0 slots, 1 level info, 2 rules, 3 about, 4 toggles, 5
                // a confirmation that, while menuState is STATE_MENU, saves and closes on
                // Continue.
                if (selectedItem == 0)
                {
                    display.setCurrent((Displayable)savedList);
                }
                else if (selectedItem == 1)
                {
                    showLevelInfo();
                }
                else if (selectedItem == 2)
                {
                    pendingScreen = (Displayable)mainMenu;
                    showMessage(Texts.getText(Texts.TEXT_13), getRulesText(), STATE_GAME);
                }
                else if (selectedItem == 3)
                {
                    pendingScreen = (Displayable)mainMenu;
                    showMessage(getTitle(), aboutText, STATE_PAUSE);
                }
                else if (selectedItem == 4)
                {
                    display.setCurrent((Displayable)toggleList);
                }
                else if (selectedItem == 5)
                {
                    stopGame();
                    showMessage(Texts.getText(Texts.TEXT_28), new StringBuffer().append(Texts.getText(Texts.TEXT_43)).append(" ?").toString(), STATE_CONFIRM);
                    pendingScreen = (Displayable)game;
                    lastScreen = mainMenu;
                }
            }
            else if (command == List.SELECT_COMMAND && displayable == optionsList)
            {
                // 0 shows the game, 1 resumes the level, and 2 ends it through endLevel(true) and
                // returns menuState to STATE_MENU.
                int selectedItem = optionsList.getSelectedIndex();
                if (selectedItem == 0)
                {
                    showGame();
                }
                else if (selectedItem == 1)
                {
                    resumeLevel();
                }
                else if (selectedItem == 2)
                {
                    endLevel(true);
                    menuState = STATE_MENU;
                }
            }
            else if (command == List.SELECT_COMMAND && displayable == savedList)
            {
                int selectedItem = savedList.getSelectedIndex();
                // selectedIndex is set before startLevel because the subclass reads the slot score
                // from it.
                selectedIndex = selectedItem;
                startLevel(selectedIndex);
                menuState = STATE_GAME;
            }
            else if (command == cmdEdit && displayable == savedList)
            {
                int selectedItem = savedList.getSelectedIndex();
                selectedIndex = selectedItem;
                showLevelPreview(selectedIndex);
            }
            else if (command == cmdDelete && displayable == savedList)
            {
                int selectedItem = savedList.getSelectedIndex();
                selectedIndex = selectedItem;
                // The slot is only cleared if Continue is chosen; both screens are savedList, so
                // Cancel and Back return there.
                showMessage(Texts.getText(Texts.TEXT_28), Texts.getText(Texts.TEXT_46), STATE_CONFIRM);
                pendingScreen = savedList;
                lastScreen = savedList;
            }
            else if (command == cmdAccept && displayable == levelEditForm)
            {
                if (levelNameField.size() > 0 && game.readTempText(levelNameField) > 0)
                {
                    applyLevelName();
                }
            }
            else if (command == cmdContinue)
            {
                // && binds before ||, so this branch is skipped (save and close) only when
                // lastScreen is game or mainMenu and menuState is STATE_MENU. Example: main menu
                // item 5 sets lastScreen to mainMenu and closes from the menu. Key -12 during a
                // level sets lastScreen to game with STATE_GAME, so Continue ends the level
                // instead.
                if (lastScreen != (Displayable)game && lastScreen != (Displayable)mainMenu || menuState != STATE_MENU)
                {
                    if (lastScreen == (Displayable)game && menuState == STATE_GAME)
                    {
                        menuState = STATE_MENU;
                        endLevel(false);
                    }
                    else if (lastScreen == messageForm)
                    {
                        // Resets all stored data, saves it, and shows a zero-score notice whose
                        // Back leads to mainMenu.
                        game.reset();
                        game.saveSettings();
                        showMessage(Texts.getText(Texts.TEXT_5), new StringBuffer().append("\n0 ").append(Texts.getText(Texts.TEXT_40)).toString(), STATE_MENU);
                        pendingScreen = mainMenu;
                    }
                    else if (lastScreen == savedList)
                    {
                        // Clearing a slot sets its tier to 1, its score to 0 and its name to the
                        // default, then refreshes that row before saving.
                        game.setTier(selectedIndex, (byte)1);
                        game.setLevelScore(selectedIndex, 0);
                        game.resetName(selectedIndex);
                        char[] namePtr = game.getName(selectedIndex);
                        savedList.set(selectedIndex, new String(namePtr, 0, game.getNameLength(selectedIndex)), null);
                        display.setCurrent((Displayable)savedList);
                        game.saveSettings();
                    }
                    else if (lastScreen == levelEditForm)
                    {
                        // The name is validated again because Continue can follow Select on the
                        // edit form; invalid input returns to the form.
                        if (levelNameField.size() > 0 && game.readTempText(levelNameField) > 0)
                        {
                            applyLevelName();
                        }
                        else
                        {
                            display.setCurrent((Displayable)levelEditForm);
                        }
                    }
                    else if (lastScreen == levelInputForm)
                    {
                        if (levelNumberField.size() > 0 && game.readTempText(levelNumberField) > 0)
                        {
                            commitLevelNumber();
                        }
                        else
                        {
                            display.setCurrent((Displayable)levelInputForm);
                        }
                    }
                }
                else
                {
                    // saveGame stops the canvas thread and stores settings before the application
                    // is destroyed.
                    saveGame();
                    try
                    {
                        destroyApp(true);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
            else if (command == cmdCancel)
            {
                // Cancel goes back to the screen recorded in lastScreen. From the input form it
                // instead ends the level with endLevel(false), which skips the input step.
                if (lastScreen == (Displayable)game)
                {
                    display.setCurrent(game);
                    showGame();
                }
                else if (lastScreen == (Displayable)mainMenu)
                {
                    display.setCurrent((Displayable)mainMenu);
                }
                else if (lastScreen == messageForm)
                {
                    showLevelInfo();
                }
                else if (lastScreen == (Displayable)savedList)
                {
                    display.setCurrent((Displayable)savedList);
                }
                else if (lastScreen == (Displayable)levelEditForm)
                {
                    display.setCurrent((Displayable)savedList);
                }
                else if (lastScreen == levelInputForm)
                {
                    endLevel(false);
                    menuState = STATE_MENU;
                }
            }
        }
        catch (Exception ex)
        {
            showError(Texts.getText(Texts.TEXT_27));
        }
    }

    /**
     * Writes the field into slot selectedIndex, refreshes its row and saves. Back on the notice
     * returns to savedList.
     */
    private void applyLevelName() throws Exception
    {
        game.readNameInput(selectedIndex, levelNameField);
        char[] namePtr = game.getName(selectedIndex);
        savedList.set(selectedIndex, new String(namePtr, 0, game.getNameLength(selectedIndex)), null);
        game.saveSettings();
        showMessage(Texts.getText(Texts.TEXT_28), Texts.getText(Texts.TEXT_49), STATE_LEVEL);
        pendingScreen = savedList;
        lastScreen = levelEditForm;
    }

    /**
     * The high score and input text are stored and saved before endLevel(false) returns to the
     * canvas. The notice is shown last so it appears above the game, and its Back leads back to
     * the canvas.
     */
    private void commitLevelNumber() throws Exception
    {
        game.updateHighscore(pendingLevel);
        game.readInput(levelNumberField);
        game.saveSettings();
        endLevel(false);
        menuState = STATE_MENU;
        showMessage(Texts.getText(Texts.TEXT_28), Texts.getText(Texts.TEXT_48), STATE_LEVEL);
        pendingScreen = (Displayable)game;
        lastScreen = levelInputForm;
    }

    private void showLevelInfo()
    {
        // The body is the game's input text over the high score; the STATE_MENU style offers
        // Reset, and Cancel on that reset returns here.
        String body = new StringBuffer().append(new String(game.getInputText(), 0, game.getInputLength())).append("\n").append(game.getHighscore()).append(" ").append(Texts.getText(Texts.TEXT_40)).toString();
        pendingScreen = (Displayable)mainMenu;
        showMessage(Texts.getText(Texts.TEXT_5), body, STATE_MENU);
    }

    // Handles the soft keys -4 and -12 depending on the menu state; returns true when the key was used.
    public boolean handleKey(int keyCode)
    {
        if (menuState == STATE_MENU)
        {
            if (keyCode == -4)
            {
                // The cast requires game to be a PuzzleCanvas; otherwise it throws
                // ClassCastException.
                PuzzleCanvas myGame = (PuzzleCanvas)game;
                myGame.frameCounter = 100;
                stopGame();
                display.setCurrent(mainMenu);
                return true;
            }
            if (keyCode == -12)
            {
                stopGame();
                showMessage(Texts.getText(Texts.TEXT_28), new StringBuffer().append(Texts.getText(Texts.TEXT_43)).append(" ?").toString(), STATE_CONFIRM);
                // With menuState STATE_MENU and both screens set to the canvas, Continue saves and
                // closes and Cancel shows the game again.
                pendingScreen = game;
                lastScreen = game;
                return true;
            }
        }
        else if (menuState == STATE_GAME)
        {
            if (keyCode == -4)
            {
                stopGame();
                display.setCurrent(optionsList);
                return true;
            }
            if (keyCode == -12)
            {
                stopGame();
                showMessage(Texts.getText(Texts.TEXT_28), Texts.getText(Texts.TEXT_44), STATE_CONFIRM);
                // With menuState STATE_GAME, Continue on this prompt calls endLevel(false) and
                // Cancel shows the game again.
                pendingScreen = game;
                lastScreen = game;
                return true;
            }
        }
        return false;
    }

    protected abstract void startLevel(int levelIndex);

    protected abstract void stopGame();

    protected abstract void showGame();

    protected abstract void resumeLevel();

    /**
     * WappoGame shows the input form instead of the canvas only when this flag is true and the
     * score beats the high score.
     */
    protected abstract void endLevel(boolean restart);

    protected abstract String getRulesText();

    protected abstract String getTitle();

    protected abstract void saveGame();


    static 
    {
        textTable = null;
        textTable = new Texts();
        
        // Load failures are swallowed, so the texts stay null and the menu arrays and Command
        // labels get null entries.
        try
        {
            textTable.loadTexts();
        }
        catch (Exception ex)
        {
        }
        // This order fixes the mainMenu indices that commandAction switches on.
        menuItems = new String[] 
        {
            Texts.getText(Texts.TEXT_12),
            Texts.getText(Texts.TEXT_5),
            Texts.getText(Texts.TEXT_13),
            Texts.getText(Texts.TEXT_15),
            Texts.getText(Texts.TEXT_14),
            Texts.getText(Texts.TEXT_16)
        };
        optionItems = new String[] 
        {
            Texts.getText(Texts.TEXT_42),
            Texts.getText(Texts.TEXT_41),
            Texts.getText(Texts.TEXT_43)
        };
        toggleItems = new String[] 
        {
            Texts.getText(Texts.TEXT_21),
            Texts.getText(Texts.TEXT_22),
            Texts.getText(Texts.TEXT_23)
        };
    }
}
