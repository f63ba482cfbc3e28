/*
 * Exercises the MIDlet's forms and lists on one phone started in @BeforeClass, which waits for the
 * title and opens the main menu with SOFT2. Commands without a soft key of their own are sent
 * straight to commandAction, and dialogs are answered with SOFT1 and SOFT2. Calling loadSettings
 * after clearing a value in memory shows whether a change reached the file. Tests may run in any
 * order, so each leaves the main menu showing.
 */
package app.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.siemens.mp.game.Light;

import org.junit.BeforeClass;
import org.junit.Test;

// The menus' forms and the phone's file, through the real WappoGame; each test starts and ends in the main menu.
public class SavedGamesTest {
    static MenuMidlet midlet;
    static PuzzleCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Phone.start();
        Phone.waitFor("the title", () -> Phone.current() instanceof PuzzleCanvas && PuzzleCanvas.playing);
        canvas = Phone.canvas();
        Phone.press("SOFT2");
    }

    @Test
    public void savedGameIsRenamedAndDeleted() throws Exception {
        Phone.shows(midlet.mainMenu);
        // Slot 1's values are set in memory before the list opens, so the edit form's preview
        // shows them.
        canvas.setTier(1, (byte)12);
        canvas.setLevelScore(1, 345);
        Phone.choose(midlet.mainMenu, 0);
        midlet.savedList.setSelectedIndex(1, true);
        midlet.commandAction(midlet.cmdEdit, midlet.savedList);
        Phone.shows(midlet.levelEditForm);
        // The preview pads its numbers with '\0' characters, which are turned to spaces for the
        // comparison.
        assertEquals("Level- 12\nScore-  345", midlet.levelPreviewItem.getText().replace('\0', ' '));
        assertEquals("Game2", midlet.levelNameField.getString());

        // SOFT2 refuses a name of only spaces and the form stays. SOFT1 with another name shows
        // the TEXT_47 message and leaves the old name in the list.
        midlet.levelNameField.setString("  ");
        Phone.press("SOFT2");
        Phone.shows(midlet.levelEditForm);
        midlet.levelNameField.setString("Ann");
        Phone.press("SOFT1");
        assertEquals(Texts.getText(Texts.TEXT_47), midlet.messageText.getText());
        Phone.press("SOFT1");
        Phone.shows(midlet.savedList);
        assertEquals("Game2", midlet.savedList.getString(1));

        midlet.commandAction(midlet.cmdEdit, midlet.savedList);
        Phone.shows(midlet.levelEditForm);
        // SOFT2 saves the trimmed name with the TEXT_49 message, and the file keeps the slot's
        // score of 345.
        midlet.levelNameField.setString(" Bob ");
        Phone.press("SOFT2");
        assertEquals(Texts.getText(Texts.TEXT_49), midlet.messageText.getText());
        assertEquals("Bob", midlet.savedList.getString(1));
        canvas.setLevelScore(1, 0);
        canvas.loadSettings();
        assertEquals("saved", 345, canvas.getLevelScore(1));
        Phone.press("SOFT1");
        Phone.shows(midlet.savedList);

        // Delete asks the TEXT_46 question. SOFT1 keeps the slot, while SOFT2 resets it to Game2,
        // tier 1 and score 0.
        midlet.commandAction(midlet.cmdDelete, midlet.savedList);
        Phone.shows(midlet.messageForm);
        assertEquals(Texts.getText(Texts.TEXT_46), midlet.messageText.getText());
        Phone.press("SOFT1");
        assertEquals("Bob", midlet.savedList.getString(1));
        midlet.commandAction(midlet.cmdDelete, midlet.savedList);
        Phone.shows(midlet.messageForm);
        Phone.press("SOFT2");
        Phone.shows(midlet.savedList);
        assertEquals("Game2", midlet.savedList.getString(1));
        assertEquals(1, canvas.getTier(1));
        assertEquals(0, canvas.getLevelScore(1));
        // The select command leaves the list for the main menu, where the next test expects to
        // start.
        midlet.commandAction(midlet.cmdSelect, midlet.savedList);
        Phone.shows(midlet.mainMenu);
    }

    @Test
    public void highscoreIsEnteredShownAndReset() throws Exception {
        // showLevelInput opens the highscore form for 150 points. SOFT2 refuses an empty name, and
        // two SOFT1 presses drop the score.
        midlet.showLevelInput(150);
        Phone.shows(midlet.levelInputForm);
        midlet.levelNumberField.setString("");
        Phone.press("SOFT2");
        Phone.shows(midlet.levelInputForm);
        midlet.levelNumberField.setString("Zoe");
        Phone.press("SOFT1");
        Phone.press("SOFT1");
        assertEquals("No drops it", 0, canvas.getHighscore());

        Phone.shows(canvas);
        midlet.showLevelInput(150);
        Phone.shows(midlet.levelInputForm);
        midlet.levelNumberField.setString("Zoe");
        // With a name, SOFT2 stores 150 and shows the TEXT_48 message. SOFT1 then returns to the
        // canvas, and SOFT2 opens the menu.
        Phone.press("SOFT2");
        assertEquals(Texts.getText(Texts.TEXT_48), midlet.messageText.getText());
        assertEquals(150, canvas.getHighscore());
        Phone.press("SOFT1");
        Phone.shows(canvas);
        Phone.press("SOFT2");

        // The menu's second entry shows the name and points. SOFT2 asks the TEXT_45 question and
        // SOFT1 declines it; SOFT2 twice confirms, leaving no name and 0 points.
        Phone.choose(midlet.mainMenu, 1);
        assertEquals("Zoe\n150 points", midlet.messageText.getText());
        Phone.press("SOFT2");
        assertEquals(Texts.getText(Texts.TEXT_45), midlet.messageText.getText());
        Phone.press("SOFT1");
        assertEquals("Zoe\n150 points", midlet.messageText.getText());
        Phone.press("SOFT2");
        Phone.press("SOFT2");
        assertEquals("\n0 points", midlet.messageText.getText());
        assertEquals(0, canvas.getHighscore());
        Phone.press("SOFT1");
        Phone.shows(midlet.mainMenu);
    }

    @Test
    public void settingsAreAppliedAndSaved() throws Exception {
        Phone.shows(midlet.mainMenu);
        Phone.choose(midlet.mainMenu, 4);
        Phone.shows(midlet.toggleList);
        // With the first two entries unticked, the Player stops and Light.on goes false.
        // loadSettings then shows music saved as off and vibration still on.
        midlet.toggleList.setSelectedFlags(new boolean[] {false, false, true});
        Phone.press("SOFT1");
        Phone.shows(midlet.mainMenu);
        assertFalse(canvas.music.started);
        assertFalse(Light.on);
        canvas.setMusicEnabled(true);
        canvas.loadSettings();
        assertFalse("saved", canvas.isMusicOn());
        assertTrue(canvas.isVibrationOn());

        Phone.choose(midlet.mainMenu, 4);
        // All three entries are ticked again, so music and light are on for the other tests.
        midlet.toggleList.setSelectedFlags(new boolean[] {true, true, true});
        Phone.press("SOFT1");
        assertTrue(canvas.music.started);
        assertTrue(Light.on);
    }

    @Test
    public void pauseStopsTheGameLoopAndStartResumesIt() throws Exception {
        // MicroEmulator's pauseApp clears the playing flag, and startApp sets it and shows the
        // canvas, so SOFT2 reopens the main menu.
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        assertFalse(PuzzleCanvas.playing);
        org.microemu.MIDletBridge.getMIDletAccess().startApp();
        assertTrue(PuzzleCanvas.playing);
        Phone.shows(canvas);
        Phone.press("SOFT2");
    }
}
