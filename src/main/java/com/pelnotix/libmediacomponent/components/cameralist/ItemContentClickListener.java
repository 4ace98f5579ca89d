/*
 * Callback contract of seven methods, each receiving the DeviceItem the event concerns; an
 * implementer must supply all seven, even for events it ignores.
 */
package com.pelnotix.libmediacomponent.components.cameralist;

public interface ItemContentClickListener {
    void onPreviewClick(DeviceItem deviceItem);
    void onDeleteClick(DeviceItem deviceItem);
    void onMediaClick(DeviceItem deviceItem);
    void onShareClick(DeviceItem deviceItem);
    void onMessageClick(DeviceItem deviceItem);
    void onSettingClick(DeviceItem deviceItem);
    void onWifiSetingClick(DeviceItem deviceItem);
}
