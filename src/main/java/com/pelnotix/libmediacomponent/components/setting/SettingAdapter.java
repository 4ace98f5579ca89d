/*
 * Flattens a list of SettingGroup objects into one ListView sequence in which each group
 * contributes a header row followed by one row per SettingItem. getCount, getItem and
 * getItemViewType walk the groups in order, subtracting each group's size to find the group and
 * the index inside it for a flat position. getView then inflates or reuses a header or item layout
 * and binds it. The optional listeners and SettingItemProperty are read each time an item row is
 * bound, so values set later reach only rows bound after that.
 */
package com.pelnotix.libmediacomponent.components.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.icatchtek.baseutil.log.AppLog;
import com.pelnotix.libmediacomponent.R;

import java.util.List;

public class SettingAdapter extends BaseAdapter {
    private static final String TAG = "SettingAdapter";
    /**
     * View type ids; getViewTypeCount returns TYPE_ITEM + 1, so the ids must stay 0 and 1 for
     * ListView to accept them as types.
     */
    private static final int TYPE_CATEGORY_ITEM = 0, TYPE_ITEM = 1;
    private Context context;
    private LayoutInflater mInflater;
    private List<SettingGroup> mListData;
    private int titleColorResId = -1;
    private CommonItemView.OnItemClickListener itemClickListener;
    private CommonItemView.OnArrowClickListener arrowClickListener;
    private CommonItemView.OnSwitchChangedListener switchChangedListener;
    /**
     * May be null; getView then applies no style overrides.
     */
    private SettingItemProperty settingItemProperty;

    public SettingAdapter(Context context, List<SettingGroup> pData, SettingItemProperty settingItemProperty) {
        mListData = pData;
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.settingItemProperty = settingItemProperty;
        AppLog.d(TAG," titleColorResId:"+(settingItemProperty != null ? settingItemProperty.getTitleColor() : -1));
    }

