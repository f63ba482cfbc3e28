/*
 * Keeps the sound, backlight and vibration flags, five level tier and score pairs with names, a
 * highscore and a free text in static fields, and saves them to a file on the device. The
 * constructor allocates the arrays and then calls loadSettings. loadSettings parses the file, but
 * falls back to setDefaults when the file is empty, shorter than 52 bytes, starts with the wrong
 * marker byte or holds a different IMEI. saveSettings writes the same layout to a temporary file,
 * then deletes the old file and renames the new one into its place. Numbers are stored as three
 * bytes, each holding two decimal digits, produced by fillDigits.
 */
package app.puzzle;

import com.siemens.mp.game.Light;
import com.siemens.mp.io.File;
import com.siemens.mp.media.Manager;
import com.siemens.mp.media.Player;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

/**
 * Base canvas that keeps the game settings, names and scores in a file
 */
public abstract class SettingsCanvas extends Canvas {
    // Constants
    public static final byte KEY_LEVEL_COUNT = 5;
    public static final byte TEXT_LENGTH = 12;
    public static final byte MAX_NAME_LENGTH = 10;
    /**
     * The same buffer serves reads and writes. The largest save is 1 header + 8 IMEI + 1 flags +
     * 20 score bytes + 5×(1+10) name bytes + 3 highscore + 12 input = 100 bytes, so it fits in
     * 125.
     */
    public static final byte BUFFER_SIZE = 125;
    
    // Buffers
    public static byte[] buffer;
    
    // Private constants
    private static final byte HEADER_MARKER = 0x32;
    
    // Settings data
    private static byte header;
    /**
     * Holds the IMEI digits after its first character as eight two-digit groups, lowest group
     * first. The file carries these so that a file written on another device is rejected at load.
     */
    private static byte[] imei = new byte[8];
    private static boolean lightOn;
    private static boolean musicOn = false;
    private static boolean vibrationOn;
    private static char[] inputText;
    private static byte inputLength;
    private static int highscore;
    /**
     * For each level, [0] is the tier and [1] is the score.
     */
    private static int[][] levelScores = null;
    private static char[][] nameTexts = null;
    private static byte[] nameLengths = null;
    private static char[] tempText = null;
    
    // System objects
    protected static File file;
    /**
     * Set when the highscore rises or on reset. setInputText replaces the input text only while
     * this is set.
     */
    private static boolean dirty;
    
    // Instance variables
    byte loadAttempts = 0;
    /**
     * Scratch arrays: imeiCheck holds the current device's IMEI groups for comparison, and
     * levelBytes holds the three digit groups of a number being saved.
     */
    byte[] imeiCheck = new byte[8];
    byte[] levelBytes = new byte[3];
    Player music = null;
    
    /**
     * Protected constructor - initializes settings
     */
    protected SettingsCanvas() throws Exception {
        // All arrays must exist before loadSettings, because it fills them in place.
        inputText = new char[TEXT_LENGTH];
        buffer = new byte[BUFFER_SIZE];
        file = new File();
        levelScores = new int[KEY_LEVEL_COUNT][2];
        nameTexts = new char[KEY_LEVEL_COUNT][MAX_NAME_LENGTH];
        nameLengths = new byte[KEY_LEVEL_COUNT];
        // A separate 15-char scratch area for readTempText, so that reading it does not overwrite
        // inputText.
        tempText = new char[15];
        loadSettings();
    }
    
    // ========== Public setters ==========
    
    public void setLight(boolean enabled) {
        lightOn = enabled;
        if (!lightOn) {
            Light.setLightOff();
        } else {
            Light.setLightOn();
        }
    }
    
    /**
     * Acts only when the flag actually changes, so passing the current value neither restarts nor
     * stops the player.
     */
    public void setMusicEnabled(boolean enabled) {
        if (musicOn && !enabled) {
            musicOn = enabled;
            stopMusic();
        } else if (!musicOn && enabled) {
            musicOn = enabled;
            startMusic();
        }
    }
    
