/*
 * A settings screen container: it collects row style values from XML attributes or setters into
 * one SettingItemProperty, and shows groups of items in a ListView through a SettingAdapter that
 * loadView builds. Style setters and listener setters work both before and after loadView. Values
 * are kept in fields, and if an adapter already exists it is updated too: listeners are handed to
 * it, and style changes are followed by notifyDataSetChanged. initView must inflate the layout
 * before listView is looked up, and loadView uses that listView.
 */
package com.pelnotix.libmediacomponent.components.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.icatchtek.baseutil.log.AppLog;
import com.pelnotix.libmediacomponent.R;

import java.util.List;

/**
 * Holds one SettingItemProperty for its whole life, and every adapter made by loadView gets that
 * same object, so style set earlier carries over to later adapters.
 */
public class CommonItemLayout extends LinearLayout {
    private static final String TAG = "CommonItemLayout";
    private Context context;
    private ListView listView;
    private AttributeSet attrs;

    private int itemIconRes = -1;

    private int layoutId = R.layout.common_setting_layout;

    private SettingAdapter settingAdapter;


    private CommonItemView.OnItemClickListener itemClickListener;
    private CommonItemView.OnArrowClickListener arrowClickListener;
    private CommonItemView.OnSwitchChangedListener switchChangedListener;

    private SettingItemProperty settingItemProperty;

    public CommonItemLayout(Context context) {
        this(context, null);
    }


