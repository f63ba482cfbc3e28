/*
 * Runs a maze chase game on a 6 by 6 grid: a background thread (run) ticks every frameDelay
 * milliseconds and, in game mode, advances the state machine in updateGame. That machine moves the
 * wolf one cell per key, lets the pieces step toward it, then settles pits, exits, catches and
 * merges in checkCollisions. Key handlers only record a game action in pendingKey, which
 * updateGame consumes, so input is applied on the thread's schedule. All drawing goes to an
 * off-screen backBuffer that paint copies to the screen, while the maze is pre-rendered into
 * boardBuffer by loadLevel from a byte array. The tier, level score and highscore are kept in the
 * SettingsCanvas superclass and saved when a level ends or a level is chosen.
 */
package app.puzzle;

import com.siemens.mp.game.Vibrator;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's main screen, with its logic.
 */
public class PuzzleCanvas extends SettingsCanvas implements Runnable {
  public static final byte DIR_UP   = 1;
  public static final byte DIR_DOWN = 2;

  /**
   * Per-facing pixel nudges added to a piece's position when it is drawn; drawSprite indexes them
   * with facing - 1, so facing must be 1 (up) to 4 (right).
   */
  private static final byte[] IMAGE_OFFSET_Y = { -2, -2, -2, -2 };
  private static final byte[] IMAGE_OFFSET_X = { 3, -1, -2, 3 };

  /**
   * Marker for no pending key; the rest of the class compares pendingKey against the literal -555
   * rather than this name, so the two must stay equal.
   */
  private static final int KEY_NONE = -555;

  private static final byte ITEM_3  = 3;
  private static final byte ITEM_1  = 1;
  private static final byte ITEM_2  = 2;
  private static final byte ITEM_3B = 3;
  private static final byte ITEM_4  = 4;
  private static final byte ITEM_5  = 5;
  private static final byte ITEM_6  = 6;
  private static final byte ITEM_7  = 7;
  private static final byte ITEM_8  = 8;
  private static final byte ITEM_9  = 9;
  private static final byte ITEM_10 = 10;

  private static final byte STEP_1 = 1;
  private static final byte STEP_2 = 2;
  private static final byte STEP_3 = 3;
  private static final byte STEP_4 = 4;
  private static final byte STEP_5 = 5;
  private static final byte STEP_6 = 6;
  private static final byte STEP_7 = 7;
  private static final byte STEP_8 = 8;
  private static final byte STEP_9 = 9;

  /**
   * Set true only while the game thread sleeps between frames, and cleared as soon as it wakes.
   */
  public static boolean running = false;
  /**
   * While false the game thread skips all updating and drawing but keeps ticking; pause clears it,
   * resume sets it only when levelDone is false, and finishing the last tier clears it.
   */
  public static boolean playing = false;

  /**
   * Shared counter for the splash screens in run: it counts 40 ms sleeps, 0 to 50 for the first
   * image and on to 100 for the second, about two seconds each.
   */
  public static byte frameCounter = 0;

  /**
   * The last six chars of the score and highscore labels hold a colon and a five-digit field, and
   * the last four of the progress and level labels a colon and three digits; drawInfoPanel
   * rewrites the digits before each draw.
   */
  char[] highscoreLabel = null;
  char[] scoreLabel    = null;
  char[] progressLabel = null;
  char[] levelLabel    = null;

  /**
   * Steps each piece takes per wolf step: 2 normally, 3 once the pieces have merged;
   * checkCollisions ends the pieces' turn when every visible piece's step count reaches it.
   */
  byte stepsPerTurn  = 2;
  /**
   * Step target read from the level data; scoring divides it by stepCount.
   */
  byte totalSteps    = 0;
  /**
   * Wolf steps completed in this level, also the clock that releases trapped pieces.
   */
  int  stepCount     = 0;

  /**
   * 1 shows the intro screens and scrolling text, 2 runs the game; set through setMode.
   */
  byte mode = 0x1;

  Font   font           = null;
  Thread thread         = null;
  short  frameDelay     = 0;
  short  canvasWidth    = 0;
  short  canvasHeight   = 0;
  /**
   * Game action waiting for updateGame; only filled while it is empty and the state accepts input
   * (1 or 15), so a key pressed during a move is dropped.
   */
  int    pendingKey     = KEY_NONE;

  /**
   * Off-screen image every frame is composed into through graphics; paint only copies it to the
   * screen.
   */
  Image backBuffer       = null;
  Image logoImage        = null;
  Image backgroundImage  = null;
  Image vWallImage       = null;
  Image hWallImage       = null;
  Image vExitDownImage   = null;
  Image vExitUpImage     = null;
  Image hExitLeftImage   = null;
  Image hExitRightImage  = null;
  Image arrowImage       = null;
  Image pitImage         = null;
  /**
   * Holds the maze (background, pits, exits, walls) drawn once per level by loadLevel and copied
   * under the sprites each frame.
   */
  Image boardBuffer      = null;
  Image[] fogImages      = null;
  /**
   * Eleven frames for the catch animation: the four fog frames, then three kill frames with the
   * last two repeated twice, so state 9 lasts 11 ticks.
   */
  Image[] killImages     = null;
  Image[] joinImages     = null;
  /**
   * Scratch image for the panels of states 5 to 7, composed here and then centred on backBuffer.
   */
  Image levelBuffer      = null;
  Image goImage          = null;

  Graphics graphics    = null;
  boolean  animating   = false;
  /**
   * True once the pieces have merged; a stuck or arrived piece then jumps its step count to 3
   * instead of 2, and pits stop trapping.
   */
  boolean  blocked     = false;
  boolean  showIntro   = true;
  /**
   * Set when the last tier is finished; keeps resume from setting playing and is reset by
   * loadLevel.
   */
  boolean  levelDone   = false;
  boolean  blinkOn     = false;

  int score = 0;

  MenuMidlet midlet = null;

  /**
   * 36 tiles in rows of 6, indexed row * 6 + column, so moving up or down changes a cell by 6 and
   * left or right by 1.
   */
  CellState[] tiles  = null;
  Sprite      wolf   = null;
  Actor[]     pieces = null;

  /**
   * Grid geometry in pixels: a cell pitch of 12 with offsets of 14 across and 3 down; for example
   * a wolf in column 0, row 0 is anchored at (25, 13) and a piece at (26, 15).
   */
  byte tileSize    = 11 + 3;
  byte tileMarginY = (byte)((1 + 1) + 1);
  byte tileStep    = 11 + 1;

  byte frameIndex = 0;
  /**
   * State for updateGame, starting at 5: 1 wait for a wolf move, 2 pieces move, 3 pit animation, 4
   * exit animation, 5 level panel and load, 6 level finished, 7 end panel after a loss, 8 pieces
   * merge, 9 catch animation, 15 level chooser.
   */
  byte state      = 5;

  LevelLoader levelLoader = null;

  /**
   * Left edge of the scrolling text, moved 3 px left per frame and reset to the right edge once
   * the whole text width has passed off the left.
   */
  short scrollX          = 0;
  short scrollTextWidth  = 0;

