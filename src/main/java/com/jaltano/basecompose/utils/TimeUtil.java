/*
 * Returns the current Unix time in whole seconds, as a decimal string.
 */
package com.jaltano.basecompose.utils;

public class TimeUtil {

    public static String unixTimeString() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
