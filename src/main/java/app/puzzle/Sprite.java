package app.puzzle;

import javax.microedition.lcdui.Image;

/**
 * Holds the images and state of a game sprite
 */
public class Sprite {
    public Image icon;
    public Image[] idleFrames;
    public Image[] walkFrames;
    public Image[] jumpFrames;
    public Image[] attackFrames;
    /**
     * Set by callers; nothing here ties it to any frame array's length.
     */
    public byte frameCount;
    public boolean visible;
    public byte cell;
    public int posX;
    public int posY;
}
