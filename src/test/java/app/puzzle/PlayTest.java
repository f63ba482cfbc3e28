/*
 * Plays the game on one emulated phone that @BeforeClass starts once, so the settings file
 * persists across the tests. Each test opens its own saved slot, 0 to 4, through Phone.openSlot,
 * so one test's progress does not change another's level. Moves go through Phone.walk, which waits
 * for Wappo's turn before each key. The checks read the canvas's state numbers and Wappo's cell.
 */
package app.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// The play through the real WappoGame: each test starts and ends on the title screen.
public class PlayTest {
    /**
     * Three moves, the par of 3 that level 1's record holds (see RulesTest).
     */
    static final String LEVEL_1 = "ULL";
    /**
     * Twenty-five moves, the par of 25 that level 125's record holds.
     */
    static final String LEVEL_125 = "LLRDULRLRRRLLLRLRRRDRRDDD";

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void solvingLevelOneLoadsLevelTwoWithTheScore() throws Exception {
        // Wappo starts on cell 10, the position byte in level 1's record.
        PuzzleCanvas canvas = Phone.openSlot(0);
        assertEquals(10, canvas.wolf.cell);
        Phone.walk(LEVEL_1);
        Phone.waitFor("level 2", () -> canvas.getTier(0) == 2 && canvas.state == 1);
        // After the win the running score and slot 0's saved score are both 100, and Wappo starts
        // level 2 on cell 15.
        assertEquals(100, canvas.getScore());
        assertEquals(100, canvas.getLevelScore(0));
        assertEquals(15, canvas.wolf.cell);
        // The red key asks before leaving the level, and SOFT2 confirms, ending on the title.
        Phone.press("END");
        Phone.press("SOFT2");
    }

    @Test
    public void caughtIsGameOver() throws Exception {
        PuzzleCanvas canvas = Phone.openSlot(1);
        // On level 1, right, down, left walks Wappo into the YumChack; state 7 is the game-over
        // panel.
        Phone.walk("RDL");
        Phone.waitFor("the game-over panel", () -> canvas.state == 7);
        // SOFT2 opens the options list. Its third entry leaves to the title (mode 1), and the
        // slot's tier stays at 1.
        Phone.press("SOFT2");
        Phone.shows(Phone.midlet.optionsList);
        Phone.choose(Phone.midlet.optionsList, 2);
        Phone.waitFor("the title", () -> canvas.mode == 1 && Phone.current() == canvas);
        assertEquals(1, canvas.getTier(1));
    }

    @Test
    public void inGameMenuContinuesRestartsAndQuits() throws Exception {
        PuzzleCanvas canvas = Phone.openSlot(2);
        // One step up takes Wappo from cell 10 to 4, since a row holds six cells.
        Phone.walk("U");
        Phone.waitFor("Wappo's turn", () -> canvas.state == 1 && canvas.wolf.cell == 4);
        // While the options list is shown the static playing flag is off. Entry 0 continues with
        // Wappo still on cell 4 and the flag on again.
        Phone.press("SOFT2");
        Phone.shows(Phone.midlet.optionsList);
        assertFalse(PuzzleCanvas.playing);
        Phone.choose(Phone.midlet.optionsList, 0);
        Phone.shows(canvas);
        assertTrue(PuzzleCanvas.playing);
        assertEquals(4, canvas.wolf.cell);

        Phone.press("SOFT2");
        // Entry 1 restarts the level, putting Wappo back on cell 10.
        Phone.choose(Phone.midlet.optionsList, 1);
        Phone.waitFor("the level again", () -> canvas.state == 1 && canvas.wolf.cell == 10);

        // A nonzero score makes quitting through entry 2 show the highscore form. Two SOFT1
        // presses leave it without keeping the 50, so the highscore stays 0.
        canvas.setScore(50);
        Phone.press("SOFT2");
        Phone.choose(Phone.midlet.optionsList, 2);
        Phone.shows(Phone.midlet.levelInputForm);
        Phone.press("SOFT1");
        Phone.press("SOFT1");
        Phone.waitFor("the title", () -> Phone.current() == canvas && canvas.mode == 1);
        assertEquals(0, canvas.getHighscore());
    }

    @Test
    public void redKeyAsksBeforeLeavingTheLevel() throws Exception {
        PuzzleCanvas canvas = Phone.openSlot(3);
        // Inside a level the red key asks the TEXT_44 question, not the title's. SOFT1 declines
        // and play goes on; the second time, SOFT2 confirms and the title returns with the loop
        // running.
        Phone.press("END");
        Phone.shows(Phone.midlet.messageForm);
        assertEquals(Texts.getText(Texts.TEXT_44), Phone.midlet.messageText.getText());
        Phone.press("SOFT1");
        Phone.shows(canvas);
        Phone.walk("U");
        Phone.waitFor("Wappo's turn", () -> canvas.state == 1 && canvas.wolf.cell == 4);
        Phone.press("END");
        Phone.press("SOFT2");
        Phone.waitFor("the title", () -> Phone.current() == canvas && canvas.mode == 1 && PuzzleCanvas.playing);
    }

    @Test
    public void levelChooserLoadsAndSavesTheLevel() throws Exception {
        PuzzleCanvas canvas = Phone.openSlot(4);
        // Typing 3, 7, 3, 3, 9, 3 and then SELECT opens the level chooser, state 15.
        for (String key : new String[] {"3", "7", "3", "3", "9", "3", "SELECT"}) {
            Phone.press(key);
        }
        Phone.waitFor("the chooser", () -> canvas.state == 15);
        // Up raises the entry from 1 to 2. Two presses of down go to 1 and then wrap to 125.
        Phone.press("UP");
        Phone.waitFor("2", () -> canvas.entryValue == 2);
        Phone.press("DOWN");
        Phone.press("DOWN");
        Phone.waitFor("125", () -> canvas.entryValue == 125);
        Phone.press("SELECT");
        Phone.waitFor("level 125", () -> canvas.state == 1 && canvas.wolf.cell == 2);
        // The chosen level is saved at once: loadSettings re-reads the file and still finds 125.
        assertEquals(125, canvas.getTier(4));
        canvas.loadSettings();
        assertEquals(125, canvas.getTier(4));

        // Solving the last level ends the game. The slot goes back to tier 1 with score 0 and the
        // highscore form follows; two SOFT1 presses leave it.
        Phone.walk(LEVEL_125);
        Phone.waitFor("the congratulations", () -> canvas.levelDone && !PuzzleCanvas.playing);
        assertEquals(1, canvas.getTier(4));
        assertEquals(0, canvas.getLevelScore(4));
        Phone.waitFor("the highscore form", () -> Phone.current() == Phone.midlet.levelInputForm);
        Phone.press("SOFT1");
        Phone.press("SOFT1");
    }
}
