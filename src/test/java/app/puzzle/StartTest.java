/*
 * Starts one new phone with no saved file and checks what a first start shows: the title canvas at
 * the device profile's size, the default texts, the slot names and music on. It then opens each
 * main-menu entry in turn and goes back each time, ending on the title with the loop running
 * again.
 */
package app.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    static MenuMidlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Phone.start();
        Phone.waitFor("the title", () -> Phone.current() instanceof PuzzleCanvas && PuzzleCanvas.playing);
    }

    @Test
    public void startShowsTheTitleWithTheTextsAndDefaultSlots() throws Exception {
        PuzzleCanvas canvas = Phone.canvas();
        // Waits until the intro is over and the hint's scroll position has moved in from the right
        // edge.
        Phone.waitFor("the scrolling hint", () -> !canvas.showIntro && canvas.scrollX < canvas.canvasWidth - 3);
        // 101 by 80 is the canvas size under the device profile that Phone.restart loads.
        assertEquals(101, canvas.canvasWidth);
        assertEquals(80, canvas.canvasHeight);
        assertEquals("Right soft key (F2): menu", Texts.getText(Texts.TEXT_2));
        assertEquals("Game", midlet.mainMenu.getString(0));
        for (int i = 0; i < 5; i++) {
            assertEquals("Game" + (i + 1), midlet.savedList.getString(i));
        }
        // The Player records that the music was started.
        assertTrue("music on by default", canvas.music.started);
    }

    @Test
    public void mainMenuOpensEachScreenAndBackReturns() throws Exception {
        PuzzleCanvas canvas = Phone.canvas();
        Phone.shows(canvas);
        Phone.press("SOFT2");
        Phone.shows(midlet.mainMenu);
        assertFalse(PuzzleCanvas.playing);

        Phone.choose(midlet.mainMenu, 0);
        Phone.shows(midlet.savedList);
        // SOFT1 on the saved list opens MicroEmulator's menu of the list's other commands. Its
        // second entry, TEXT_10, goes back to the main menu.
        Phone.press("SOFT1");
        Phone.waitFor("the emulator's menu of the other commands", () -> Phone.current() instanceof List
            && ((List)Phone.current()).getString(1).equals(Texts.getText(Texts.TEXT_10)));
        Phone.choose((List)Phone.current(), 1);
        Phone.shows(midlet.mainMenu);

        Phone.choose(midlet.mainMenu, 1);
        Phone.shows(midlet.messageForm);
        // With no saved file, the highscore has no name and 0 points.
        assertEquals("\n0 points", midlet.messageText.getText());
        Phone.press("SOFT1");
        Phone.shows(midlet.mainMenu);

        Phone.choose(midlet.mainMenu, 2);
        assertTrue(midlet.messageText.getText().startsWith("Rules:"));
        Phone.press("SOFT1");
        Phone.shows(midlet.mainMenu);

        Phone.choose(midlet.mainMenu, 3);
        assertEquals("Game: Wappo\nVersion 1.0LG92\nLanguages: Arabic, English, Farsi, Hindi, Malayalam, Tagalog, Urdu\n"
            + "Made for Siemens phones", midlet.messageText.getText());
        Phone.press("SOFT1");
        Phone.shows(midlet.mainMenu);

        Phone.choose(midlet.mainMenu, 4);
        Phone.shows(midlet.toggleList);
        Phone.press("SOFT1");
        Phone.shows(midlet.mainMenu);

        Phone.choose(midlet.mainMenu, 5);
        // SOFT1 declines the quit question, and the MIDlet keeps running.
        assertEquals("Quit ?", midlet.messageText.getText());
        Phone.press("SOFT1");
        Phone.shows(midlet.mainMenu);

        // SOFT1 on the main menu returns to the title, and the loop runs again.
        Phone.press("SOFT1");
        Phone.shows(canvas);
        assertTrue(PuzzleCanvas.playing);
    }
}