  /**
   * Three-char display of entryValue for state 15, starting as "  1".
   */
  char[] digits        = { ' ', ' ', '1' };
  int    entryValue    = 1;

  final byte MAX_TIMER = 15;
  boolean    cheatActive = false;
  /**
   * Game-action sequence that, typed in state 1, unlocks the level chooser; cheatIndex counts how
   * many entries have matched so far.
   */
  byte[]     cheatCode   = { 10, 11, 10, 10, 12, 10, 8 };
  byte       cheatIndex  = 0;

  /**
   * Loads every image and prepares the label buffers before starting the game thread last, so run
   * only starts once all fields are set; any failure is printed and rethrown to the caller.
   */
  public PuzzleCanvas(MenuMidlet midlet) throws Exception {
    try {
      this.midlet = midlet;
      this.frameDelay = 150;
      // System face, plain style, small size.
      this.font = Font.getFont(0, 0, 8);
      this.canvasWidth = (short)this.getWidth();
      this.canvasHeight = (short)this.getHeight();
      this.backBuffer = Image.createImage(this.canvasWidth, this.canvasHeight);
      this.logoImage = Image.createImage("/res/app_logo.png");
      this.arrowImage = Image.createImage("/res/arrow.png");
      this.graphics = this.backBuffer.getGraphics();
      this.graphics.setFont(this.font);

      this.backgroundImage = Image.createImage("/res/bggame.png");
      this.vWallImage = Image.createImage("/res/vwall.png");
      this.hWallImage = Image.createImage("/res/hwall.png");
      this.vExitDownImage = Image.createImage("/res/vexit_d.png");
      this.vExitUpImage = Image.createImage("/res/vexit_u.png");
      this.hExitLeftImage = Image.createImage("/res/hexit_l.png");
      this.hExitRightImage = Image.createImage("/res/hexit_r.png");
      this.pitImage = Image.createImage("/res/pit.png");
      this.goImage = Image.createImage("/res/go.png");

      this.fogImages = new Image[4];
      this.killImages = new Image[11];
      
      // The fog frames are also the first four catch frames, shared by reference.
      this.killImages[0] = this.fogImages[0] = Image.createImage("/res/fog1.png");
      this.killImages[1] = this.fogImages[1] = Image.createImage("/res/fog2.png");
      this.killImages[2] = this.fogImages[2] = Image.createImage("/res/fog3.png");
      this.killImages[3] = this.fogImages[3] = Image.createImage("/res/fog4.png");
      this.killImages[4] = Image.createImage("/res/kill1.png");
      this.killImages[5] = Image.createImage("/res/kill2.png");
      this.killImages[6] = Image.createImage("/res/kill3.png");
      // Slots 7 to 10 reuse kill2 and kill3 so the last two frames alternate twice more.
      this.killImages[7] = this.killImages[5];
      this.killImages[8] = this.killImages[6];
      this.killImages[9] = this.killImages[5];
      this.killImages[10] = this.killImages[6];

      this.joinImages = new Image[2];
      this.joinImages[0] = Image.createImage("/res/y_join1.png");
      this.joinImages[1] = Image.createImage("/res/y_join2.png");

      this.levelBuffer = Image.createImage(this.canvasWidth, this.canvasHeight);
      this.boardBuffer = Image.createImage(this.canvasWidth, this.canvasHeight);

      // Tile contents and positions are filled later by loadLevel, in state 5.
      this.createObjects();
      this.levelLoader = new LevelLoader();

      // ':' placed before the number field of each label
      this.highscoreLabel = Texts.getTextChars(Texts.TEXT_5, (byte)6);
      this.highscoreLabel[this.highscoreLabel.length - 6] = ':';
      this.scoreLabel = Texts.getTextChars(Texts.TEXT_4, (byte)6);
      this.scoreLabel[this.scoreLabel.length - 6] = ':';
      // The progress and level labels keep four trailing positions: the colon and a three-digit
      // field.
      this.progressLabel = Texts.getTextChars(Texts.TEXT_7, (byte)4);
      this.progressLabel[this.progressLabel.length - 4] = ':';
      this.levelLabel = Texts.getTextChars(Texts.TEXT_3, (byte)4);
      this.levelLabel[this.levelLabel.length - 4] = ':';

      // Scrolling text starts at the right edge; its pixel width decides when it wraps.
      this.scrollX = this.canvasWidth;
      this.scrollTextWidth = (short)this.font.stringWidth(Texts.getText(Texts.TEXT_2));
      this.thread = new Thread(this);
      this.thread.start();
    } catch (Exception e) {
      System.out.println("Error cons canvas " + e);
      throw e;
    }
  }

  /**
   * Frame loop: while playing, mode 1 draws the intro and mode 2 advances the game, then the frame
   * is pushed to the screen before sleeping frameDelay ms. It ends when stopThread nulls thread;
   * an exception in one frame is printed and the loop goes on.
   */
  public void run() {
    while(this.thread != null) {
      try {
        if (playing) {
          switch(this.mode) {
            case 1:
              // The two splash images show only on the first pass, since showIntro is then
              // cleared.
              if (this.showIntro) {
                this.drawSplash("/res/slogo.png");
                this.graphics.drawImage(this.arrowImage, this.canvasWidth, this.canvasHeight, 40);
                this.repaint();
                // serviceRepaints blocks until paint has copied the splash, so it stays visible
                // through the sleeps that follow.
                this.serviceRepaints();

                for(PuzzleCanvas.frameCounter = 0; PuzzleCanvas.frameCounter < 50; ++PuzzleCanvas.frameCounter) {
                  try {
                    Thread.sleep(40L);
                  } catch (Exception e) {
                  }
                }

                this.drawSplash("/res/softex_logo.png");
                this.graphics.drawImage(this.arrowImage, this.canvasWidth, this.canvasHeight, 40);
                this.repaint();
                this.serviceRepaints();

                // The counter continues from 50, so this is another 50 sleeps of 40 ms.
                while(PuzzleCanvas.frameCounter < 100) {
                  try {
                    Thread.sleep(40L);
                  } catch (Exception e) {
                  }

                  ++PuzzleCanvas.frameCounter;
                }

                this.showIntro = false;
              }

              this.graphics.drawImage(this.arrowImage, this.canvasWidth, this.canvasHeight, 40);
              this.drawIntroScroll();
              break;
            case 2:
              // One state-machine step per frame; updateGame may change frameDelay for the sleep
              // that follows.
              this.updateGame();
          }

          this.repaint();
          this.serviceRepaints();
        }

        PuzzleCanvas.running = true;

        try {
          Thread.sleep((long)this.frameDelay);
        } catch (Exception e) {
        }

        PuzzleCanvas.running = false;
      } catch (Exception e) {
        System.out.println("error in run:" + e);
      }
    }

  }

