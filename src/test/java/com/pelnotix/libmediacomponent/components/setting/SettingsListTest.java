/*
 * Tests build a CommonItemLayout, pass SettingGroups of SettingItems to loadView, and inspect the
 * rows of its inner ListView after idling the main looper. The groups are flattened: each group
 * yields a header row followed by its item rows, and the adapter reports headers as not enabled.
 * The tests check which parts each SettingItem constructor shows, that the click, arrow and switch
 * listeners receive the SettingItem itself as the tag, and that style attributes on the layout
 * reach every row. They also check the defaults when attributes are absent and that refresh and
 * setters rebind rows already on screen.
 */
package com.pelnotix.libmediacomponent.components.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnotix.libmediacomponent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsListTest {

    @Test
    public void loadViewShowsHeadersAndRowsAndReportsTheClickedItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonItemLayout layout = new CommonItemLayout(activity, null);
        activity.setContentView(layout);

        // The test expects this five-argument form to give a titled row with a visible, checked
        // switch.
        SettingItem switchItem = new SettingItem(-1, android.R.string.ok, false, true, true);
        // arrowItem and baseItem differ only in the last flag, and only arrowItem's row shows the
        // arrow. The value-style setters are used as named.
        SettingItem arrowItem = new SettingItem(-1, android.R.string.cancel, "720P", false, true, true);
        arrowItem.setValueBackgroudId(R.drawable.meida_shape_bg_white_red_circle);
        arrowItem.setValueColorId(R.color.media_light_red);
        SettingItem baseItem = new SettingItem(-1, android.R.string.copy, "v1.0", false, true, false);
        SettingGroup video = new SettingGroup("Video");
        video.addItem(switchItem);
        video.addItem(arrowItem);
        SettingGroup about = new SettingGroup("About");
        about.addItem(baseItem);

        Object[] got = new Object[4];
        // The item listener is set before loadView and the other two after it. All three still
        // fire below.
        layout.setOnItemClickListener((view, tag) -> got[0] = tag);
        layout.loadView(Arrays.asList(video, about));
        layout.setOnArrowClickListener((view, tag) -> got[1] = tag);
        layout.setOnSwitchChangedListener((view, tag, checked) -> { got[2] = tag; got[3] = checked; });
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = layout.findViewById(R.id.setting_listView);
        // Two headers plus three items make five rows. ListView counts only laid-out children, so
        // this holds because every row fits on screen.
        assertEquals(5, list.getChildCount());
        assertEquals("Video", ((TextView) list.getChildAt(0).findViewById(R.id.header)).getText().toString());
        assertEquals("About", ((TextView) list.getChildAt(3).findViewById(R.id.header)).getText().toString());
        // Position 0 is the Video header and is not enabled; position 1 is the switch row and is.
        assertFalse(list.getAdapter().isEnabled(0));
        assertTrue(list.getAdapter().isEnabled(1));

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
        TextView value = arrowRow.findViewById(R.id.right_text_txv);
        assertEquals(R.drawable.meida_shape_bg_white_red_circle, shadowOf(value.getBackground()).getCreatedFromResId());
        assertEquals(activity.getColor(R.color.media_light_red), value.getCurrentTextColor());

        View baseRow = list.getChildAt(4);
        assertEquals("v1.0", text(baseRow, R.id.right_text_txv));
        assertEquals(View.GONE, baseRow.findViewById(R.id.right_icon_imv).getVisibility());

        // Clicking a row's root reports through the item listener, and assertSame requires the
        // same SettingItem instance, not a copy.
        baseRow.findViewById(R.id.root_layout).performClick();
        assertSame(baseItem, got[0]);
        arrowRow.findViewById(R.id.right_icon_imv).performClick();
        assertSame(arrowItem, got[1]);

        // The switch is flipped by a real touch down and up, so the listener fires from user
        // input. It sees the checked state go from true to false.
        long now = SystemClock.uptimeMillis();
        toggle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        toggle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertSame(switchItem, got[2]);
        assertEquals(false, got[3]);

        // The recycled arrow row gets the defaults back once its item has no value style.
        arrowItem.setValueBackgroudId(-1);
        arrowItem.setValueColorId(-1);
        layout.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame shows refresh reused the same row view. The reset to default colours
        // therefore has to come from rebinding, not from a fresh inflate.
        assertSame(arrowRow, list.getChildAt(2));
        assertEquals(activity.getColor(R.color.transparent), ((ColorDrawable) value.getBackground()).getColor());
        assertEquals(activity.getColor(R.color.secondary_text), value.getCurrentTextColor());
    }

    @Test
    public void styleAttributesReachEveryRowAndSettersRefreshShownRows() {
        // The numeric attributes are given as plain numbers, and the expected string below shows
        // them arriving unchanged: 7 and 9 as paddings, 40 as the icon width, 20 as the title
        // size.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.item_padding_top_bottom, "7")
                .addAttribute(R.attr.item_padding_left_right, "9")
                .addAttribute(R.attr.icon_padding, "3")
                .addAttribute(R.attr.icon_size, "40")
                .addAttribute(R.attr.divider_color, "@color/media_light_red")
                .addAttribute(R.attr.divider_higiht, "5")
                .addAttribute(R.attr.title_size, "20")
                .addAttribute(R.attr.title_color, "@color/media_light_red")
                .addAttribute(R.attr.right_text_size, "11")
                .addAttribute(R.attr.right_text_color, "@color/media_divider")
                .addAttribute(R.attr.right_switch_color, "@color/media_light_red")
                .build();
        CommonItemLayout layout = layout(attrs);
        ListView list = load(layout, group("G",
                new SettingItem(R.drawable.media_back, android.R.string.ok, false, true, true),
                new SettingItem(-1, android.R.string.cancel, "720P", true, true, true)));

        // Both the switch row and the arrow row get identical values, so the layout attributes
        // apply regardless of row type.
        String styled = "7 9 3 40 ffffcdd2 5 20.0 ffffcdd2 11.0 ffdddddd ffffcdd2";
        assertEquals(styled, style(list.getChildAt(1)));
        assertEquals(styled, style(list.getChildAt(2)));

        // Changing the title size after the rows are shown and then idling is enough for a visible
        // row to take the new size.
        layout.setTitleSize(22);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(22f, ((TextView) list.getChildAt(2).findViewById(R.id.title_content_txv)).getTextSize(), 0f);
    }

    @Test
    public void positionsAreFlattenedAcrossGroupsWithTheirHeaders() {
        // The empty group still yields its own header. Three headers plus three items give six
        // rows: A at 0, OK at 1, Empty at 2, C at 3, then Cancel and Copy.
        ListView list = load(layout(null),
                group("A", new SettingItem(-1, android.R.string.ok, "1", false, true, false)),
                group("Empty"),
                group("C", new SettingItem(-1, android.R.string.cancel, "2", false, true, false),
                        new SettingItem(-1, android.R.string.copy, false, true, false)));

        assertEquals(6, list.getChildCount());
        assertEquals("A", text(list.getChildAt(0), R.id.header));
        assertEquals("OK", text(list.getChildAt(1), R.id.title_content_txv));
        assertEquals("Empty", text(list.getChildAt(2), R.id.header));
        assertEquals("C", text(list.getChildAt(3), R.id.header));
        assertEquals("Cancel", text(list.getChildAt(4), R.id.title_content_txv));
        assertEquals("Copy", text(list.getChildAt(5), R.id.title_content_txv));
        assertFalse(list.getAdapter().isEnabled(2));
        assertFalse(list.getAdapter().isEnabled(3));
        assertTrue(list.getAdapter().isEnabled(4));
        // Asking for position 6, one past the last row, returns null rather than throwing.
        assertNull(list.getAdapter().getItem(6));
    }

    @Test
    public void unsetStylePropertiesLeaveTheRowDefaults() {
        ListView list = load(layout(null), group("G",
                new SettingItem(-1, android.R.string.ok, false, true, true),
                new SettingItem(-1, android.R.string.cancel, "720P", true, true, true)));

        // Without attributes, rows use padding 12, icon padding 0, icon width 24, a one-pixel
        // divider, text sizes 16 and 14, and no switch tint.
        String defaults = "12 12 0 24 ffdddddd 1 16.0 ff000000 14.0 ff757575 none";
        assertEquals(defaults, style(list.getChildAt(1)));
        assertEquals(defaults, style(list.getChildAt(2)));
    }

    /**
     * Each call starts its own activity, so layouts from different tests never share a window.
     */
    private static CommonItemLayout layout(AttributeSet attrs) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonItemLayout layout = new CommonItemLayout(activity, attrs);
        activity.setContentView(layout);
        return layout;
    }

    /**
     * Idling after loadView lets the ListView lay out its children before callers use getChildAt.
     */
    private static ListView load(CommonItemLayout layout, SettingGroup... groups) {
        layout.loadView(Arrays.asList(groups));
        shadowOf(Looper.getMainLooper()).idle();
        return layout.findViewById(R.id.setting_listView);
    }

    private static SettingGroup group(String name, SettingItem... items) {
        SettingGroup group = new SettingGroup(name);
        for (SettingItem item : items) {
            group.addItem(item);
        }
        return group;
    }

    /** Paddings, icon size, divider colour and height, title and value size and colour, switch tint. */
    private static String style(View row) {
        View root = row.findViewById(R.id.root_layout);
        View icon = row.findViewById(R.id.left_icon);
        TextView title = row.findViewById(R.id.title_content_txv);
        TextView value = row.findViewById(R.id.right_text_txv);
        Switch toggle = row.findViewById(R.id.right_switch);
        // Colours are printed as hex ARGB, and the icon width and divider height come from layout
        // params rather than measured sizes. An untinted switch prints "none".
        return root.getPaddingTop() + " " + root.getPaddingLeft() + " " + icon.getPaddingTop()
                + " " + icon.getLayoutParams().width
                + " " + Integer.toHexString(((ColorDrawable) row.findViewById(R.id.divider_top).getBackground()).getColor())
                + " " + row.findViewById(R.id.divider_bottom).getLayoutParams().height
                + " " + title.getTextSize() + " " + Integer.toHexString(title.getCurrentTextColor())
                + " " + value.getTextSize() + " " + Integer.toHexString(value.getCurrentTextColor())
                + " " + (toggle.getThumbTintList() == null ? "none" : Integer.toHexString(toggle.getThumbTintList().getDefaultColor()));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
