/*
 * Carries the data for one setting row: icon and title resources, a text value or switch state,
 * divider flags, optional value styling, and a type that SettingAdapter uses to choose how to bind
 * the row. The constructor used fixes the type: those taking a String value and showArrow make an
 * ARROW or BASE item, those taking checked make a SWITCH item. itemIcon, valueBackgroudId and
 * valueColorId default to -1, and the adapter applies them only when greater than zero.
 */
package com.pelnotix.libmediacomponent.components.setting;

public class SettingItem {
    /**
     * groupId and groupName are only stored here; the adapter takes header text from SettingGroup.
     */
    private int groupId;
    private String groupName = null;
    private int itemIcon = -1;
    /**
     * The adapter passes this straight to Context.getString, so it must name a string resource.
     */
    private int titleResId = -1;
    private String value = null;
    private boolean showDividerTop;
    private boolean showDividerBottom;
    private boolean checked = false;
    private boolean showArrow;
    /**
     * At -1 the adapter uses a transparent background with zero padding; at -1 valueColorId it
     * uses secondary_text.
     */
    private int valueBackgroudId = -1;
    private int valueColorId = -1;

    private SettingItemType settingItemType;

    public SettingItem(int groupId, String groupName, int itemIcon, int titleResId, String value, boolean showDividerTop, boolean showDividerBottom, boolean showArrow) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.itemIcon = itemIcon;
        this.titleResId = titleResId;
        this.value = value;
        this.showDividerTop = showDividerTop;
        this.showDividerBottom = showDividerBottom;
        this.showArrow = showArrow;
        // The type is derived once here; a later setShowArrow leaves it unchanged, so call
        // setSettingItemType as well to change the row's layout.
        this.settingItemType = showArrow ? SettingItemType.SETTING_TYPE_ARROW : SettingItemType.SETTING_TYPE_BASE;
    }

    /**
     * Same as above without group data, so groupId stays 0 and groupName null.
     */
    public SettingItem(int itemIcon, int titleResId, String value, boolean showDividerTop, boolean showDividerBottom, boolean showArrow) {
        this.itemIcon = itemIcon;
        this.titleResId = titleResId;
        this.value = value;
        this.showDividerTop = showDividerTop;
        this.showDividerBottom = showDividerBottom;
        this.showArrow = showArrow;
        this.settingItemType = showArrow ? SettingItemType.SETTING_TYPE_ARROW : SettingItemType.SETTING_TYPE_BASE;
    }

    /**
     * Switch item: value stays null and showArrow false, and the adapter reads checked instead.
     */
    public SettingItem(int groupId, String groupName, int itemIcon, int titleResId, boolean showDividerTop, boolean showDividerBottom, boolean checked) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.itemIcon = itemIcon;
        this.titleResId = titleResId;
        this.showDividerTop = showDividerTop;
        this.showDividerBottom = showDividerBottom;
        this.checked = checked;
        this.settingItemType = SettingItemType.SETTING_TYPE_SWITCH;
    }

    public SettingItem(int itemIcon, int titleResId, boolean showDividerTop, boolean showDividerBottom, boolean checked) {
        this.itemIcon = itemIcon;
        this.titleResId = titleResId;
        this.showDividerTop = showDividerTop;
        this.showDividerBottom = showDividerBottom;
        this.checked = checked;
        this.settingItemType = SettingItemType.SETTING_TYPE_SWITCH;
    }

    public void setValueBackgroudId(int valueBackgroudId) {
        this.valueBackgroudId = valueBackgroudId;
    }

    public int getValueBackgroudId() {
        return valueBackgroudId;
    }

    public void setValueColorId(int valueColorId) {
        this.valueColorId = valueColorId;
    }

    public int getValueColorId() {
        return valueColorId;
    }

    public SettingItemType getSettingItemType() {
        return settingItemType;
    }

    /**
     * Changing the type changes which fields the adapter reads; SWITCH makes it use checked rather
     * than value and showArrow.
     */
    public void setSettingItemType(SettingItemType settingItemType) {
        this.settingItemType = settingItemType;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getItemIcon() {
        return itemIcon;
    }

    public void setItemIcon(int itemIcon) {
        this.itemIcon = itemIcon;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isShowDividerTop() {
        return showDividerTop;
    }

    public void setShowDividerTop(boolean showDividerTop) {
        this.showDividerTop = showDividerTop;
    }

    public boolean isShowDividerBottom() {
        return showDividerBottom;
    }

    public void setShowDividerBottom(boolean showDividerBottom) {
        this.showDividerBottom = showDividerBottom;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Updates only this object; the row shows the new state when the adapter binds it again, e.g.
     * after notifyDataSetChanged.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

}
