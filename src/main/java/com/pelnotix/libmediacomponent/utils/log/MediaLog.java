package com.pelnotix.libmediacomponent.utils.log;

import android.util.Log;

/**
 * Log front of the library; every call is handed on to android.util.Log.
 */
public class MediaLog {

    /**
     * Nothing is filtered or checked here; Log's own tag and level rules apply.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
