// Stand-in for the Siemens phone's sound: hands out players that play nothing.
package com.siemens.mp.media;

public class Manager {
    public static Player createPlayer(String locator) {
        return new Player();
    }
}
