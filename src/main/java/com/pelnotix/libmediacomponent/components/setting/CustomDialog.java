/*
 * Static helpers that build and show AlertDialogs with a confirm button and report the result
 * through small callback interfaces: a single-choice list, a text input, and a private
 * title-and-message dialog with confirm and cancel. Each dialog keeps its state in locals captured
 * by its button handlers, so separate calls never share state.
 */
package com.pelnotix.libmediacomponent.components.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.pelnotix.libmediacomponent.R;
import com.pelnotix.libmediacomponent.utils.log.MediaLog;

public class CustomDialog {
    private static final String TAG = "CustomDialog";

    public static void showSingleChoiceDialog(Context context, int titleId, final String[] items,int choice, OnSingleChoiceClickListener listener) {
        // Each dialog keeps its own choice, seeded with the initial one so that pressing confirm
        // without tapping a row still reports it. With -1 and no tap, confirm does nothing.
        final int[] yourChoice = {choice};
        AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(context);
        singleChoiceDialog.setTitle(titleId);
        // Passing choice pre-checks that row, or none with -1. Tapping a row only records it, and
        // the dialog stays open until the button is pressed.
        singleChoiceDialog.setSingleChoiceItems(items, choice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                yourChoice[0] = which;
            }
        });
        singleChoiceDialog.setPositiveButton(R.string.media_dialog_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (yourChoice[0] != -1) {
                    if (listener!=null) {
                        // The items array comes back with the index so the caller can read the
                        // label, e.g. items {"Low","High"} with the second row checked gives which
                        // = 1 and items[1] = "High".
                        listener.onClick(items, yourChoice[0]);
                    }
                    MediaLog.d(TAG, "yourChoice :" + yourChoice[0]);
                }
            }
        });
        singleChoiceDialog.show();
    }

    /**
     * A null defValue leaves the field empty. Only the confirm button reports, with whatever text
     * is present, empty included; dismissing the dialog calls nothing.
     */
    public static void showInputDialog( Context context,int titleId,  String defValue, OnInputClickListener listener) {
        final EditText editText = new EditText(context);
        if(defValue!=null){
            editText.setText(defValue);
        }

        AlertDialog.Builder inputDialog = new AlertDialog.Builder(context);
        inputDialog.setTitle(titleId).setView(editText);
        inputDialog.setPositiveButton(R.string.media_dialog_sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which here is the positive-button id, not a list index.
                        MediaLog.d(TAG, "yourChoice :" + which);
                        if (listener!=null) {
                            listener.onClick(editText.getText().toString());
                        }
                    }
                }).show();
    }

    public interface OnInputClickListener{
        void onClick(String content);
    }

    public interface OnSingleChoiceClickListener{
        void onClick(String[] items, int which);
    }

    /**
     * Title and message are plain strings. Confirm calls onSure and cancel calls onCancel, while
     * dismissing by other means calls neither.
     */
    private void showNormalDialog(Context mContext,String title,String value,OnNormalDialogClickListener listener){
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(mContext);
        normalDialog.setTitle(title);
        normalDialog.setMessage(value);
        normalDialog.setPositiveButton(R.string.media_dialog_sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener!=null) {
                            listener.onSure();
                        }
                    }
                });
        normalDialog.setNegativeButton(R.string.media_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener!=null) {
                            listener.onCancel();
                        }
                    }
                });
        // 显示
        normalDialog.show();
    }

    public interface OnNormalDialogClickListener{
        void onSure();
        void onCancel();
    }
}