  /**
   * Copies the finished backBuffer centred (anchor 3, centre both ways); it draws nothing itself,
   * so every change must go through graphics first.
   */
  public void paint(Graphics g) {
    try {
      g.drawImage(this.backBuffer, this.canvasWidth / 2, this.canvasHeight / 2, 3);
    } catch (Exception e) {
      System.out.println("Error in paint:" + e);
    }

  }

  /**
   * The midlet sees each key first; if it handles it, the key neither advances the secret sequence
   * nor becomes a move.
   */
  public void keyPressed(int keyCode) {
    if (!this.midlet.handleKey(keyCode)) {
      // Only KEY_NUM3, KEY_NUM7, KEY_NUM9 or FIRE in state 1 feed the sequence, and any other key
      // resets it; each key is compared by its game action, so one whose action differs from the
      // next entry also resets it.
      if (this.mode == 2 && this.state == 1 && !this.cheatActive && (keyCode == 51 || keyCode == 55 || keyCode == 57 || this.getGameAction(keyCode) == 8)) {
        if (this.cheatCode[this.cheatIndex] != this.getGameAction(keyCode)) {
          // A wrong key restarts from entry 0 without testing this key against the first entry.
          this.cheatIndex = 0;
        } else {
          ++this.cheatIndex;
          // Seven matches, the length of cheatCode, unlock the chooser; FIRE in state 1 then opens
          // it.
          if (this.cheatIndex == 7) {
            this.cheatActive = true;
          }
        }
      } else {
        this.cheatIndex = 0;
      }

      // Keys are stored only when no move is pending, so updateGame consumes them one at a time.
      if (this.pendingKey == -555 && (this.state == 1 || this.state == 15)) {
        this.pendingKey = this.getGameAction(keyCode);
      }

    }
  }

  /**
   * Held keys repeat moves under the same rule as keyPressed, but bypass the midlet and the secret
   * sequence.
   */
  public void keyRepeated(int keyCode) {
    if (this.pendingKey == -555 && (this.state == 1 || this.state == 15)) {
      this.pendingKey = this.getGameAction(keyCode);
    }

  }

  /**
   * Fills backBuffer with white (0xFFFFFF).
   */
  void clearBuffer() {
    this.graphics.setColor(16777215);
    this.graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
  }

  /**
   * Draws a panel into levelBuffer: background, a blue rectangle inset 3 px, a headline chosen by
   * panel, then score and highscore. Panel 5 shows the tier about to be loaded, 6 the tier just
   * finished or two texts at LEVEL_LIMIT, 7 a fixed text with a bottom scroller. The result is
   * centred on backBuffer, which clearBuffer has just whitened.
   */
  void drawInfoPanel(byte panel) {
    this.clearBuffer();
    int width = this.levelBuffer.getWidth();
    int height = this.levelBuffer.getHeight();
    Graphics g = this.levelBuffer.getGraphics();
    g.drawImage(this.backgroundImage, 0, 0, 20);
    g.setColor(0, 0, 244);
    g.fillRect(3, 3, width - 6, height - 6);
    g.setColor(16777215);
    g.setFont(this.font);
    if (panel == 6) {
      if (this.getTier(this.midlet.selectedIndex) >= LevelLoader.LEVEL_LIMIT) {
        g.drawString(Texts.getText(Texts.TEXT_38), width / 2, 4, 17);
        g.drawString(Texts.getText(Texts.TEXT_39), width / 2, 16, 17);
      } else {
        TextUtil.writeNumber(this.progressLabel, this.getTier(this.midlet.selectedIndex), this.progressLabel.length - 1, 3);
        g.drawChars(this.progressLabel, 0, this.progressLabel.length, width / 2, 16, 17);
      }
    } else if (panel == 5) {
      TextUtil.writeNumber(this.levelLabel, this.getTier(this.midlet.selectedIndex), this.levelLabel.length - 1, 3);
      g.drawChars(this.levelLabel, 0, this.levelLabel.length, width / 2, 16, 17);
    } else if (panel == 7) {
      g.drawString(Texts.getText(Texts.TEXT_6), width / 2, 16, 17);
      // Moves the scroller 3 px per call; state 7 calls this every 50 ms frame.
      this.scrollX -= 3;
      g.setFont(this.font);
      g.setColor(16777215);
      g.drawString(Texts.getText(Texts.TEXT_2), this.scrollX, this.canvasHeight - 1, 36);
      if (this.scrollX + this.scrollTextWidth < 0) {
        this.scrollX = this.canvasWidth;
      }
    }

    // Numbers are written into the shared label arrays on each call, so the arrays hold the last
    // values drawn.
    TextUtil.writeNumber(this.scoreLabel, this.score, this.scoreLabel.length - 1, 5);
    g.drawChars(this.scoreLabel, 0, this.scoreLabel.length, width / 2, 28, 17);
    TextUtil.writeNumber(this.highscoreLabel, this.getHighscore(), this.highscoreLabel.length - 1, 5);
    g.drawChars(this.highscoreLabel, 0, this.highscoreLabel.length, width / 2, 40, 17);
    this.graphics.drawImage(this.levelBuffer, this.canvasWidth / 2, this.canvasHeight / 2, 3);
  }

