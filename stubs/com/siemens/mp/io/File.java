// Stand-in for the Siemens phone's file store (com.siemens.mp.io.File): keeps the phone's files
// in one folder on disk, the system property com.siemens.files, else ~/.wappo-phone.
package com.siemens.mp.io;

import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;

public class File {
    private static int lastHandle = 0;
    private static Hashtable open = new Hashtable();

    private static java.io.File place(String name) {
        String path = System.getProperty("com.siemens.files");
        java.io.File folder = new java.io.File(path != null ? path : System.getProperty("user.home") + "/.wappo-phone");
        folder.mkdirs();
        return new java.io.File(folder, name);
    }

    private static RandomAccessFile handle(int fileDescriptor) throws IOException {
        RandomAccessFile file = (RandomAccessFile)open.get(new Integer(fileDescriptor));
        if (file == null) {
            throw new IOException("no open file " + fileDescriptor);
        }
        return file;
    }

    // Opens the file for reading and writing, creating it when it is not there yet.
    public synchronized int open(String fileName) throws IOException {
        open.put(new Integer(++lastHandle), new RandomAccessFile(place(fileName), "rw"));
        return lastHandle;
    }

    public int read(int fileDescriptor, byte[] buf, int offset, int numBytes) throws IOException {
        int count = handle(fileDescriptor).read(buf, offset, numBytes);
        return count < 0 ? 0 : count;
    }

    public int write(int fileDescriptor, byte[] buf, int offset, int numBytes) throws IOException {
        handle(fileDescriptor).write(buf, offset, numBytes);
        return numBytes;
    }

    public void close(int fileDescriptor) throws IOException {
        handle(fileDescriptor).close();
        open.remove(new Integer(fileDescriptor));
    }

    public static int delete(String fileName) throws IOException {
        if (!place(fileName).delete()) {
            throw new IOException("cannot delete " + fileName);
        }
        return 1;
    }

    public static int rename(String source, String dest) throws IOException {
        if (!place(source).renameTo(place(dest))) {
            throw new IOException("cannot rename " + source + " to " + dest);
        }
        return 1;
    }

    // Appends the text to the file.
    public static void debugWrite(String fileName, String infoString) throws IOException {
        FileWriter writer = new FileWriter(place(fileName), true);
        writer.write(infoString);
        writer.close();
    }
}
