package app.puzzle;

import javax.microedition.lcdui.Image;

/**
 * Holds the images and state of a character in the game
 */
public class Actor {
    /**
     * Fields are public and set directly by callers; nothing here validates them or keeps them
     * consistent.
     */
    public Image portrait;
    public int posX;
    public int posY;
    public Image[] runFrames;
    public Image[] hitFrames;
    public Image[] deathFrames;
    public Image[] fallFrames;
    public byte cell;
    public byte speed;
    public byte state;
    public boolean trapped;
    public boolean flipped;
    public int trappedAt;
    public byte facing;
    public boolean visible;
}
