/*
 * Starts a new emulated phone through the Phone helper, changes slot, highscore, name and toggle
 * values on the title canvas, and checks what saveSettings writes to the settings file in
 * Phone.files and what loadSettings or a full restart reads back. The first test exits through the
 * menu and restarts on the same folder, the second spoils the saved bytes three ways and expects
 * the defaults, and the third reads the raw bytes of large scores. Each test calls Phone.start, so
 * each gets a new empty folder.
 */
package app.puzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

// The phone's file across a restart, and the file's branches.
public class PersistenceTest {
    static PuzzleCanvas startOnTitle() throws Exception {
        Phone.start();
        return onTitle();
    }

    /**
     * Phone.waitFor polls every 100 ms and fails with an AssertionError after 300 tries, about 30
     * seconds.
     */
    static PuzzleCanvas onTitle() throws Exception {
        Phone.waitFor("the title", () -> Phone.current() instanceof PuzzleCanvas && PuzzleCanvas.playing);
        return Phone.canvas();
    }

    /**
     * Only the first getNameLength characters of the slot's name buffer are the name.
     */
    static String name(PuzzleCanvas canvas, int slot) {
        return new String(canvas.getName(slot), 0, canvas.getNameLength(slot));
    }

    @Test
    public void exitAsksThenSavesAndAllIsBackAfterARestart() throws Exception {
        PuzzleCanvas canvas = startOnTitle();
        MenuMidlet midlet = Phone.midlet;
        canvas.reset();
        canvas.setTier(2, (byte)9);
        canvas.setLevelScore(2, 777);
        // Names with ü and ë check that characters outside ASCII come back unchanged from the
        // file.
        canvas.readNameInput(2, new TextField("", "Jürgen", 10, TextField.ANY));
        canvas.updateHighscore(321);
        canvas.readInput(new TextField("", "Zoë", 12, TextField.ANY));
        canvas.setVibration(false);
        canvas.setLight(false);

        // On the title the red key asks the TEXT_43 question, and SOFT1 declines it. The exit
        // therefore goes through the main menu's sixth entry, whose question SOFT2 confirms.
        Phone.press("END");
        assertEquals(Texts.getText(Texts.TEXT_43) + " ?", midlet.messageText.getText());
        Phone.press("SOFT1");
        Phone.shows(canvas);
        Phone.press("SOFT2");
        Phone.choose(midlet.mainMenu, 5);
        Phone.press("SOFT2");
        Phone.waitFor("the end of the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        // By the time the MIDlet has ended, the canvas's thread field is null.
        assertEquals(null, canvas.thread);

        // The old canvas is reset and its toggles are turned back on, so the checks after the
        // restart cannot pass on values left in memory.
        canvas.reset();
        canvas.setVibration(true);
        canvas.setLight(true);
        // Phone.restart keeps Phone.files, so the new MIDlet reads the file written on exit.
        Phone.restart();
        canvas = onTitle();
        assertNotSame(midlet, Phone.midlet);
        assertEquals(9, canvas.getTier(2));
        assertEquals(777, canvas.getLevelScore(2));
        assertEquals("Jürgen", name(canvas, 2));
        assertEquals("Jürgen", Phone.midlet.savedList.getString(2));
        assertEquals(321, canvas.getHighscore());
        assertEquals("Zoë", new String(canvas.getInputText(), 0, canvas.getInputLength()));
        assertFalse(canvas.isVibrationOn());
        assertFalse(canvas.isLightOn());
        // Music was never changed, so it keeps its default of on.
        assertTrue(canvas.isMusicOn());
        // The menu's settings list is also built from the loaded values, not only the canvas.
        assertFalse(Phone.midlet.toggleList.isSelected(2));
    }

    @Test
    public void fileOfAnotherPhoneTooShortOrWithAnotherHeaderGivesTheDefaults() throws Exception {
        PuzzleCanvas canvas = startOnTitle();
        File settings = new File(Phone.files, "settings");
        // Each round sets the non-default values again, because the previous round's load left the
        // defaults in memory.
        for (int change = 0; change < 3; change++) {
            canvas.setTier(0, (byte)5);
            canvas.setVibration(false);
            canvas.readNameInput(0, new TextField("", "Kim", 10, TextField.ANY));
            canvas.saveSettings();
            byte[] data = Files.readAllBytes(settings.toPath());
            // The file is spoiled three ways: the byte at index 8 is raised by one, the file is
            // cut to its first 51 bytes, or the first byte is replaced by 0x33.
            if (change == 0) {
                data[8]++;
            } else if (change == 1) {
                data = Arrays.copyOf(data, 51);
            } else {
                data[0] = 0x33;
            }
            Files.write(settings.toPath(), data);
            canvas.loadSettings();
            // Each spoiled file is dropped whole, so tier 1, the name Game1 and vibration on come
            // back instead of the saved values.
            assertEquals(1, canvas.getTier(0));
            assertEquals("Game1", name(canvas, 0));
            assertTrue(canvas.isVibrationOn());
        }
    }

    @Test
    public void scoresAndHighscoreOver9999AreKeptInTwoDigitGroups() throws Exception {
        PuzzleCanvas canvas = startOnTitle();
        canvas.setLevelScore(0, 123456);
        canvas.updateHighscore(54321);
        canvas.saveSettings();
        byte[] data = Files.readAllBytes(new File(Phone.files, "settings").toPath());
        // 123456 is split into decimal pairs from the low end: 56, 34, 12. Each pair fits in one
        // byte, and slot 0's pairs start at index 11.
        assertArrayEquals(new byte[] {56, 34, 12}, Arrays.copyOfRange(data, 11, 14));
        // The highscore's pairs start at 30 + 5 * 6 = 60. 54321 gives 21, 43 and 5, the last group
        // holding the single leading digit.
        int level = 30 + 5 * 6;
        assertArrayEquals(new byte[] {21, 43, 5}, Arrays.copyOfRange(data, level, level + 3));
        // Clearing the score in memory first makes the check below prove that the value came back
        // from the file.
        canvas.setLevelScore(0, 0);
        canvas.loadSettings();
        assertEquals(123456, canvas.getLevelScore(0));
        assertEquals(54321, canvas.getHighscore());
    }
}
