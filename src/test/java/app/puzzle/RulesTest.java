/*
 * Tests the move rules directly on slot 0's canvas. Setup clears PuzzleCanvas.playing, load swaps
 * in a LevelLoader that returns a board built from its arguments, and step sets Wappo's key and
 * calls updateGame frame by frame. Cells are numbered row by row, six to a row, as the moves here
 * show: 14 up is 8, and 14 right is 15. All tests share one static canvas, so a tier or score set
 * in one test stays for the next; the exit test therefore sets its own.
 */
package app.puzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.siemens.mp.game.Vibrator;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules the play rests on, on boards made for them; the game loop is held and each frame run here.
public class RulesTest {
    static PuzzleCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        canvas = Phone.openSlot(0);
        PuzzleCanvas.playing = false;
        Thread.sleep(500);
    }

    // Loads a board: wall count, special-cell count, YumChack count, par, walls, special cells, Wappo, YumChacks.
    static void load(final int... level) {
        // Values are narrowed to bytes; every number on these boards is below 128.
        final byte[] data = new byte[level.length];
        for (int i = 0; i < level.length; i++) {
            data[i] = (byte)level[i];
        }
        // The loader ignores the selection and returns the same array for any level. Setting the
        // game mode and running one frame loads it.
        canvas.levelLoader = new LevelLoader() {
            public byte[] loadLevel(byte selection) {
                return data;
            }
        };
        canvas.setMode(MenuMidlet.STATE_GAME);
        canvas.updateGame();
    }

    // Wappo steps (1 up, 2 left, 5 right, 6 down); the frames run until his next turn or the end.
    static void step(int action) {
        canvas.pendingKey = action;
        // At least four frames run. After that the loop goes on only while the state is 2 or 8,
        // and it stops at 40 frames, so a move that never settles still returns.
        for (int frame = 0; frame < 40 && (frame < 4 || canvas.state == 2 || canvas.state == 8); frame++) {
            canvas.updateGame();
        }
    }

    @Test
    public void yumChackStepsAcrossBeforeUpOrDownAndWallsBlockIt() {
        // One wall given by cells 14 and 15, no special cell, one YumChack and par 1, with Wappo
        // on 20 and the YumChack on 26.
        load(1, 0, 1, 1, 14, 15, 20, 26);
        canvas.wolf.cell = 23;
        canvas.pieces[0].cell = 13;
        // With the YumChack on 13 (row 2, column 1) and Wappo on 23 (row 3, column 5), it moves
        // across first, code 4. From 14 the wall on its right turns that into down, code 2.
        assertEquals("across first", 4, canvas.classifyMove(canvas.pieces[0]));
        canvas.pieces[0].cell = 14;
        assertEquals("a wall on the right: down", 2, canvas.classifyMove(canvas.pieces[0]));
        canvas.wolf.cell = 2;
        // Wappo on 2 is straight above 14, giving code 1. On 12 he is in the same row to the left,
        // giving code 3.
        assertEquals("up", 1, canvas.classifyMove(canvas.pieces[0]));
        canvas.wolf.cell = 12;
        assertEquals("left", 3, canvas.classifyMove(canvas.pieces[0]));
        canvas.wolf.cell = 20;
        canvas.pieces[0].cell = 14;
        // With 14 closed below, Wappo on 20 gives 7, and Wappo on 17, past the wall in the same
        // row, gives 9.
        canvas.tiles[14].openDown = false;
        assertEquals("blocked below", 7, canvas.classifyMove(canvas.pieces[0]));
        canvas.wolf.cell = 17;
        assertEquals("blocked on the right, same row", 9, canvas.classifyMove(canvas.pieces[0]));

        // The same wall stops Wappo stepping right from 14. The YumChack on 35 does not reach him,
        // so play returns to state 1.
        canvas.wolf.cell = 14;
        canvas.pieces[0].cell = 35;
        step(5);
        assertEquals("Wappo stops at the wall", 14, canvas.wolf.cell);
        assertEquals(1, canvas.state);
    }

    @Test
    public void pitHoldsAYumChackThreeTurnsAndKillsWappo() {
        // A pit is cell 8 of kind 1, with Wappo on 11 and the YumChack on 7. Wappo's step down to
        // 17 draws the YumChack across into the pit on 8.
        load(0, 1, 1, 1, 8, 1, 11, 7);
        step(6);
        assertEquals(8, canvas.pieces[0].cell);
        // Wappo goes between 11 and 17 for three turns while the pit holds the YumChack. On the
        // fourth turn it leaves with two steps, 8 to 10, toward Wappo on 17.
        step(1);
        step(6);
        step(1);
        assertEquals("held three turns", 8, canvas.pieces[0].cell);
        step(6);
        assertEquals("then free: two steps", 10, canvas.pieces[0].cell);
        assertEquals(1, canvas.state);

        // With the pit on 10, Wappo's step left from 11 lands in it: state 3, then game over after
        // four more frames.
        load(0, 1, 1, 1, 10, 1, 11, 30);
        step(2);
        assertEquals(3, canvas.state);
        for (int frame = 0; frame < 4; frame++) {
            canvas.updateGame();
        }
        assertEquals("game over", 7, canvas.state);
    }

    @Test
    public void twoYumChacksMergeIntoOneThatStepsThriceOverPits() {
        // The two YumChacks on 13 and 15 step toward Wappo, who moves from 1 to 2. Both reach 14;
        // the second is hidden and the first now takes three steps a turn.
        load(0, 1, 2, 1, 9, 1, 1, 13, 15);
        step(5);
        assertEquals(1, canvas.state);
        assertFalse(canvas.pieces[1].visible);
        assertEquals(14, canvas.pieces[0].cell);
        assertEquals(3, canvas.stepsPerTurn);
        // Wappo moves to 3. The merged YumChack goes 14, 15, 9, 3, passes the pit on 9 without
        // being held, and catches him.
        step(5);
        assertEquals("over the pit at 9 to Wappo", 3, canvas.pieces[0].cell);
        assertEquals(9, canvas.state);
    }

    @Test
    public void yumChackOnWappoKillsHimAndVibratesWhenOn() {
        canvas.setVibration(true);
        // Vibrator.triggered counts the calls, so comparing it before and after shows one
        // vibration.
        int vibrations = Vibrator.triggered;
        load(0, 0, 1, 1, 8, 20);
        // Wappo steps down from 8 to 14, and the YumChack on 20 moves up onto him: state 9, Wappo
        // hidden, one vibration.
        step(6);
        assertEquals(9, canvas.state);
        assertFalse(canvas.wolf.visible);
        assertEquals(vibrations + 1, Vibrator.triggered);

        canvas.setVibration(false);
        // With vibration off, Wappo steps right onto the YumChack on 9. It is still a catch, but
        // the count does not change.
        load(0, 0, 1, 1, 8, 9);
        step(5);
        assertEquals("Wappo steps onto the YumChack", 9, canvas.state);
        assertEquals(vibrations + 1, Vibrator.triggered);
    }

    @Test
    public void exitWinsWithTheScoreUnlessAYumChackReachesIt() {
        // The exit is cell 6, kind 2. Wappo reaches it from 7, but the YumChack goes from 18
        // through 12 to 6 in the same turn and catches him there.
        load(0, 1, 1, 2, 6, 2, 7, 18);
        step(2);
        assertEquals("caught on the exit", 9, canvas.state);

        // Tier and score are set here because the shared canvas keeps values from earlier tests.
        // This time the YumChack starts on 35.
        canvas.setTier(0, (byte)7);
        canvas.setScore(40);
        load(0, 1, 1, 2, 6, 2, 7, 35);
        step(2);
        assertEquals(1, canvas.state);
        // The win shows one frame later as state 4. Five more frames add the level's points: 40 +
        // 2 * 100 / 1 = 240, saved as slot 0's score as the tier rises from 7 to 8.
        canvas.updateGame();
        assertEquals(4, canvas.state);
        for (int frame = 0; frame < 5; frame++) {
            canvas.updateGame();
        }
        assertEquals(40 + 2 * 100 / 1, canvas.getScore());
        assertEquals(8, canvas.getTier(0));
        assertEquals(240, canvas.getLevelScore(0));
    }

    @Test
    public void levelLoaderReadsTheNthRecordOfTheLevelFile() {
        // The real loader reads the game's level file. Record 1 starts with 2 walls, 2 special
        // cells, 1 YumChack and par 3, then two bytes per wall and per special cell, Wappo's cell
        // 10 and the YumChack's cell 24.
        LevelLoader loader = new LevelLoader();
        byte[] first = loader.loadLevel((byte)1);
        assertArrayEquals(new byte[] {2, 2, 1, 3, 6, 7, 32, 33, 0, 1, 2, 2, 10, 24}, java.util.Arrays.copyOf(first, 14));
        byte[] last = loader.loadLevel((byte)125);
        assertEquals("walls", 6, last[0]);
        assertEquals("par", 25, last[3]);
        // In record 125, Wappo's byte follows the 4 header bytes, 12 bytes for the six walls and
        // 10 bytes of special cells.
        assertEquals("Wappo", 2, last[4 + 12 + 10]);
        assertTrue(loader.loadLevel((byte)2)[3] <= last[3]);
    }
}
