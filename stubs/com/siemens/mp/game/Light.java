// Stand-in for the Siemens phone's backlight: keeps whether it is on.
package com.siemens.mp.game;

public class Light {
    public static boolean on = false;

    public static void setLightOn() {
        on = true;
    }

    public static void setLightOff() {
        on = false;
    }
}
