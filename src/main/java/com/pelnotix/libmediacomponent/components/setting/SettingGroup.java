/*
 * Holds one named group of settings as a flat sequence for the adapter: position 0 yields the
 * group name, later positions the added items in the order added.
 */
package com.pelnotix.libmediacomponent.components.setting;

import java.util.ArrayList;
import java.util.List;

public class SettingGroup {
    private String groupName;// 分组名称
    private List<SettingItem> mCategoryItem = new ArrayList<>();

    public SettingGroup(String mCategroyName) {
        this.groupName = mCategroyName;
    }

    public SettingGroup() {
        this.groupName = "";
    }

    public String getGroupName() {
        return groupName;
    }

    public void addItem(SettingItem pItemName) {
        mCategoryItem.add(pItemName);
    }

    // Position 0 is the group header, the items follow
    public Object getItem(int pPosition) {
        if (pPosition == 0) {
            return groupName;
        }
        // Positions past the last item make List.get throw.
        return mCategoryItem.get(pPosition - 1);
    }

    /**
     * Counts the header too, so an empty group still takes one row.
     */
    public int getItemCount() {
        return mCategoryItem.size() + 1;
    }
}