    @Override
    public int getCount() {
        // Sum of group sizes, each including its header row; e.g. groups holding 2 and 1 items
        // give 3 + 2 = 5 rows. A null list gives 0.
        int count = 0;
        if (null != mListData) {
            for (SettingGroup category : mListData) {
                count += category.getItemCount();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (null != mListData && position >= 0 && position <= getCount()) {
            // categroyFirstIndex is the flat position of the current group's header, and
            // subtracting it gives the index inside that group. With groups of sizes 3 and 2,
            // position 4 misses the first group (4 >= 3), then gives index 1 in the second, its
            // first SettingItem; position 3 gives the second group's name.
            int categroyFirstIndex = 0;
            for (SettingGroup category : mListData) {
                int size = category.getItemCount();
                int categoryIndex = position - categroyFirstIndex;
                if (categoryIndex < size) {
                    return category.getItem(categoryIndex);
                }
                categroyFirstIndex += size;
            }
            // Reached when the position lies beyond every group.
            return null;
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        if (null != mListData && position >= 0 && position <= getCount()) {
            // Same walk as getItem, but it only tests for index 0; groups already passed give
            // negative indices, which never match.
            int categroyFirstIndex = 0;
            for (SettingGroup category : mListData) {
                int size = category.getItemCount();
                int categoryIndex = position - categroyFirstIndex;
                // The first entry of each group is its header
                if (categoryIndex == 0) {
                    return TYPE_CATEGORY_ITEM;
                }
                categroyFirstIndex += size;
            }
            return TYPE_ITEM;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // One header type and one item type, so ListView only hands getView a convertView inflated
        // for the same type.
        return TYPE_ITEM + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_CATEGORY_ITEM:
                // A recycled header view already has the header layout, so only its text is set.
                if (null == convertView) {
                    convertView = mInflater.inflate(R.layout.listview_item_header, null);
                }
                TextView textView = convertView.findViewById(R.id.header);
                Object valueObj = getItem(position);
                // For a header position getItem returns the group name; if it is not a String the
                // recycled text is left as it was.
                if (valueObj != null && valueObj instanceof String) {
                    String itemValue = (String) valueObj;
                    textView.setText(itemValue);
                }
                break;
            case TYPE_ITEM:
                Object itemObj = getItem(position);
                SettingItem settingItem = null;
                // Stays null when the position maps to no SettingItem, and the row is then
                // returned without binding.
                if (itemObj instanceof SettingItem) {
                    settingItem = (SettingItem) itemObj;
                }
                ViewHolder viewHolder = null;
                // The ViewHolder keeps the CommonItemView in the row's tag so a recycled row skips
                // findViewById.
                if (null == convertView) {
                    convertView = mInflater.inflate(R.layout.setting_listview_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.commonItemView = convertView.findViewById(R.id.common_item_view);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                if (settingItem != null) {
                    SettingItemType settingItemType = settingItem.getSettingItemType();
                    int itemIcon = settingItem.getItemIcon();
                    int titleResId = settingItem.getTitleResId();
                    String value = settingItem.getValue();
                    boolean showDividerTop = settingItem.isShowDividerTop();
                    boolean showDividerBottom = settingItem.isShowDividerBottom();
                    boolean checked = settingItem.isChecked();
                    boolean showArrow = settingItem.isShowArrow();
                    int valueBackground = settingItem.getValueBackgroudId();
                    int valueColor = settingItem.getValueColorId();
                    // ARROW and BASE rows show a title, a right-hand value and optionally an
                    // arrow; the icon overload is used only for a positive icon id, and the item
                    // default is -1.
                    if (settingItemType == SettingItemType.SETTING_TYPE_ARROW || settingItemType == SettingItemType.SETTING_TYPE_BASE) {
                        if (itemIcon > 0) {
                            viewHolder.commonItemView.init(itemIcon, context.getString(titleResId), value, showArrow);
                        } else {
                            viewHolder.commonItemView.init(context.getString(titleResId), value, showArrow);
                        }
                        // Background, padding and colour are set in both branches because a
                        // recycled row would otherwise keep the previous item's values.
                        if (valueBackground > 0) {
                            viewHolder.commonItemView.setRightTextBackground(valueBackground);
                            viewHolder.commonItemView.setRightTextPadding(25, 2, 25, 2);
                        } else {
                            viewHolder.commonItemView.setRightTextBackground(R.color.transparent);
                            viewHolder.commonItemView.setRightTextPadding(0, 0, 0, 0);
                        }
                        if (valueColor > 0) {
                            viewHolder.commonItemView.setRightTextColor(valueColor);
                        } else {
                            viewHolder.commonItemView.setRightTextColor(R.color.secondary_text);
                        }

                    } else if (settingItemType == SettingItemType.SETTING_TYPE_SWITCH) {
                        // Switch rows show the checked state; the value, background and colour
                        // fields are not read here.
                        if (itemIcon > 0) {
                            viewHolder.commonItemView.init(itemIcon, context.getString(titleResId), checked);
                        } else {
                            viewHolder.commonItemView.init(context.getString(titleResId), checked);
                        }
                    }
                    viewHolder.commonItemView.showDivider(showDividerTop, showDividerBottom);
                    // Each listener is registered together with this row's SettingItem.
                    if (itemClickListener != null) {
                        viewHolder.commonItemView.setOnItemClickListener(itemClickListener, settingItem);
                    }
                    if (arrowClickListener != null) {
                        viewHolder.commonItemView.setOnArrowClickListener(arrowClickListener, settingItem);

                    }
                    if (switchChangedListener != null) {
                        viewHolder.commonItemView.setOnSwitchChangedListener(switchChangedListener, settingItem);
                    }

                    // A -1 field in SettingItemProperty means keep the view's default, so only
                    // fields the caller set are applied. These calls run after the per-item
                    // values, so a set right text colour is the last one applied, replacing
                    // valueColor or secondary_text on every item row.
                    if (settingItemProperty != null) {
                        if (settingItemProperty.getItemPaddingTopBottom() != -1)
                            viewHolder.commonItemView.setItemPaddingTopBottom(settingItemProperty.getItemPaddingTopBottom());

                        if (settingItemProperty.getItemPaddingLeftRight() != -1)
                            viewHolder.commonItemView.setItemPaddingLeftRight(settingItemProperty.getItemPaddingLeftRight());
                        if (settingItemProperty.getIconPadding() != -1)
                            viewHolder.commonItemView.setIconPadding(settingItemProperty.getIconPadding());
                        if (settingItemProperty.getIconSize() != -1)
                            viewHolder.commonItemView.setIconSize(settingItemProperty.getIconSize());
                        if (settingItemProperty.getDividerColor() != -1)
                            viewHolder.commonItemView.setDividerColor(settingItemProperty.getDividerColor());
                        if (settingItemProperty.getDividerHigiht() != -1)
                            viewHolder.commonItemView.setDividerHigiht(settingItemProperty.getDividerHigiht());
                        if (settingItemProperty.getTitleSize() != -1)
                            viewHolder.commonItemView.setTitleSize(settingItemProperty.getTitleSize());

                        if (settingItemProperty.getTitleColor() != -1){
                            viewHolder.commonItemView.setTitleColor(settingItemProperty.getTitleColor());
                        }

                        if (settingItemProperty.getRightTextSize() != -1)
                            viewHolder.commonItemView.setRightTextSize(settingItemProperty.getRightTextSize());
                        if (settingItemProperty.getRightTextColor() != -1) {
                            viewHolder.commonItemView.setRightTextColor(settingItemProperty.getRightTextColor());
                        }

                        if (settingItemProperty.getRightSwitchColor() != -1)
                            viewHolder.commonItemView.setRightSwitchColor(settingItemProperty.getRightSwitchColor());
                    }
                }
                break;
        }
        return convertView;
    }

    private class ViewHolder {
        CommonItemView commonItemView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because header rows report themselves disabled through isEnabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows can't be selected or clicked.
        return getItemViewType(position) != TYPE_CATEGORY_ITEM;
    }

    /**
     * Read in getView, so only rows bound after this call get the listener.
     */
    public void setOnItemClickListener(CommonItemView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnArrowClickListener(CommonItemView.OnArrowClickListener arrowClickListener) {
        this.arrowClickListener = arrowClickListener;
    }

    public void setOnSwitchChangedListener(CommonItemView.OnSwitchChangedListener switchChangedListener) {
        this.switchChangedListener = switchChangedListener;
    }

}
