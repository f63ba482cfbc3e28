package app.puzzle;

import java.io.DataInputStream;

import javax.microedition.io.Connector;

// Loads level definitions from the packaged data file. 
public class LevelLoader 
{
    public static final byte LEVEL_A = 1;
    public static final byte LEVEL_B = 2;
    public static final byte LEVEL_C = 3;
    public static final byte LEVEL_LIMIT = 125;
    private static final byte RECORD_MARKER = 100;
    /**
     * Shared buffer that every loadLevel call fills and returns, so each load overwrites the last;
     * it stays null until a LevelLoader is constructed.
     */
    static byte[] levelData = null;

    public LevelLoader() 
    {
        levelData = new byte[75];
    }

    public byte[] loadLevel(byte selection) 
    {
        try 
        {
            DataInputStream resourceStream = Connector.openDataInputStream("resource://res/levels.dat");
            byte marker = 0;
            // Counts marker bytes to skip the earlier records; for selection 3 it stops after the
            // second marker.
            while (marker < selection - 1) 
            {
                if ((byte)resourceStream.read() == RECORD_MARKER) 
                {
                    marker++;
                }
            }
            // The next byte gives how many level bytes to copy into the start of the buffer.
            byte size = (byte)resourceStream.read();
            resourceStream.read(levelData, 0, size);
            resourceStream.close();
            return levelData;
        }
        catch (Exception ex) 
        {
            System.out.println(new StringBuffer().append("Error ").append(ex).toString());
            // Returns null when opening or reading the resource throws.
            return null;
        }
    }
}