    public void setVibration(boolean enabled) {
        vibrationOn = enabled;
    }
    
    public void setTier(int level, byte tier) {
        levelScores[level][0] = tier;
    }
    
    public void setInputText(char[] text) {
        if (dirty) {
            inputText = text;
        }
    }
    
    public void readInput(TextField textField) {
        if (textField == null) {
            return;
        }
        // getChars copies into the fixed TEXT_LENGTH array, so the field's text must fit in it.
        // Surrounding whitespace is then trimmed in place.
        inputLength = (byte)textField.getChars(inputText);
        inputLength = TextUtil.trimSpaces(inputText, inputLength);
    }
    
    public void readNameInput(int index, TextField textField) {
        if (textField == null) {
            return;
        }
        nameLengths[index] = (byte)textField.getChars(nameTexts[index]);
        nameLengths[index] = TextUtil.trimSpaces(nameTexts[index], nameLengths[index]);
    }
    
    public void resetName(int index) {
        // Builds the default text followed by the digit index+1; for example, index 0 gets the
        // text plus '1'. The text length plus one must not exceed MAX_NAME_LENGTH.
        String defaultName = Texts.getText(Texts.TEXT_12);
        byte length = (byte)defaultName.length();
        
        for (byte i = 0; i < length; i++) {
            nameTexts[index][i] = defaultName.charAt(i);
        }
        
        // Append number
        nameTexts[index][length] = (char)('0' + (index + 1));
        nameLengths[index] = (byte)(length + 1);
    }
    
    /**
     * Only ever raises the highscore; a lower or equal value is ignored and leaves dirty
     * unchanged.
     */
    public void updateHighscore(int newHighscore) {
        if (newHighscore > highscore) {
            dirty = true;
            highscore = newHighscore;
        }
    }
    
    public void setLevelScore(int index, int score) {
        levelScores[index][1] = score;
    }
    
    public void reset() {
        dirty = true;
        highscore = 0;
        inputLength = 0;
    }
    
    // ========== Public getters ==========
    
    public boolean isLightOn() {
        return lightOn;
    }
    
    public boolean isMusicOn() {
        return musicOn;
    }
    
    public boolean isVibrationOn() {
        return vibrationOn;
    }
    
    public int getTier(int level) {
        return levelScores[level][0];
    }
    
    /**
     * Returns the live array, not a copy; only the first getInputLength() chars are meaningful.
     */
    public char[] getInputText() {
        return inputText;
    }
    
    public void writeInput(TextField textField) {
        if (textField == null) {
            return;
        }
        textField.setChars(inputText, 0, inputLength);
    }
    
    public void writeName(int index, TextField textField) {
        if (textField == null) {
            return;
        }
        textField.setChars(nameTexts[index], 0, nameLengths[index]);
    }
    
    public char[] getName(int index) {
        return nameTexts[index];
    }
    
    public byte getNameLength(int index) {
        return nameLengths[index];
    }
    
    public byte getInputLength() {
        return inputLength;
    }
    
    public int getHighscore() {
        return highscore;
    }
    
    public int getLevelScore(int index) {
        return levelScores[index][1];
    }
    
    /**
     * Returns the trimmed length of the text copied into tempText.
     */
    public byte readTempText(TextField textField) {
        byte length = (byte)textField.getChars(tempText);
        return TextUtil.trimSpaces(tempText, length);
    }
    
    // ========== Persistence ==========
    
