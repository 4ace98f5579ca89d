/*
 * Stand-in for the maker's base component library (com.icatchtek.basecomponent), which no
 * registry serves: MyProgressDialog shows one spinning ProgressDialog at a time.
 */
package com.icatchtek.basecomponent.prompt;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog {
    private static ProgressDialog dialog;

    public static void showProgressDialog(Context context, int resId) {
        closeProgressDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(resId));
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void closeProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
