/*
 * Wraps android.util.Log at five levels; each method forwards its tag and message only while the
 * shared static IS_LOG flag is true.
 */
package com.ys7.mobilesensor.app.util;

import android.util.Log;

public class LogUtil {
    /**
     * This flag is public and mutable, so setting it to false at runtime silences every method
     * here at once.
     */
    public static boolean IS_LOG = true;

    public static void d(String tag, String msg){
        if(IS_LOG){
            Log.d(tag,msg);
        }
    }
    public static void i(String tag, String msg){
        if(IS_LOG){
            Log.i(tag,msg);
        }
    }
    public static void e(String tag, String msg){
        if(IS_LOG){
            Log.e(tag,msg);
        }
    }
    public static void v(String tag, String msg){
        if(IS_LOG){
            Log.v(tag,msg);
        }
    }
    public static void w(String tag, String msg){
        if(IS_LOG){
            Log.w(tag,msg);
        }
    }

}