    public CommonItemLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Created before initView because the style setters called there write into it; with a
        // null field the first setter would fail.
        settingItemProperty = new SettingItemProperty();
        initView(context, attrs);
    }


    private void initView(Context context, @Nullable AttributeSet attrs) {
        this.context = context;
        this.attrs = attrs;

        // Missing attributes come back as the -1 defaults below and are passed on to the setters
        // unchanged. Sizes and paddings are read as plain integers, not as dimensions, so they
        // reach SettingItemProperty without any unit conversion.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonItemLayout);

        //ItemLayout
        int itemPaddingTopBottom = typedArray.getInt(R.styleable.CommonItemLayout_item_padding_top_bottom, -1);
        int itemPaddingLeftRight = typedArray.getInt(R.styleable.CommonItemLayout_item_padding_left_right, -1);
        int iconPadding = typedArray.getInt(R.styleable.CommonItemLayout_icon_padding, -1);
        int iconSize = typedArray.getInt(R.styleable.CommonItemLayout_icon_size, -1);
        int dividerColor = typedArray.getResourceId(R.styleable.CommonItemLayout_divider_color, -1);
        int dividerHigiht = typedArray.getInt(R.styleable.CommonItemLayout_divider_higiht, -1);
        int titleSize = typedArray.getInt(R.styleable.CommonItemLayout_title_size, -1);
        int titleColor = typedArray.getResourceId(R.styleable.CommonItemLayout_title_color, -1);
        int rightTextSize = typedArray.getInt(R.styleable.CommonItemLayout_right_text_size, -1);
        int rightTextColor = typedArray.getResourceId(R.styleable.CommonItemLayout_right_text_color, -1);
        int rightSwitchColor = typedArray.getResourceId(R.styleable.CommonItemLayout_right_switch_color, -1);

        AppLog.d(TAG, " titleColorResId:" + titleColor);

        // settingAdapter is still null here, so these calls only store values and notify nothing.
        setItemPaddingTopBottom(itemPaddingTopBottom);
        setItemPaddingLeftRight(itemPaddingLeftRight);
        setIconPadding(iconPadding);
        setIconSize(iconSize);
        setDividerColor(dividerColor);
        setDividerHigiht(dividerHigiht);
        setTitleSize(titleSize);
        setTitleColor(titleColor);
        setRightTextSize(rightTextSize);
        setRightTextColor(rightTextColor);
        setRightSwitchColor(rightSwitchColor);

        // Recycled once every attribute has been read; the TypedArray must not be used afterwards.
        typedArray.recycle();

        // Inflates with this view as the parent, attaching the children to it, so findViewById
        // below can find the list.
        LayoutInflater.from(context).inflate(layoutId, this);

        listView = findViewById(R.id.setting_listView);
    }

    /**
     * Each style setter follows the same pattern: it stores the value into the shared property
     * object, then notifies the current adapter, if any, of the change.
     */
    public void setItemPaddingTopBottom(int itemPaddingTopBottom) {
        settingItemProperty.setItemPaddingTopBottom(itemPaddingTopBottom);
        if (settingAdapter != null) {
            settingAdapter.notifyDataSetChanged();
        }
    }

    public void setItemPaddingLeftRight(int itemPaddingLeftRight) {
        settingItemProperty.setItemPaddingLeftRight(itemPaddingLeftRight);
        if (settingAdapter != null) {
            settingAdapter.notifyDataSetChanged();
        }
    }

    public void setIconPadding(int iconPadding) {
        settingItemProperty.setIconPadding(iconPadding);
        if (settingAdapter != null) {
            settingAdapter.notifyDataSetChanged();
        }
    }

    public void setIconSize(int iconSize) {
        settingItemProperty.setIconSize(iconSize);
        if (settingAdapter != null) {
            settingAdapter.notifyDataSetChanged();
        }
    }

    public void setDividerColor(int dividerColor) {
        settingItemProperty.setDividerColor(dividerColor);
        if (settingAdapter != null) {
            settingAdapter.notifyDataSetChanged();
        }
    }

    public void setDividerHigiht(int dividerHigiht) {
        settingItemProperty.setDividerHigiht(dividerHigiht);
        if (settingAdapter != null) {
            settingAdapter.notifyDataSetChanged();
        }
    }

    public void setTitleSize(int titleSize) {
        settingItemProperty.setTitleSize(titleSize);
        if (settingAdapter != null) {
            settingAdapter.notifyDataSetChanged();
        }
    }

    public void setTitleColor(int titleColor) {
        settingItemProperty.setTitleColor(titleColor);
        if (settingAdapter != null) {
            settingAdapter.notifyDataSetChanged();
        }
    }

    public void setRightTextSize(int rightTextSize) {
        settingItemProperty.setRightTextSize(rightTextSize);
        if (settingAdapter != null) {
            settingAdapter.notifyDataSetChanged();
        }
    }

    public void setRightTextColor(int rightTextColor) {
        settingItemProperty.setRightTextColor(rightTextColor);
        if (settingAdapter != null) {
            settingAdapter.notifyDataSetChanged();
        }
    }

    public void setRightSwitchColor(int rightSwitchColor) {
        settingItemProperty.setRightSwitchColor(rightSwitchColor);
        if (settingAdapter != null) {
            settingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a fresh adapter on every call and replaces any earlier one on the ListView. Listeners
     * stored before this call are copied onto the new adapter, so listener setters may come before
     * or after loadView. Null listeners are skipped here.
     */
    public void loadView(List<SettingGroup> groupList) {
        settingAdapter = new SettingAdapter(context, groupList, settingItemProperty);
        if (itemClickListener != null) {
            settingAdapter.setOnItemClickListener(itemClickListener);
        }
        if (arrowClickListener != null) {
            settingAdapter.setOnArrowClickListener(arrowClickListener);
        }
        if (switchChangedListener != null) {
            settingAdapter.setOnSwitchChangedListener(switchChangedListener);
        }

        listView.setAdapter(settingAdapter);
    }

    /**
     * Stores the listener for future adapters and, if loadView has already run, hands it to the
     * current adapter as well. The check is on the adapter, not the listener, so a null listener
     * is forwarded to an existing adapter.
     */
    public void setOnItemClickListener(CommonItemView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        if (settingAdapter != null) {
            settingAdapter.setOnItemClickListener(itemClickListener);
        }
    }

    public void setOnArrowClickListener(CommonItemView.OnArrowClickListener listener) {
        this.arrowClickListener = listener;
        if (settingAdapter != null) {
            settingAdapter.setOnArrowClickListener(arrowClickListener);
        }
    }

    public void setOnSwitchChangedListener(CommonItemView.OnSwitchChangedListener listener) {
        this.switchChangedListener = listener;
        if (settingAdapter != null) {
            settingAdapter.setOnSwitchChangedListener(switchChangedListener);
        }
    }

    /**
     * Does nothing before loadView has created an adapter.
     */
    public void refresh() {
        if (settingAdapter != null) {
            settingAdapter.notifyDataSetChanged();
        }
    }
}