    protected void loadSettings() throws Exception {
        int fileHandle = -1;
        try {
            // Counts attempts across the recursive retries made in the catch block below.
            loadAttempts++;
            fileHandle = file.open("settings");
            
            int bytesRead = file.read(fileHandle, buffer, 0, buffer.length);
            
            if (bytesRead > 0) {
                // A non-empty file this short is treated as damaged and replaced by defaults.
                if (bytesRead < 52) {
                    file.close(fileHandle);
                    setDefaults();
                    return;
                }
                
                int pos = 0;
                
                // Check header
                header = buffer[pos++];
                if (header != HEADER_MARKER) {
                    file.close(fileHandle);
                    setDefaults();
                    return;
                }
                
                // Check IMEI
                for (byte i = 0; i < 8; i++) {
                    imei[i] = buffer[pos++];
                }
                
                String imeiProp = System.getProperty("com.siemens.IMEI");
                // Drops the first character of the property and parses the rest as a number.
                // fillDigits then keeps its lowest 16 digits as eight groups, matching how
                // setDefaults stored them.
                long imeiValue = Long.parseLong(imeiProp.substring(1));
                fillDigits(imeiCheck, imeiValue);
                
                for (byte i = 0; i < 8; i++) {
                    if (imeiCheck[i] != imei[i]) {
                        file.close(fileHandle);
                        setDefaults();
                        return;
                    }
                }
                
                // Settings byte
                byte settings = buffer[pos++];
                // Bit 0 is music, bit 1 is light and bit 2 is vibration; saveSettings uses the
                // same bits.
                if ((settings & 1) == 0) {
                    setMusicEnabled(false);
                } else {
                    setMusicEnabled(true);
                }
                
                if ((settings & 2) == 0) {
                    setLight(false);
                } else {
                    setLight(true);
                }
                
                if ((settings & 4) == 0) {
                    setVibration(false);
                } else {
                    setVibration(true);
                }
                
                // Level scores
                for (byte i = 0; i < KEY_LEVEL_COUNT; i++) {
                    levelScores[i][0] = buffer[pos++];
                    // Rebuilds the score from three base-100 groups. For example, bytes 45, 23, 1
                    // give 45 + 2300 + 10000 = 12345.
                    levelScores[i][1] = buffer[pos++] + buffer[pos++] * 100 + buffer[pos++] * 10000;
                }
                
                // Name texts
                for (byte i = 0; i < KEY_LEVEL_COUNT; i++) {
                    nameLengths[i] = buffer[pos++];
                    for (byte j = 0; j < nameLengths[i]; j++) {
                        // The mask turns the stored byte back into a char from 0 to 255. Saving
                        // keeps only the low 8 bits of each char.
                        nameTexts[i][j] = (char)(buffer[pos++] & 0xFF);
                    }
                }
                
                // Highscore and its name
                updateHighscore(buffer[pos++] + buffer[pos++] * 100 + buffer[pos++] * 10000);
                
                inputLength = 0;
                // Every byte left after the highscore up to bytesRead belongs to the input text.
                while (pos < bytesRead) {
                    inputText[inputLength++] = (char)(buffer[pos++] & 0xFF);
                }
            } else {
                setDefaults();
            }
            
            file.close(fileHandle);
        } catch (Exception e) {
            try {
                file.close(fileHandle);
            } catch (Exception e2) {
                // Ignore
            }
            // The first failures retry the load. Once loadAttempts exceeds 2, the error is
            // rethrown with only its message.
            if (loadAttempts > 2) {
                throw new Exception(e.getMessage());
            } else {
                loadSettings();
            }
        }
    }
    