  /**
   * One tick of the game state machine. Most states advance an animation by one frame and then
   * reach the shared drawing at the end, which redraws board and sprites and runs checkCollisions;
   * states 5, 6 and 7 draw their own panel instead, and FIRE in state 1 and all of state 15 return
   * before it.
   */
  void updateGame() {
    long ms = 0L;
    switch(this.state) {
      case 1:
        this.frameDelay = 150;
        // pendingKey holds a MIDP game action: 1 UP, 2 LEFT, 5 RIGHT, 6 DOWN, 8 FIRE. A move lasts
        // four ticks: frameCount 0 to 3 picks frames 0, 1, 2, 0 and adds 0, 3, 6, 9 px, then at 4
        // the wolf snaps to the next cell, stepCount grows and the pieces get their turn (state
        // 2).
        switch(this.pendingKey) {
          case 1:
            this.wolf.icon = this.wolf.idleFrames[0];
            // A wall or border on this side cancels the key without using a step; the wolf only
            // turns to face it.
            if (this.tiles[this.wolf.cell].openUp) {
              this.wolf.icon = this.wolf.idleFrames[this.wolf.frameCount == 3 ? 0 : this.wolf.frameCount];
              this.wolf.posY += -this.wolf.frameCount * 3;
              ++this.wolf.frameCount;
              if (this.wolf.frameCount == 4) {
                ++this.stepCount;
                this.wolf.frameCount = 0;
                this.wolf.cell += -6;
                // Snapping replaces the 18 px of animation offset with the exact 12 px pitch, so
                // position errors never build up.
                this.wolf.posY = (TextUtil.rowOf(this.wolf.cell) + 1) * this.tileStep + this.tileMarginY - 2;
                this.pendingKey = -555;
                this.state = 2;
              }
            } else {
              this.pendingKey = -555;
            }
            break;
          case 2:
            this.wolf.icon = this.wolf.attackFrames[0];
            if (this.tiles[this.wolf.cell].openLeft) {
              this.wolf.icon = this.wolf.attackFrames[this.wolf.frameCount == 3 ? 0 : this.wolf.frameCount];
              this.wolf.posX += -this.wolf.frameCount * 3;
              ++this.wolf.frameCount;
              if (this.wolf.frameCount == 4) {
                ++this.stepCount;
                this.wolf.frameCount = 0;
                --this.wolf.cell;
                this.wolf.posX = (TextUtil.columnOf(this.wolf.cell) + 1) * this.tileStep + this.tileSize - 1;
                this.pendingKey = -555;
                this.state = 2;
              }
            } else {
              this.pendingKey = -555;
            }
            break;
          case 5:
            this.wolf.icon = this.wolf.jumpFrames[0];
            if (this.tiles[this.wolf.cell].openRight) {
              this.wolf.icon = this.wolf.jumpFrames[this.wolf.frameCount == 3 ? 0 : this.wolf.frameCount];
              this.wolf.posX += this.wolf.frameCount * 3;
              ++this.wolf.frameCount;
              if (this.wolf.frameCount == 4) {
                ++this.stepCount;
                this.wolf.frameCount = 0;
                ++this.wolf.cell;
                this.wolf.posX = (TextUtil.columnOf(this.wolf.cell) + 1) * this.tileStep + this.tileSize - 1;
                this.pendingKey = -555;
                this.state = 2;
              }
            } else {
              this.pendingKey = -555;
            }
            break;
          case 6:
            this.wolf.icon = this.wolf.walkFrames[0];
            if (this.tiles[this.wolf.cell].openDown) {
              this.wolf.icon = this.wolf.walkFrames[this.wolf.frameCount == 3 ? 0 : this.wolf.frameCount];
              this.wolf.posY += this.wolf.frameCount * 3;
              ++this.wolf.frameCount;
              if (this.wolf.frameCount == 4) {
                ++this.stepCount;
                this.wolf.frameCount = 0;
                this.wolf.cell += 6;
                this.wolf.posY = (TextUtil.rowOf(this.wolf.cell) + 1) * this.tileStep + this.tileMarginY - 2;
                this.pendingKey = -555;
                this.state = 2;
              }
            } else {
              this.pendingKey = -555;
            }
            break;
          case 8:
            // FIRE opens the level chooser only after the secret sequence; either way it is
            // consumed and the frame ends without redrawing the board.
            if (this.cheatActive) {
              this.state = 15;
            }

            this.pendingKey = -555;
            return;
            // Any other action is dropped.
            default:
            this.pendingKey = -555;
        }
        break;
      case 2:
        this.frameDelay = 150;
        // Pieces advance one animation tick; checkCollisions decides when the turn returns to
        // state 1.
        this.updatePieces();
        break;
      case 3:
        this.frameDelay = 150;
        // One fog frame per tick; after the last, the 600 ms delay holds it before the end panel
        // of state 7.
        this.wolf.icon = this.fogImages[this.frameIndex++];
        if (this.frameIndex == this.fogImages.length) {
          this.animating = true;
          this.frameIndex = 0;
          this.state = 7;
          this.frameDelay = 600;
        }
        break;
      case 4:
        this.frameDelay = 150;
        // The wolf leaves through the border side its exit lies on, tested in the same order
        // loadLevel used to open it (left column, right column, top row, bottom row), so corner
        // exits leave sideways.
        if (this.wolf.cell % 6 == 0) {
          this.wolf.icon = this.wolf.attackFrames[this.wolf.frameCount == 3 ? 0 : this.wolf.frameCount];
          this.wolf.posX += -this.wolf.frameCount * 3;
        } else if (this.wolf.cell % 6 == 5) {
          this.wolf.icon = this.wolf.jumpFrames[this.wolf.frameCount == 3 ? 0 : this.wolf.frameCount];
          this.wolf.posX += this.wolf.frameCount * 3;
        } else if (this.wolf.cell >= 1 && this.wolf.cell <= 4) {
          this.wolf.icon = this.wolf.idleFrames[this.wolf.frameCount == 3 ? 0 : this.wolf.frameCount];
          this.wolf.posY += -this.wolf.frameCount * 3;
        } else if (this.wolf.cell >= 31 && this.wolf.cell <= 34) {
          this.wolf.icon = this.wolf.walkFrames[this.wolf.frameCount == 3 ? 0 : this.wolf.frameCount];
          this.wolf.posY += this.wolf.frameCount * 3;
        }

        ++this.wolf.frameCount;
        if (this.wolf.frameCount == 4) {
          // Integer division: a target of 10 steps done in 12 adds 1000 / 12 = 83; meeting the
          // target adds 100, and fewer steps add more.
          this.score += this.totalSteps * 100 / this.stepCount;
          this.wolf.frameCount = 0;
          this.animating = true;
          this.wolf.visible = false;
          this.state = 6;
        }
        break;
        case 5:
          // Shows the level panel, loads the tier, and pads the pause to about a second in all: if
          // loading took 300 ms the thread sleeps 700 ms more; past a second it still sleeps 100
          // ms.
          this.drawInfoPanel((byte) 5);
          ms = System.currentTimeMillis();
          this.repaint();
          this.serviceRepaints();
          this.loadLevel((byte) this.getTier(this.midlet.selectedIndex));
          ms = 1000L - (System.currentTimeMillis() - ms);
          if (ms < 0L) {
            ms = 100L;
          }

          try {
              Thread.sleep(ms);
          } catch (Exception e) {
          }
          this.state = 1;
          break;
        case 6:
          // The panel is drawn before the tier changes, so it shows the tier just finished.
          this.drawInfoPanel((byte) 6);
          ms = System.currentTimeMillis();
          this.repaint();
          this.serviceRepaints();
          // Below the last tier the tier advances and the running score is stored with it; at the
          // last tier the run ends, and the stored tier goes back to 1 with score 0.
          if (this.getTier(this.midlet.selectedIndex) < LevelLoader.LEVEL_LIMIT) {
              this.setTier(this.midlet.selectedIndex, (byte) (this.getTier(this.midlet.selectedIndex) + 1));
              this.setLevelScore(this.midlet.selectedIndex, this.score);
          } else {
              this.levelDone = true;
              this.setTier(this.midlet.selectedIndex, (byte) 1);
              this.setLevelScore(this.midlet.selectedIndex, 0);
          }

          try {
              // A failed save is ignored; play continues with the values in memory.
              this.saveSettings();
          } catch (Exception e) {
          }

          // Same padding as state 5, to 1.5 seconds.
          ms = 1500L - (System.currentTimeMillis() - ms);
          if (ms < 0L) {
              ms = 100L;
          }

          try {
              Thread.sleep(ms);
          } catch (Exception e) {
          }
          // After the last tier: show the closing image for a second, offer the highscore entry if
          // this run beat it, then stop play while state stays 6.
          if (this.levelDone) {
              this.graphics.drawImage(this.goImage, this.canvasWidth / 2, this.canvasHeight / 2, 3);
              this.graphics.drawImage(this.arrowImage, this.canvasWidth, this.canvasHeight, 40);
              this.repaint();
              this.serviceRepaints();

              try {
                  Thread.sleep(1000L);
              } catch (Exception e) {
              }
              if (this.score > this.getHighscore()) {
                  this.midlet.showLevelInput(this.score);
              }

              this.score = 0;
              playing = false;
              break;
          }

          // Otherwise the next tier's panel and load follow.
          this.state = 5;
          break;
        case 7:
          // Redrawn every 50 ms so the scroller moves smoothly; updateGame itself never leaves
          // this state.
          this.drawInfoPanel((byte) 7);
          this.frameDelay = 50;
          break;
        case 8:
          this.frameDelay = 150;
          // The merged piece shows the two join frames, one per tick, then faces down again and
          // the wolf gets its move (state 1).
          if (this.frameIndex == this.joinImages.length) {
              this.frameIndex = 0;
              this.state = 1;
              this.pieces[0].portrait = this.pieces[0].hitFrames[0];
              this.pieces[0].facing = 2;
          } else {
              this.pieces[0].portrait = this.joinImages[this.frameIndex++];
          }
          break;
        case 9:
          this.frameDelay = 150;
          // Eleven catch frames, then state 7 after holding the last frame 500 ms.
          this.wolf.icon = this.killImages[this.frameIndex++];
          if (this.frameIndex == this.killImages.length) {
              this.animating = true;
              this.frameIndex = 0;
              this.state = 7;
              this.frameDelay = 500;
          }
          break;
        case 15:
          // Level chooser, redrawn every 200 ms: UP and DOWN step entryValue through
          // 1..LEVEL_LIMIT with wrap-around (UP at the limit gives 1, DOWN at 1 gives the limit);
          // FIRE stores it as the tier, saves, and reloads through state 5.
          this.frameDelay = 200;
          this.clearBuffer();
          switch (this.pendingKey) {
              case 1:
                  if (this.entryValue >= LevelLoader.LEVEL_LIMIT) {
                      this.entryValue = 1;
                  } else {
                      ++this.entryValue;
                  }

                  TextUtil.writeNumber(this.digits, this.entryValue, this.digits.length - 1, 3);
                  break;
              case 6:
                  if (this.entryValue <= 1) {
                      this.entryValue = LevelLoader.LEVEL_LIMIT;
                  } else {
                      --this.entryValue;
                  }

                  TextUtil.writeNumber(this.digits, this.entryValue, this.digits.length - 1, 3);
                  break;
              case 8:
                  this.setTier(this.midlet.selectedIndex, (byte) this.entryValue);

                  try {
                      this.saveSettings();
                  } catch (Exception e) {
                  }

                  // Leaving clears cheatActive, so the sequence must be typed again.
                  this.state = 5;
                  this.cheatActive = false;
              default:
                  break;
          }

          this.graphics.setColor(0);
          this.graphics.drawChars(this.digits, 0, 3, this.canvasWidth >> 1, this.canvasHeight >> 1, 17);
          // The prompt blinks: it is drawn on every other 200 ms frame.
          if (this.blinkOn) {
              this.graphics.drawString(Texts.getText(Texts.TEXT_29), this.canvasWidth - 6, this.canvasHeight - 6, 40);
          }

          this.blinkOn = !this.blinkOn;
          // The key is consumed so the next press is read next frame; return skips the board
          // drawing.
          this.pendingKey = -555;
          return;
        default:
          break;
      }

      // States 5, 6 and 7 have drawn a full panel, so the board and sprites are drawn only in the
      // other states.
      if (this.state != 5 && this.state != 6 && this.state != 7) {
          this.clearBuffer();
          this.graphics.drawImage(this.boardBuffer, 0, 0, 20);
          Object back;
          Object middle;
          Object front;
          // draw the wolf and both pieces in cell order so lower cells overlap upper ones
          if (this.wolf.cell > this.pieces[0].cell) {
              back = this.pieces[0];
              middle = this.wolf;
              if (this.pieces[0].cell > this.pieces[1].cell) {
                  back = this.pieces[1];
                  middle = this.pieces[0];
                  front = this.wolf;
              } else if (this.wolf.cell < this.pieces[1].cell) {
                  front = this.pieces[1];
              } else {
                  middle = this.pieces[1];
                  front = this.wolf;
              }
          } else if (this.pieces[1].cell < this.wolf.cell) {
              back = this.pieces[1];
              middle = this.wolf;
              front = this.pieces[0];
          } else {
              back = this.wolf;
              if (this.pieces[0].cell < this.pieces[1].cell) {
                  middle = this.pieces[0];
                  front = this.pieces[1];
              } else {
                  middle = this.pieces[1];
                  front = this.pieces[0];
              }
          }

          // drawSprite skips hidden pieces but always draws the wolf, which is how the fog and
          // catch frames put in wolf.icon appear after wolf.visible is cleared.
          this.drawSprite(back);
          this.drawSprite(middle);
          this.drawSprite(front);
          this.graphics.drawImage(this.arrowImage, this.canvasWidth, this.canvasHeight, 40);
          // Collisions are checked after drawing, so a state change shows from the next frame.
          this.checkCollisions();
      }

  }

