package com.pelnotix.libmediacomponent.components.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnotix.libmediacomponent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsListTest {

    @Test
    public void loadViewShowsHeadersAndRowsAndReportsTheClickedItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonItemLayout layout = new CommonItemLayout(activity, null);
        activity.setContentView(layout);

        SettingItem switchItem = new SettingItem(-1, android.R.string.ok, false, true, true);
        SettingItem arrowItem = new SettingItem(-1, android.R.string.cancel, "720P", false, true, true);
        SettingItem baseItem = new SettingItem(-1, android.R.string.copy, "v1.0", false, true, false);
        SettingGroup video = new SettingGroup("Video");
        video.addItem(switchItem);
        video.addItem(arrowItem);
        SettingGroup about = new SettingGroup("About");
        about.addItem(baseItem);

        SettingItem[] clicked = new SettingItem[1];
        layout.setOnItemClickListener((view, tag) -> clicked[0] = tag);
        layout.loadView(Arrays.asList(video, about));
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = layout.findViewById(R.id.setting_listView);
        assertEquals(5, list.getChildCount());
        assertEquals("Video", ((TextView) list.getChildAt(0).findViewById(R.id.header)).getText().toString());
        assertEquals("About", ((TextView) list.getChildAt(3).findViewById(R.id.header)).getText().toString());

        View switchRow = list.getChildAt(1);
        assertEquals("OK", text(switchRow, R.id.title_content_txv));
        Switch toggle = switchRow.findViewById(R.id.right_switch);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertTrue(toggle.isChecked());

        View arrowRow = list.getChildAt(2);
        assertEquals("Cancel", text(arrowRow, R.id.title_content_txv));
        assertEquals("720P", text(arrowRow, R.id.right_text_txv));
        assertEquals(View.VISIBLE, arrowRow.findViewById(R.id.right_icon_imv).getVisibility());
        assertEquals(View.GONE, arrowRow.findViewById(R.id.right_switch).getVisibility());

        View baseRow = list.getChildAt(4);
        assertEquals("v1.0", text(baseRow, R.id.right_text_txv));
        assertEquals(View.GONE, baseRow.findViewById(R.id.right_icon_imv).getVisibility());

        baseRow.findViewById(R.id.root_layout).performClick();
        assertSame(baseItem, clicked[0]);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
