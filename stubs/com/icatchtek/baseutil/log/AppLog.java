/*
 * Stand-in for the maker's base library (com.icatchtek.baseutil), which no registry serves:
 * AppLog hands every call on to android.util.Log.
 */
package com.icatchtek.baseutil.log;

import android.util.Log;

public class AppLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