  /**
   * Draws the wolf (a Sprite) or a piece anchored at its bottom-right corner (anchor 40); anything
   * else must be an Actor, and a piece is shifted by the offsets for its facing.
   */
  void drawSprite(Object sprite) {
    if (sprite instanceof Sprite) {
      Sprite wolfSprite = (Sprite)sprite;
      this.graphics.drawImage(wolfSprite.icon, wolfSprite.posX, wolfSprite.posY, 40);
    } else {
      Actor actor = (Actor)sprite;
      if (actor.visible) {
        this.graphics.drawImage(actor.portrait, actor.posX + IMAGE_OFFSET_X[actor.facing - 1], actor.posY + IMAGE_OFFSET_Y[actor.facing - 1], 40);
      }
    }

  }

  /**
   * Advances each visible piece one animation tick toward the wolf. Actor.state counts steps taken
   * this turn: a finished step adds one, while a piece that cannot move, sits on the wolf's cell
   * or is trapped has it set straight to the turn's end (2, or 3 once merged, though trapped
   * always gives 2).
   */
  void updatePieces() {
    for(byte index = 0; index < this.pieces.length; ++index) {
      if (this.pieces[index].visible) {
        byte move = this.classifyMove(this.pieces[index]);
        // Example: trapped at stepCount 5, the piece is freed when stepCount reaches 9, since 9 -
        // 5 = 4 > 3.
        if (this.pieces[index].trapped && this.stepCount - this.pieces[index].trappedAt > 3) {
          this.pieces[index].trapped = false;
        }

        switch(move) {
          case 1:
            this.pieces[index].facing = 1;
            // Same pattern as the wolf: speed 0 to 3 picks frames 0, 1, 2, 0 and adds 0, 3, 6, 9
            // px, and at speed 4 the piece snaps to the next cell.
            this.pieces[index].portrait = this.pieces[index].runFrames[this.pieces[index].speed == 3 ? 0 : this.pieces[index].speed];
            if (this.pieces[index].trapped) {
              this.pieces[index].state = 2;
            } else {
              this.pieces[index].posY += -this.pieces[index].speed * 3;
              this.pieces[index].speed++;
              if (this.pieces[index].speed == 4) {
                this.pieces[index].speed = 0;
                this.pieces[index].state++;
                // trappedAt returns to 0 only after a completed step, so a freed piece still in
                // the pit is not trapped again until it has moved.
                this.pieces[index].trappedAt = 0;
                this.pieces[index].cell -= 6;
                // For the same cell a piece sits 2 px lower and 1 px further right than the wolf.
                this.pieces[index].posY = (TextUtil.rowOf(this.pieces[index].cell) + 1) * this.tileStep + this.tileMarginY;
              }
            }
            break;
          case 2:
            this.pieces[index].facing = 2;
            this.pieces[index].portrait = this.pieces[index].hitFrames[this.pieces[index].speed == 3 ? 0 : this.pieces[index].speed];
            if (this.pieces[index].trapped) {
              this.pieces[index].state = 2;
            } else {
              this.pieces[index].posY += this.pieces[index].speed * 3;
              this.pieces[index].speed++;
              if (this.pieces[index].speed == 4) {
                this.pieces[index].speed = 0;
                this.pieces[index].state++;
                this.pieces[index].trappedAt = 0;
                this.pieces[index].cell += 6;
                this.pieces[index].posY = (TextUtil.rowOf(this.pieces[index].cell) + 1) * this.tileStep + this.tileMarginY;
              }
            }
            break;
          case 3:
            this.pieces[index].facing = 3;
            this.pieces[index].portrait = this.pieces[index].deathFrames[this.pieces[index].speed == 3 ? 0 : this.pieces[index].speed];
            if (this.pieces[index].trapped) {
              this.pieces[index].state = 2;
            } else {
              this.pieces[index].posX += -this.pieces[index].speed * 3;
              this.pieces[index].speed++;
              if (this.pieces[index].speed == 4) {
                this.pieces[index].speed = 0;
                this.pieces[index].state++;
                this.pieces[index].trappedAt = 0;
                this.pieces[index].cell--;
                this.pieces[index].posX = (TextUtil.columnOf(this.pieces[index].cell) + 1) * this.tileStep + this.tileSize;
              }
            }
            break;
          case 4:
            this.pieces[index].facing = 4;
            this.pieces[index].portrait = this.pieces[index].fallFrames[this.pieces[index].speed == 3 ? 0 : this.pieces[index].speed];
            if (this.pieces[index].trapped) {
              this.pieces[index].state = 2;
            } else {
              this.pieces[index].posX += this.pieces[index].speed * 3;
              this.pieces[index].speed++;
              if (this.pieces[index].speed == 4) {
                this.pieces[index].speed = 0;
                this.pieces[index].state++;
                this.pieces[index].trappedAt = 0;
                this.pieces[index].cell++;
                this.pieces[index].posX = (TextUtil.columnOf(this.pieces[index].cell) + 1) * this.tileStep + this.tileSize;
              }
            }
            break;
          case 5:
            // Already on the wolf's cell: the piece's turn ends.
            this.pieces[index].state = this.blocked ? (byte) 3 : (byte) 2;
            break;
          case 6:
            // Cases 6 to 9: no open way toward the wolf, so the piece only turns to face up, down,
            // left or right and its turn ends.
            this.pieces[index].facing = 1;
            this.pieces[index].state = this.blocked ? (byte) 3 : (byte) 2;
            this.pieces[index].portrait = this.pieces[index].runFrames[0];
            break;
          case 7:
            this.pieces[index].facing = 2;
            this.pieces[index].state = this.blocked ? (byte) 3 : (byte) 2;
            this.pieces[index].portrait = this.pieces[index].hitFrames[0];
            break;
          case 8:
            this.pieces[index].facing = 3;
            this.pieces[index].state = this.blocked ? (byte) 3 : (byte) 2;
            this.pieces[index].portrait = this.pieces[index].deathFrames[0];
            break;
          case 9:
            this.pieces[index].facing = 4;
            this.pieces[index].state = this.blocked ? (byte) 3 : (byte) 2;
            this.pieces[index].portrait = this.pieces[index].fallFrames[0];
        }
      }
    }

  }

