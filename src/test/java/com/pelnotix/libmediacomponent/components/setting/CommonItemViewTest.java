/*
 * One Robolectric test builds CommonItemView rows three ways: with no attributes, from an XML
 * attribute set, and through the init overloads on a single plain instance. It compares each row
 * against a compact string from state, so one assertion covers a whole row. The init calls reuse
 * the same view one after another, so each expected string also shows what an overload leaves from
 * the previous call. For example, the icon media_more and the value "on" carry over into later
 * rows.
 */
package com.pelnotix.libmediacomponent.components.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnotix.libmediacomponent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonItemViewTest {

    @Test
    public void xmlAttributesAndInitOverloadsShapeTheRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonItemView plain = new CommonItemView(activity);
        // The default row shows only the bottom divider and the right text, with the
        // media_setting_icon drawable, empty title and value, and the switch off.
        assertEquals("--dT-- media_setting_icon|||false", state(plain));

        // Strings and colours resolve through resource references. With show_right_text false and
        // show_right_switch true, the row shows icon, top divider, switch and arrow, and its right
        // text still holds "Downloaded" while hidden.
        CommonItemView styled = new CommonItemView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.item_icon, "@drawable/media_back")
                .addAttribute(R.attr.show_icon, "true")
                .addAttribute(R.attr.show_arrow_right, "true")
                .addAttribute(R.attr.show_divider_top, "true")
                .addAttribute(R.attr.show_divider_bottom, "false")
                .addAttribute(R.attr.text_content, "@string/media_failed")
                .addAttribute(R.attr.right_text_content, "@string/media_text_downloaded")
                .addAttribute(R.attr.right_text_background, "@color/media_light_red")
                .addAttribute(R.attr.show_right_text, "false")
                .addAttribute(R.attr.show_right_switch, "true")
                .build());
        assertEquals("ID--SA media_back|Failed|Downloaded|false", state(styled));
        // The right_text_background colour attribute ends up as a ColorDrawable of that colour
        // behind the right text.
        assertEquals(activity.getColor(R.color.media_light_red),
                ((ColorDrawable) styled.findViewById(R.id.right_text_txv).getBackground()).getColor());

        assertEquals("--d--A media_setting_icon|About||false", state(plain.init("About")));
        assertEquals("I-d--A media_more|Icons||false", state(plain.init(R.drawable.media_more, "Icons")));
        // This overload shows the value, hides the arrow and keeps the previous media_more icon
        // while hiding it.
        assertEquals("--dT-- media_more|Name|cam|false", state(plain.init("Name", "cam", false)));
        assertEquals("I-dT-A media_back|Wi-Fi|on|false", state(plain.init(R.drawable.media_back, "Wi-Fi", "on", true)));
        // The switch overloads show the switch and its checked flag, and leave the "on" value from
        // the earlier call in the hidden text view.
        assertEquals("--d-S- media_back|Mic|on|true", state(plain.init("Mic", true)));
        assertEquals("I-d-S- media_stop|Rec|on|false", state(plain.init(R.drawable.media_stop, "Rec", false)));
    }

    /** Shown parts (icon, top and bottom divider, value, switch, arrow), icon, title, value, switch state. */
    private static String state(CommonItemView view) {
        // The order of these ids matches the letters in "IDdTSA", so each visible part prints its
        // own letter at its own index.
        int[] ids = {R.id.left_icon, R.id.divider_top, R.id.divider_bottom, R.id.right_text_txv, R.id.right_switch, R.id.right_icon_imv};
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            shown.append(view.findViewById(ids[i]).getVisibility() == CommonItemView.VISIBLE ? "IDdTSA".charAt(i) : '-');
        }
        // The left icon's resource id comes from Robolectric's drawable shadow and is printed by
        // its resource entry name.
        int icon = shadowOf(((ImageView) view.findViewById(R.id.left_icon)).getDrawable()).getCreatedFromResId();
        return shown + " " + view.getResources().getResourceEntryName(icon)
                + "|" + ((TextView) view.findViewById(R.id.title_content_txv)).getText()
                + "|" + ((TextView) view.findViewById(R.id.right_text_txv)).getText()
                + "|" + ((Switch) view.findViewById(R.id.right_switch)).isChecked();
    }
}
