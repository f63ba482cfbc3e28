/*
 * Reads 54 UI strings, in order, from a resource bundle picked by the device locale into one
 * static table. The TEXT_n constants are the indices into that table. The constructor allocates
 * the array and loadTexts fills it. getText and getTextChars then read it statically, returning
 * null entries for anything not yet loaded.
 */
package app.puzzle;

import java.io.DataInputStream;

import javax.microedition.io.Connector;

// Loads localized text resources for shared UI strings. 
public class Texts 
{
    /**
     * Each constant is a string's position in the bundle; textCount below must equal the number of
     * constants.
     */
    public static final byte TEXT_0 = 0;
    public static final byte TEXT_1 = 1;
    public static final byte TEXT_2 = 2;
    public static final byte TEXT_3 = 3;
    public static final byte TEXT_4 = 4;
    public static final byte TEXT_5 = 5;
    public static final byte TEXT_6 = 6;
    public static final byte TEXT_7 = 7;
    public static final byte TEXT_8 = 8;
    public static final byte TEXT_9 = 9;
    public static final byte TEXT_10 = 10;
    public static final byte TEXT_11 = 11;
    public static final byte TEXT_12 = 12;
    public static final byte TEXT_13 = 13;
    public static final byte TEXT_14 = 14;
    public static final byte TEXT_15 = 15;
    public static final byte TEXT_16 = 16;
    public static final byte TEXT_17 = 17;
    public static final byte TEXT_18 = 18;
    public static final byte TEXT_19 = 19;
    public static final byte TEXT_20 = 20;
    public static final byte TEXT_21 = 21;
    public static final byte TEXT_22 = 22;
    public static final byte TEXT_23 = 23;
    public static final byte TEXT_24 = 24;
    public static final byte TEXT_25 = 25;
    public static final byte TEXT_26 = 26;
    public static final byte TEXT_27 = 27;
    public static final byte TEXT_28 = 28;
    public static final byte TEXT_29 = 29;
    public static final byte TEXT_30 = 30;
    public static final byte TEXT_31 = 31;
    public static final byte TEXT_32 = 32;
    public static final byte TEXT_33 = 33;
    public static final byte TEXT_34 = 34;
    public static final byte TEXT_35 = 35;
    public static final byte TEXT_36 = 36;
    public static final byte TEXT_37 = 37;
    public static final byte TEXT_38 = 38;
    public static final byte TEXT_39 = 39;
    public static final byte TEXT_40 = 40;
    public static final byte TEXT_41 = 41;
    public static final byte TEXT_42 = 42;
    public static final byte TEXT_43 = 43;
    public static final byte TEXT_44 = 44;
    public static final byte TEXT_45 = 45;
    public static final byte TEXT_46 = 46;
    public static final byte TEXT_47 = 47;
    public static final byte TEXT_48 = 48;
    public static final byte TEXT_49 = 49;
    public static final byte TEXT_50 = 50;
    public static final byte TEXT_51 = 51;
    public static final byte TEXT_52 = 52;
    public static final byte TEXT_53 = 53;
    /**
     * Static, yet reallocated by every constructor call, which discards any texts already loaded.
     */
    public static String[] texts = null;
    private char separatorChar = '|';
    private byte textCount = 54;

    public Texts() 
    {
        texts = new String[textCount];
    }

    public void loadTexts() throws Exception 
    {
        try 
        {
            // microedition.locale is the standard MIDP locale property; when it is absent, the
            // English bundle is used.
            String localePref = System.getProperty("microedition.locale");
            if (localePref == null)
            {
                localePref = "en";
            }
            DataInputStream bundleStream;
            try 
            {
                // A bundle missing for the locale falls back to en.lan; if that also fails to
                // open, the exception goes to the outer handler.
                bundleStream = Connector.openDataInputStream(new StringBuffer().append("resource://lang/").append(localePref).append(".lan").toString());
            }
            catch (Exception ex) 
            {
                bundleStream = Connector.openDataInputStream("resource://lang/en.lan");
            }
            // One readUTF entry per index, so the bundle's order must match the TEXT_n values; a
            // file with fewer entries throws EOFException.
            for (int idx = 0; idx < textCount; idx++) 
            {
                texts[idx] = bundleStream.readUTF();
            }
            bundleStream.close();
        }
        catch (Exception ex) 
        {
            System.out.println(new StringBuffer().append("Error in loading the texts: ").append(ex).toString());
            // Logged and rethrown; MenuMidlet's static block catches and ignores it.
            throw ex;
        }
    }

    public static String getText(byte key) 
    {
        // No range check: keys outside 0–53 throw ArrayIndexOutOfBoundsException.
        return texts[key];
    }

    public static char[] getTextChars(byte key, byte padding) 
    {
        // Copies the text and leaves the padding cells as '\0'. For example, a 5-character text
        // with padding 3 gives an 8-character array with cells 5–7 zero.
        int length = texts[key].length();
        char[] buffer = new char[length + padding];
        for (int i = 0; i < length; i++) 
        {
            buffer[i] = texts[key].charAt(i);
        }
        return buffer;
    }
}