  /**
   * Chooses a piece's move toward the wolf: 1 to 4 move up, down, left, right; 5 means same cell;
   * 6 to 9 mean blocked, facing up, down, left, right. A piece beside the wolf's column tries the
   * horizontal side first, then the vertical side toward the wolf; a piece in the wolf's column
   * moves only vertically.
   */
  byte classifyMove(Actor piece) {
    byte pieceColumn = TextUtil.columnOf(piece.cell);
    byte pieceRow = TextUtil.rowOf(piece.cell);
    byte wolfColumn = TextUtil.columnOf(this.wolf.cell);
    byte wolfRow = TextUtil.rowOf(this.wolf.cell);
    // Example: piece in column 1, row 2 and wolf in column 3, row 0 give right if open, else up if
    // open, else 9.
    if (pieceColumn < wolfColumn) {
      if (this.tiles[piece.cell].openRight) {
        return 4;
      } else if (pieceRow < wolfRow) {
        return this.tiles[piece.cell].openDown ? (byte) 2 : (byte) 9;
      } else if (pieceRow > wolfRow) {
        return this.tiles[piece.cell].openUp ? (byte) 1 : (byte) 9;
      } else {
        return 9;
      }
    } else if (pieceColumn > wolfColumn) {
      // A piece only steps toward the wolf's column or row, so it never crosses a border side an
      // exit has opened.
      if (this.tiles[piece.cell].openLeft) {
        return 3;
      } else if (pieceRow < wolfRow) {
        return this.tiles[piece.cell].openDown ? (byte) 2 : (byte) 8;
      } else if (pieceRow > wolfRow) {
        return this.tiles[piece.cell].openUp ? (byte) 1 : (byte) 8;
      } else {
        return 8;
      }
    } else if (pieceRow < wolfRow) {
      return this.tiles[piece.cell].openDown ? (byte) 2 : (byte) 7;
    } else if (pieceRow > wolfRow) {
      return this.tiles[piece.cell].openUp ? (byte) 1 : (byte) 6;
    } else {
      return 5;
    }
  }

