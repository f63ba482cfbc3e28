/*
 * Supplies the concrete screen and level hooks that MenuMidlet calls, all acting on one
 * PuzzleCanvas. Each level change first parks the canvas: it clears the static playing flag and
 * yields until the static running flag is set. Only then does it change the mode and the display,
 * and set playing again.
 */
import app.puzzle.MenuMidlet;
import app.puzzle.PuzzleCanvas;
import app.puzzle.Texts;

import com.siemens.mp.game.Light;

// MIDlet's entry point. Connects the shared menus to the game canvas.
public class WappoGame extends MenuMidlet {
    private PuzzleCanvas screen = null;

    public WappoGame() {
        // Any failure while building the canvas or reading its stored state ends in showError,
        // which closes the application.
        try {
            screen = new PuzzleCanvas(this);
            screen.setMode(STATE_MENU);
            setGame(screen);
            // Must come after setGame, because refreshStatus and populateSavedList read everything
            // through the registered canvas.
            refreshStatus();
            populateSavedList();
        } catch (Exception e1) {
            showError(Texts.getText(Texts.TEXT_27));
        }
    }

    public void startApp() {
        try {
            display.setCurrent(screen);
            PuzzleCanvas.playing = true;
        } catch (Exception e1) {
            showError(Texts.getText(Texts.TEXT_27));
        }
    }

    public void pauseApp() {
        PuzzleCanvas.playing = false;
        notifyPaused();
    }

    public void destroyApp(boolean unconditional) {
        // Teardown errors are swallowed so that notifyDestroyed below still runs.
        try {
            display.setCurrent(null);
            screen.stopMusic();
            screen.closeMusic();
            screen = null;
            Light.setLightOff();
        } catch (Exception e1) {
        }
        notifyDestroyed();
    }

    protected void startLevel(int levelIndex) {
        PuzzleCanvas.frameCounter = 100;
        // Loops until running is true, forcing playing false on each pass; resumeLevel and
        // endLevel repeat this handshake.
        do {
            PuzzleCanvas.playing = false;
            Thread.yield();
        } while (!PuzzleCanvas.running);
        // The score comes from the slot in selectedIndex, which commandAction sets just before
        // calling.
        screen.setScore(screen.getLevelScore(selectedIndex));
        screen.setMode(STATE_GAME);
        display.setCurrent(screen);
        PuzzleCanvas.playing = true;
    }

    protected void resumeLevel() {
        do {
            PuzzleCanvas.playing = false;
            Thread.yield();
        } while (!PuzzleCanvas.running);
        screen.setMode(STATE_GAME);
        display.setCurrent(screen);
        PuzzleCanvas.playing = true;
    }

    protected void endLevel(boolean paused) {
        do {
            PuzzleCanvas.playing = false;
            Thread.yield();
        } while (!PuzzleCanvas.running);
        screen.setMode(STATE_MENU);
        // The input form is shown only when paused is true and the score beats the stored high
        // score. In that case playing stays false and the canvas is not redisplayed.
        if (paused && screen.getScore() > screen.getHighscore()) {
            showLevelInput(screen.getScore());
            return;
        }
        display.setCurrent(screen);
        PuzzleCanvas.playing = true;
    }

    protected void showGame() {
        screen.resume();
        display.setCurrent(screen);
    }

    protected void stopGame() {
        screen.pause();
    }

    protected void saveGame() {
        try {
            // The canvas thread is stopped before settings are written, and any exception is
            // ignored.
            screen.stopThread();
            screen.saveSettings();
        } catch (Exception e) {
        }
    }

    protected String getRulesText() {
        return "Rules:\n-------\nUse arrowkeys to move Wappo safe from YumChack to the stairs (exit).\n\nYumChack prefers horizontal moves to vertical to reach and destroy Wappo.\n\nYumChack moves twice in its turn, while Wappo moves only once.\n\nYumChack trapped in a pit would lose its next 3 turns which Wappo could exploit.\n\nOnce 'Powered' (2 YumChacks merged), it can move thrice in its turn, and even walk over the pits.\n";
    }

    protected String getTitle() {
        return Texts.getText(Texts.TEXT_1);
    }
}
