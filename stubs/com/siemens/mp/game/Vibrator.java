// Stand-in for the Siemens phone's vibrator: counts how often it was triggered.
package com.siemens.mp.game;

public class Vibrator {
    public static int triggered = 0;

    public static void triggerVibrator(int duration) {
        triggered++;
    }
}