  /**
   * Applies the board rules in priority order: wolf meets a visible piece gives a catch (9); wolf
   * on kind 1 a pit (3); wolf on kind 2 while waiting for input an exit (4); both pieces on one
   * cell a merge (8); otherwise, in the pieces' turn, pits trap pieces and the turn returns when
   * all have moved. Nothing is checked during the pit and catch animations.
   */
  void checkCollisions() {
      if (this.state != 9 && this.state != 3) {
          for (byte index = 0; index < this.pieces.length; ++index) {
              if (this.pieces[index].visible && this.wolf.cell == this.pieces[index].cell) {
                  this.state = 9;
                  this.wolf.visible = false;
                  this.pieces[index].visible = false;
                  if (this.isVibrationOn()) {
                      Vibrator.triggerVibrator(600);
                  }

                  // If both pieces share the wolf's cell, both are hidden at once.
                  if (this.pieces[0].cell == this.pieces[1].cell) {
                      this.pieces[1].visible = false;
                      this.pieces[0].visible = false;
                  }

                  return;
              }
          }

          if (this.tiles[this.wolf.cell].kind == 1) {
              this.state = 3;
              this.wolf.visible = false;
              if (this.isVibrationOn()) {
                  Vibrator.triggerVibrator(600);
              }
          } else if (this.state == 1 && this.tiles[this.wolf.cell].kind == 2) {
              this.state = 4;
          } else if (this.pieces[0].visible && this.pieces[1].visible && this.pieces[0].cell == this.pieces[1].cell) {
              this.pieces[1].visible = false;
              this.state = 8;
              this.frameIndex = 0;
              this.blocked = true;
              this.pieces[0].state = 0;
              this.pieces[0].trapped = false;
              this.stepsPerTurn = 3;
          } else {
              if (!this.blocked && this.state == 2) {
                  for (byte index = 0; index < this.pieces.length; ++index) {
                      // Pits trap only before the merge, and only a piece that has completed a
                      // step since its last release (trappedAt 0).
                      if (this.pieces[index].visible && !this.pieces[index].trapped && this.pieces[index].trappedAt == 0 && this.tiles[this.pieces[index].cell].kind == 1) {
                          this.pieces[index].trapped = true;
                          // stepCount is at least 1 in state 2, which follows a completed wolf
                          // step, so a stored trappedAt is never 0.
                          this.pieces[index].trappedAt = this.stepCount;
                      }
                  }
              }

              if (this.state == 2) {
                  boolean allMoved = true;

                  for (byte index = 0; index < this.pieces.length; ++index) {
                      // The turn is over once every visible piece has reached stepsPerTurn steps;
                      // hidden pieces are ignored.
                      if (this.pieces[index].visible && this.pieces[index].state < this.stepsPerTurn) {
                          allMoved = false;
                          break;
                      }
                  }

                  if (allMoved) {
                      this.state = 1;

                      for (byte index = 0; index < this.pieces.length; ++index) {
                          // Step counts of all pieces, hidden ones too, are reset for the next
                          // turn.
                          this.pieces[index].state = 0;
                      }
                  }
              }
          }
      }
  }

  /**
   * Intro frame: clears, centres the logo and moves the bottom text 3 px left, wrapping to the
   * right edge once its full width has scrolled off.
   */
  void drawIntroScroll() {
    this.clearBuffer();
    this.graphics.drawImage(this.logoImage, this.canvasWidth / 2, this.canvasHeight / 2, 3);
    this.scrollX = (short)(this.scrollX - 3);
    this.graphics.setFont(this.font);
    this.graphics.setColor(0);
    this.graphics.drawString(Texts.getText(Texts.TEXT_2), this.scrollX, this.canvasHeight - 1, 36);
    if (this.scrollX + this.scrollTextWidth < 0) {
      this.scrollX = this.canvasWidth;
    }

  }

  /**
   * Loads the image from the given resource path on each call and centres it on a white
   * backBuffer; the image is not kept.
   */
  void drawSplash(String path) throws Exception {
    this.clearBuffer();
    Image image = Image.createImage(path);
    this.graphics.drawImage(image, this.canvasWidth / 2, this.canvasHeight / 2, 3);
  }

  /**
   * run exits at its next loop test, after finishing the current frame and sleep.
   */
  public void stopThread() {
    if (this.isMusicOn()) {
      this.stopMusic();
    }

    this.thread = null;
  }

  /**
   * Mode 2 starts a game in state 5, so the next tick shows the level panel and loads the stored
   * tier; both modes restart the scroller from the right edge, and mode 1 ticks every 100 ms.
   */
  public void setMode(byte mode) {
    this.mode = mode;
    switch(mode) {
      case 1:
        this.scrollX = this.canvasWidth;
        this.frameDelay = 100;
        break;
      case 2:
        this.scrollX = this.canvasWidth;
        this.state = 5;
        this.frameDelay = 150;
      default:
    }

  }

  public void setScore(int score) {
    this.score = score;
  }

  public void resume() {
    if (!this.levelDone) {
      playing = true;
    }

  }

  public void pause() {
    playing = false;
  }

  /**
   * Allocates the 36 tiles with their indexes and loads four three-frame direction sets for the
   * wolf and for the pieces; both pieces share the same Image objects in each slot.
   */
  void createObjects() throws Exception {
    try {
      this.tiles = new CellState[36];

      byte index;
      for(index = 0; index < 36; ++index) {
        this.tiles[index] = new CellState();
        this.tiles[index].index = index;
      }

      this.wolf = new Sprite();
      this.wolf.idleFrames = new Image[3];
      this.wolf.walkFrames = new Image[3];
      this.wolf.attackFrames = new Image[3];
      this.wolf.jumpFrames = new Image[3];

      // Arrays are filled by direction from the _u, _d, _l, _r images: idleFrames up, walkFrames
      // down, attackFrames left, jumpFrames right, as updateGame uses them.
      for(index = 0; index < 3; ++index) {
        this.wolf.idleFrames[index] = Image.createImage("/res/w_u" + index + ".png");
        this.wolf.walkFrames[index] = Image.createImage("/res/w_d" + index + ".png");
        this.wolf.attackFrames[index] = Image.createImage("/res/w_l" + index + ".png");
        this.wolf.jumpFrames[index] = Image.createImage("/res/w_r" + index + ".png");
      }

      this.pieces = new Actor[2];
      this.pieces[0] = new Actor();
      this.pieces[1] = new Actor();
      this.pieces[0].runFrames = new Image[3];
      this.pieces[0].hitFrames = new Image[3];
      this.pieces[0].deathFrames = new Image[3];
      this.pieces[0].fallFrames = new Image[3];
      this.pieces[1].runFrames = new Image[3];
      this.pieces[1].hitFrames = new Image[3];
      this.pieces[1].deathFrames = new Image[3];
      this.pieces[1].fallFrames = new Image[3];

      for(index = 0; index < 3; ++index) {
        this.pieces[0].runFrames[index] = this.pieces[1].runFrames[index] = Image.createImage("/res/y_u" + index + ".png");
        this.pieces[0].hitFrames[index] = this.pieces[1].hitFrames[index] = Image.createImage("/res/y_d" + index + ".png");
        this.pieces[0].deathFrames[index] = this.pieces[1].deathFrames[index] = Image.createImage("/res/y_l" + index + ".png");
        this.pieces[0].fallFrames[index] = this.pieces[1].fallFrames[index] = Image.createImage("/res/y_r" + index + ".png");
      }

      System.gc();
    } catch (Exception e) {
      System.out.println("Error in createObjects: " + e);
      throw e;
    }

  }

