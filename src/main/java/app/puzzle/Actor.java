package app.puzzle;

import javax.microedition.lcdui.Image;

/**
 * Holds the images and state of a character in the game
 */
public class Actor {
    public Image portrait;
    public int posX;
    public int posY;
    public Image[] runFrames;
    public Image[] hitFrames;
    public Image[] deathFrames;
    public Image[] fallFrames;
    public byte direction;
    public byte speed;
    public byte state;
    public boolean alive;
    public boolean flipped;
    public int health;
    public byte level;
    public boolean visible;
}
