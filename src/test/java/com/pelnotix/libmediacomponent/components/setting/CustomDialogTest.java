/*
 * Tests the two static dialog helpers of CustomDialog by confirming each shown AlertDialog through
 * its positive button and recording what the listener receives. The single-choice listener gets
 * the item array and the chosen index. The input listener gets the field's text.
 */
package com.pelnotix.libmediacomponent.components.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    @Test
    public void confirmReportsTheChosenItemOrTheTypedText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] items = {"480P", "720P", "1080P"};
        List<String> got = new ArrayList<>();
        CustomDialog.OnSingleChoiceClickListener choice = (its, which) -> got.add(its[which] + "@" + which);

        CustomDialog.showSingleChoiceDialog(activity, android.R.string.ok, items, 0, choice);
        // Clicking position 2 before confirming overrides the preset index 0, so "1080P@2" is
        // reported.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        confirm();
        CustomDialog.showSingleChoiceDialog(activity, android.R.string.ok, items, 1, choice);
        confirm();
        // With a checked index of -1 and no click, confirming reports nothing, which leaves only
        // two entries.
        CustomDialog.showSingleChoiceDialog(activity, android.R.string.ok, items, -1, choice);
        confirm();
        assertEquals(Arrays.asList("1080P@2", "720P@1"), got);

        got.clear();
        CustomDialog.showInputDialog(activity, android.R.string.ok, "cam1", got::add);
        confirm();
        CustomDialog.showInputDialog(activity, android.R.string.ok, "cam1", got::add);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("garage");
        confirm();
        // A null preset text still reports an empty string on confirm.
        CustomDialog.showInputDialog(activity, android.R.string.ok, null, got::add);
        confirm();
        assertEquals(Arrays.asList("cam1", "garage", ""), got);
    }

    /**
     * The looper idle lets callbacks and dismissal posted by the button click run before the next
     * dialog is shown.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
