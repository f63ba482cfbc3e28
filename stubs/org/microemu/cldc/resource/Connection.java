// Stand-in for the Siemens phone's resource:// protocol in MicroEmulator: resource://lang/en.lan
// opens the MIDlet's file /lang/en.lan, read whole when it opens.
package org.microemu.cldc.resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.InputConnection;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, InputConnection {
    private byte[] data;

    public javax.microedition.io.Connection open(String name) throws IOException {
        String path = "/" + name.substring(name.indexOf("://") + 3);
        InputStream in = Connection.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("no resource " + path);
        }
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        byte[] part = new byte[4096];
        for (int count; (count = in.read(part)) > 0;) {
            whole.write(part, 0, count);
        }
        in.close();
        data = whole.toByteArray();
        return this;
    }

    public InputStream openInputStream() {
        return new ByteArrayInputStream(data);
    }

    public DataInputStream openDataInputStream() {
        return new DataInputStream(openInputStream());
    }

    public void close() {
    }
}
