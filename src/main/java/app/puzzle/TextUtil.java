package app.puzzle;

import com.siemens.mp.io.File;

/**
 * Text and number helper functions
 */
public class TextUtil {
    
    /**
     * Get the column of a cell ID
     * @param position Cell ID
     * @return Column (position modulo 6)
     */
    public static byte columnOf(byte position) {
        // Grid is six cells wide: cell 14 is column 2, row 2.
        return (byte)(position % 6);
    }
    
    /**
     * Get the row of a cell ID
     * @param position Cell ID
     * @return Row (position divided by 6)
     */
    public static byte rowOf(byte position) {
        return (byte)(position / 6);
    }
    
    // Writes value right-aligned ending at position, blanking maxDigits chars first
    public static void writeNumber(char[] buffer, int value, int position, int maxDigits) {
        // Byte indices limit the field to positions up to 127. Example: 42 at position 5 with
        // maxDigits 4 fills 2..5 as "  42".
        for (byte i = (byte)(position - maxDigits + 1); i <= position; ++i) {
            buffer[i] = ' ';
        }
        
        byte pos = (byte)position;
        // Zero and negative values print a single '0'; more digits than maxDigits write before the
        // blanked field.
        if (value > 0) {
            int num = value;
            while (num > 0) {
                buffer[pos--] = (char)('0' + num % 10);
                num /= 10;
            }
        } else {
            buffer[pos] = '0';
        }
    }
    
    // Removes leading and trailing whitespace/control chars, returns the new length
    public static byte trimSpaces(char[] buffer, byte length) {
        if (buffer == null) {
            return (byte)0;
        }
        
        // Every char up to 32, space and control chars, counts as blank; each one removed shifts
        // the rest left. " ab " with length 4 returns 2.
        while (buffer[0] <= 32 && length > 0) {
            for (byte i = 0; i < length - 1; ++i) {
                buffer[i] = buffer[i + 1];
            }
            --length;
        }
        
        while (length > 0 && buffer[length - 1] <= 32) {
            --length;
        }
        
        return length;
    }
    
    /**
     * Log debug information to file
     */
    public static void logDebug(String msg) throws Exception {
        try {
            // Logging failures are swallowed so they never interrupt the game.
            File.debugWrite("log.log", msg);
        } catch (Exception e) {
        }
    }
}
