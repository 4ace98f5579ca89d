/*
 * Holds optional style overrides that SettingAdapter applies to every item row. Each field starts
 * at -1, and the adapter calls the matching CommonItemView setter only for fields no longer -1.
 * One instance is shared by all rows, so a change reaches rows bound afterwards.
 */
package com.pelnotix.libmediacomponent.components.setting;

public class SettingItemProperty {
    /**
     * Sizes and paddings are handed to CommonItemView unchanged; their units are defined there.
     */
    private int itemPaddingTopBottom = -1;
    private int itemPaddingLeftRight = -1;
    private int iconPadding = -1;
    private int iconSize = -1;

    /**
     * Colour fields are also passed on as plain ints without conversion.
     */
    private int dividerColor = -1;
    private int dividerHigiht = -1;

    private int titleSize = -1;
    private int titleColor = -1;
    private int rightTextSize = -1;
    /**
     * Applied after each item's own value colour, so when set it is the colour the right-hand text
     * ends with.
     */
    private int rightTextColor = -1;
    private int rightSwitchColor = -1;

    public int getItemPaddingTopBottom() {
        return itemPaddingTopBottom;
    }

    public void setItemPaddingTopBottom(int itemPaddingTopBottom) {
        this.itemPaddingTopBottom = itemPaddingTopBottom;
    }

    public int getItemPaddingLeftRight() {
        return itemPaddingLeftRight;
    }

    public void setItemPaddingLeftRight(int itemPaddingLeftRight) {
        this.itemPaddingLeftRight = itemPaddingLeftRight;
    }

    public int getIconPadding() {
        return iconPadding;
    }

    public void setIconPadding(int iconPadding) {
        this.iconPadding = iconPadding;
    }

    public int getIconSize() {
        return iconSize;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public int getDividerHigiht() {
        return dividerHigiht;
    }

    public void setDividerHigiht(int dividerHigiht) {
        this.dividerHigiht = dividerHigiht;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getRightTextSize() {
        return rightTextSize;
    }

    public void setRightTextSize(int rightTextSize) {
        this.rightTextSize = rightTextSize;
    }

    public int getRightTextColor() {
        return rightTextColor;
    }

    public void setRightTextColor(int rightTextColor) {
        this.rightTextColor = rightTextColor;
    }

    public int getRightSwitchColor() {
        return rightSwitchColor;
    }

    public void setRightSwitchColor(int rightSwitchColor) {
        this.rightSwitchColor = rightSwitchColor;
    }
}
