/*
 * Stand-in for the maker's base library (com.icatchtek.baseutil), which no registry serves:
 * SystemInfo reads the screen size from the context's display metrics.
 */
package com.icatchtek.baseutil.info;

import android.content.Context;
import android.util.DisplayMetrics;

public class SystemInfo {

    public static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }
}
