package app.puzzle;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

// Runs WappoGame in MicroEmulator in-process, on the Siemens profile, and presses its keys.
public class Phone {
    public static File files;
    public static MenuMidlet midlet;

    // Starts the MIDlet on a new phone, with no files yet.
    public static MenuMidlet start() throws Exception {
        // Each start makes a new temporary folder. The file store reads this property on every
        // call, so every file the MIDlet writes lands here.
        files = Files.createTempDirectory("phone").toFile();
        System.setProperty("com.siemens.files", files.getPath());
        return restart();
    }

    // Starts the MIDlet again on the same phone's files.
    public static MenuMidlet restart() throws Exception {
        // The system class loader gives the MIDlet the same classes the tests use. The cast below
        // needs this, and static fields such as PuzzleCanvas.playing are shared.
        Headless.main(new String[] {"--usesystemclassloader", "--device", "siemens/device.xml", "WappoGame"});
        midlet = (MenuMidlet)MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    public static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    // Waits for the screen to be shown: the phone shows a screen a moment after it is set.
    public static void shows(Displayable screen) throws Exception {
        waitFor("the screen " + screen, () -> current() == screen);
    }

    public static PuzzleCanvas canvas() {
        return (PuzzleCanvas)current();
    }

    // Presses and releases the phone's button of that name: SOFT1, SOFT2, END, UP, DOWN, LEFT, RIGHT, SELECT, 0-9.
    public static void press(String name) throws Exception {
        // An unknown name throws IllegalArgumentException. The 300 ms pause gives the MIDlet time
        // to handle the key.
        J2SEInputMethod input = (J2SEInputMethod)DeviceFactory.getDevice().getInputMethod();
        for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
            J2SEButton button = (J2SEButton)e.nextElement();
            if (button.getName().equals(name)) {
                input.buttonPressed(button, '\0');
                input.buttonReleased(button, '\0');
                Thread.sleep(300);
                return;
            }
        }
        throw new IllegalArgumentException(name);
    }

    // From the title screen: main menu, saved games, the slot: its level.
    public static PuzzleCanvas openSlot(int slot) throws Exception {
        waitFor("the title", () -> current() instanceof PuzzleCanvas && PuzzleCanvas.playing);
        press("SOFT2");
        choose(midlet.mainMenu, 0);
        choose(midlet.savedList, slot);
        // State 1 is Wappo's turn in a level; the other waits here rest on it too.
        waitFor("the level", () -> canvas().state == 1);
        return canvas();
    }

    public static void choose(javax.microedition.lcdui.List list, int index) throws Exception {
        // SELECT acts on the entry selected just before.
        list.setSelectedIndex(index, true);
        press("SELECT");
    }

    // Walks Wappo: U, D, L, R, each on his turn.
    public static void walk(String moves) throws Exception {
        for (char move : moves.toCharArray()) {
            // pendingKey is -555 while no move is queued. Waiting for it to change after the press
            // keeps to one press per turn. Any letter other than U, D or L walks right.
            waitFor("Wappo's turn", () -> canvas().state == 1 && canvas().pendingKey == -555);
            press(move == 'U' ? "UP" : move == 'D' ? "DOWN" : move == 'L' ? "LEFT" : "RIGHT");
            waitFor("the move", () -> canvas().pendingKey != -555 || canvas().state != 1);
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * 300 tries 100 ms apart give about 30 seconds before the AssertionError names what was
     * awaited.
     */
    public static void waitFor(String what, Condition condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (condition.holds()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("waited in vain for " + what);
    }
}
