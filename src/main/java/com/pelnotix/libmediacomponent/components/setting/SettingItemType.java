/*
 * Selects which CommonItemView layout SettingAdapter binds for an item.
 */
package com.pelnotix.libmediacomponent.components.setting;

public enum SettingItemType {
	SETTING_TYPE_SWITCH,// 带开关
	SETTING_TYPE_ARROW, // 带箭头
	SETTING_TYPE_BASE // 基本类型
}
