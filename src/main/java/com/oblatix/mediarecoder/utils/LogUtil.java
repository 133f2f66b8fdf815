/*
 * Wraps android.util.Log at debug, info and error levels behind one process-wide switch that
 * starts off. Each call reads the flag when it runs, so toggling it affects only later calls.
 */
package com.oblatix.mediarecoder.utils;

import android.util.Log;

/**
 * Log output of the media recorder. Nothing is printed until setLogPrintEnable(true).
 */
public class LogUtil {
    private static boolean sLogPrintEnable = false;

    public static void setLogPrintEnable(boolean enable) {
        sLogPrintEnable = enable;
    }

    public static void d(String tag, String msg) {
        if (sLogPrintEnable) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sLogPrintEnable) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sLogPrintEnable) {
            Log.e(tag, msg);
        }
    }
}