    public void saveSettings() throws Exception {
        int fileHandle = -1;
        try {
            int pos = 0;
            
            // Delete old temporary file
            try {
                // Removes any leftover temporary file so the new one starts empty.
                File.delete("settings1");
            } catch (Exception e) {
                // Ignore
            }
            
            fileHandle = file.open("settings1");
            
            // Header
            buffer[pos++] = header;
            
            // IMEI
            for (byte i = 0; i < 8; i++) {
                buffer[pos++] = imei[i];
            }
            
            // Settings byte
            byte settings = 0;
            // settings starts at 0, so the clearing branches leave it unchanged; only the set bits
            // matter.
            if (isMusicOn()) {
                settings = (byte)(settings | 1);
            } else {
                settings = (byte)(settings & ~1);
            }
            
            if (isLightOn()) {
                settings = (byte)(settings | 2);
            } else {
                settings = (byte)(settings & ~2);
            }
            
            if (isVibrationOn()) {
                settings = (byte)(settings | 4);
            } else {
                settings = (byte)(settings & ~4);
            }
            
            buffer[pos++] = settings;
            
            // Level scores
            for (byte i = 0; i < KEY_LEVEL_COUNT; i++) {
                buffer[pos++] = (byte)levelScores[i][0];
                // Splits the score into three two-digit groups. Digits above 999999 are dropped,
                // and a negative score is stored as its absolute value.
                fillDigits(levelBytes, levelScores[i][1]);
                buffer[pos++] = levelBytes[0];
                buffer[pos++] = levelBytes[1];
                buffer[pos++] = levelBytes[2];
            }
            
            // Name texts
            for (byte i = 0; i < KEY_LEVEL_COUNT; i++) {
                buffer[pos++] = nameLengths[i];
                for (byte j = 0; j < nameLengths[i]; j++) {
                    buffer[pos++] = (byte)nameTexts[i][j];
                }
            }
            
            // Highscore
            fillDigits(levelBytes, getHighscore());
            buffer[pos++] = levelBytes[0];
            buffer[pos++] = levelBytes[1];
            buffer[pos++] = levelBytes[2];
            
            // Input text
            for (byte i = 0; i < inputLength; i++) {
                buffer[pos++] = (byte)inputText[i];
            }
            
            // Writes only the pos bytes filled above, not the whole buffer.
            file.write(fileHandle, buffer, 0, pos);
            file.close(fileHandle);
            
            // Delete old settings file and rename the new one
            try {
                // The old file is replaced only after the new file has been fully written and
                // closed. Failures of the delete or rename are ignored.
                File.delete("settings");
            } catch (Exception e) {
                // Ignore
            }
            
            try {
                File.rename("settings1", "settings");
            } catch (Exception e) {
                // Ignore
            }
        } catch (Exception e) {
            try {
                file.close(fileHandle);
            } catch (Exception e2) {
                // Ignore
            }
            System.out.println("Error in saveSettings: " + e);
            throw new Exception(e.getMessage());
        }
    }
    
    // ========== Helpers ==========
    
    private void setDefaults() {
        header = HEADER_MARKER;
        String imeiProp = System.getProperty("com.siemens.IMEI");
        // Stores the current device's IMEI so that the next load passes the IMEI check.
        fillDigits(imei, Long.parseLong(imeiProp.substring(1)));
        setLight(true);
        setMusicEnabled(true);
        setVibration(true);
        updateHighscore(0);
        
        // Each level starts at tier 1 with score 0 and a numbered default name.
        for (byte i = 0; i < KEY_LEVEL_COUNT; i++) {
            levelScores[i][0] = 1;
            levelScores[i][1] = 0;
            resetName(i);
        }
    }
    
    // Splits the value into two-digit groups, lowest group first
    private static void fillDigits(byte[] array, long value) {
        // For example, 12345 into three groups: 45, then 23, then 1. Once num reaches 0, the
        // remaining groups become 0.
        long num = Math.abs(value);
        
        for (int i = 0; i < array.length; i++) {
            int result = 0;
            
            for (int j = 0; j < 2; j++) {
                int digit = (int)(num % 10L);
                if (j > 0) {
                    result = digit * 10 + result;
                } else {
                    result = digit;
                }
                num /= 10L;
            }
            
            array[i] = (byte)result;
        }
    }
    
    // ========== Music ==========
    
    protected void startMusic() {
        try {
            // The player is created once and reused; a loop count of -1 makes it repeat
            // indefinitely.
            if (music == null) {
                music = Manager.createPlayer("start.mid");
            }
            music.setLoopCount(-1);
            music.start();
        } catch (Exception e) {
            // Ignore
        }
    }
    
    public void stopMusic() {
        try {
            if (music != null) {
                music.stop();
            }
        } catch (Exception e) {
            // Ignore
        }
    }
    
    /**
     * Releases the player, but the field still refers to it afterward.
     */
    public void closeMusic() {
        try {
            if (music != null) {
                music.close();
            }
        } catch (Exception e) {
            // Ignore
        }
    }
}
