// Stand-in for the Siemens phone's sound player: keeps its state and plays nothing.
package com.siemens.mp.media;

public class Player {
    public boolean started = false;
    public boolean closed = false;
    public int loopCount = 1;

    public void setLoopCount(int count) {
        loopCount = count;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void close() {
        started = false;
        closed = true;
    }
}
