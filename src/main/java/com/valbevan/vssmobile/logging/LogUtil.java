/*
 * Forwards a tag and message to Android's info-level Log.i.
 */
package com.valbevan.vssmobile.logging;

import android.util.Log;

public class LogUtil {
    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