  /**
   * Resets per-level state, rebuilds the tiles and pre-renders boardBuffer from the tier's bytes.
   * Layout: [0] wall count W, [1] kind-entry count C, [2] piece count P, [3] totalSteps, then W
   * pairs (cell, neighbour), C pairs (cell, kind), the wolf's cell and P piece cells. For W = 2, C
   * = 3, P = 2 the kind pairs start at 8, the wolf at 14 and the pieces at 15 and 16.
   */
  private void loadLevel(byte level) {
    this.animating = false;
    byte[] data = this.levelLoader.loadLevel(level);
    this.stepCount = 0;
    this.stepsPerTurn = 2;
    this.blocked = false;
    this.frameIndex = 0;
    this.levelDone = false;
    this.pendingKey = -555;
    this.cheatActive = false;
    this.cheatIndex = 0;

    byte index;
    // Every tile starts as kind 3 with all sides open except those on the grid border.
    for(index = 0; index < 36; ++index) {
      this.tiles[index].kind = 3;
      this.tiles[index].openRight = true;
      this.tiles[index].openLeft = true;
      this.tiles[index].openDown = true;
      this.tiles[index].openUp = true;
      if (index % 6 == 0) {
        this.tiles[index].openLeft = false;
      } else if (index % 6 == 5) {
        this.tiles[index].openRight = false;
      }

      if (index / 6 <= 0) {
        this.tiles[index].openUp = false;
      } else if (index / 6 >= 5) {
        this.tiles[index].openDown = false;
      }
    }

    // Pieces not listed in the data stay hidden; P must not exceed 2.
    for(index = 0; index < this.pieces.length; ++index) {
      this.pieces[index].visible = false;
    }

    byte wallCount = data[0];
    byte cellCount = data[1];
    byte pieceCount = data[2];
    this.totalSteps = data[3];
    // Drawing starts from the full background, so nothing of the previous level remains.
    Graphics board = this.boardBuffer.getGraphics();
    board.drawImage(this.backgroundImage, 0, 0, 20);
    byte cellsOffset = (byte)(4 + (wallCount << 1));

    byte value;
    for(byte cellIndex = 0; cellIndex < cellCount; ++cellIndex) {
      byte cell = data[(cellIndex << 1) + cellsOffset];
      value = data[(cellIndex << 1) + cellsOffset + 1];
      this.tiles[cell].kind = value;
      // Kind 2 is an exit: it reopens the border side it lies on (left column, right column, top
      // row, bottom row, tested in that order) and draws its marker; kind 1 gets the pit image.
      if (value == 2) {
        if (cell % 6 == 0) {
          this.tiles[cell].openLeft = true;
          board.drawImage(this.hExitLeftImage, TextUtil.columnOf(cell) * this.tileStep + this.tileSize + 1, TextUtil.rowOf(cell) * this.tileStep + this.tileMarginY + 7, 10);
        } else if (cell % 6 == 5) {
          this.tiles[cell].openRight = true;
          board.drawImage(this.hExitRightImage, (TextUtil.columnOf(cell) + 1) * this.tileStep + this.tileSize + 1, TextUtil.rowOf(cell) * this.tileStep + this.tileMarginY + 7, 6);
        } else if (cell >= 1 && cell <= 4) {
          this.tiles[cell].openUp = true;
          board.drawImage(this.vExitUpImage, TextUtil.columnOf(cell) * this.tileStep + this.tileSize + 7, TextUtil.rowOf(cell) * this.tileStep + this.tileMarginY + 3, 33);
        } else if (cell >= 31 && cell <= 34) {
          this.tiles[cell].openDown = true;
          board.drawImage(this.vExitDownImage, TextUtil.columnOf(cell) * this.tileStep + this.tileSize + 7, (TextUtil.rowOf(cell) + 1) * this.tileStep + this.tileMarginY - 2, 17);
        }
      } else if (value == 1) {
        board.drawImage(this.pitImage, TextUtil.columnOf(cell) * this.tileStep + this.tileSize + 2, TextUtil.rowOf(cell) * this.tileStep + this.tileMarginY + 2, 20);
      }
    }

    for(index = 0; index < wallCount; ++index) {
      byte from = data[(index << 1) + 4];
      value = data[(index << 1) + 5];
      // A pair 6 apart is a wall between vertical neighbours, 1 apart between horizontal ones; the
      // first cell must be the upper or left one, since its down or right side is closed, and the
      // image is drawn on the second cell's top or left edge.
      if (Math.abs(from - value) == 6) {
        this.tiles[from].openDown = false;
        this.tiles[value].openUp = false;
        board.drawImage(this.hWallImage, TextUtil.columnOf(value) * this.tileStep + this.tileSize, TextUtil.rowOf(value) * this.tileStep + this.tileMarginY - 1, 20);
      } else if (Math.abs(from - value) == 1) {
        this.tiles[from].openRight = false;
        this.tiles[value].openLeft = false;
        board.drawImage(this.vWallImage, TextUtil.columnOf(value) * this.tileStep + this.tileSize - 1, TextUtil.rowOf(value) * this.tileStep + this.tileMarginY, 20);
      }
    }

    // The wolf's cell follows the wall and kind pairs.
    byte offset = (byte)(4 + (wallCount << 1) + (cellCount << 1));
    this.wolf.cell = data[offset];
    this.wolf.posX = (TextUtil.columnOf(this.wolf.cell) + 1) * this.tileStep + this.tileSize - 1;
    this.wolf.posY = (TextUtil.rowOf(this.wolf.cell) + 1) * this.tileStep + this.tileMarginY - 2;
    this.wolf.frameCount = 0;
    this.wolf.visible = true;
    offset = (byte)(offset + 1);

    for(byte pieceIndex = 0; pieceIndex < pieceCount; ++pieceIndex) {
      this.pieces[pieceIndex].cell = data[offset + pieceIndex];
      this.pieces[pieceIndex].posX = (TextUtil.columnOf(this.pieces[pieceIndex].cell) + 1) * this.tileStep + this.tileSize;
      this.pieces[pieceIndex].posY = (TextUtil.rowOf(this.pieces[pieceIndex].cell) + 1) * this.tileStep + this.tileMarginY;
      this.pieces[pieceIndex].speed = 0;
      this.pieces[pieceIndex].visible = true;
      this.pieces[pieceIndex].trapped = false;
      this.pieces[pieceIndex].state = 0;
      this.pieces[pieceIndex].trappedAt = 0;
    }

    // Both pieces start facing down, which also gives drawSprite a valid facing for a hidden one.
    this.wolf.icon = this.wolf.walkFrames[0];
    this.pieces[0].portrait = this.pieces[0].hitFrames[0];
    this.pieces[0].facing = 2;
    this.pieces[1].portrait = this.pieces[1].hitFrames[0];
    this.pieces[1].facing = 2;
  }

  public int getScore() {
    return this.score;
  }
}
