/*
 * Stand-in for the maker's base component library (com.icatchtek.basecomponent), which no
 * registry serves: MyToast shows a short Toast.
 */
package com.icatchtek.basecomponent.prompt;

import android.content.Context;
import android.widget.Toast;

public class MyToast {

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
