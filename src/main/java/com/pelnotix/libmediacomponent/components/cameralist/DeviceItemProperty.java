/*
 * Mutable holder of fifteen independent int values, each with its own getter and setter pair and
 * no logic shared between them. Every value starts at -1, so a getter called before its setter
 * returns -1. Setters store their argument as given with no range check, and no call order between
 * the pairs is required.
 */
package com.pelnotix.libmediacomponent.components.cameralist;

public class DeviceItemProperty {
    /**
     * The first seven fields, like the eight below, are initialised inline to -1 rather than to
     * Java's default of 0.
     */
    private int device_online_icon=-1;
    private int device_offline_icon=-1;
    private int message_icon=-1;
    private int file_icon=-1;
    private int share_icon=-1;
    private int delete_icon=-1;
    private int setting_icon=-1;

    /**
     * The second group of eight fields follows the same pattern, so a caller reading any of them
     * cannot tell an explicit set of -1 from a field that was never set.
     */
    private int control_icon_size=-1;
    private int title_size=-1;
    private int title_color=-1;
    private int circular_color=-1;
    private int play_icon=-1;
    private int preview_time_size=-1;
    private int preview_time_color=-1;
    private int  defaule_preview_icon=-1;

    public int getDevice_online_icon() {
        return device_online_icon;
    }

    /**
     * Replaces the stored value outright: a second call discards the first, and passing -1 returns
     * the field to its initial state.
     */
    public void setDevice_online_icon(int device_online_icon) {
        this.device_online_icon = device_online_icon;
    }

    public int getDevice_offline_icon() {
        return device_offline_icon;
    }

    public void setDevice_offline_icon(int device_offline_icon) {
        this.device_offline_icon = device_offline_icon;
    }

    public int getMessage_icon() {
        return message_icon;
    }

    public void setMessage_icon(int message_icon) {
        this.message_icon = message_icon;
    }

    public int getFile_icon() {
        return file_icon;
    }

    public void setFile_icon(int file_icon) {
        this.file_icon = file_icon;
    }

    public int getShare_icon() {
        return share_icon;
    }

    public void setShare_icon(int share_icon) {
        this.share_icon = share_icon;
    }

    public int getDelete_icon() {
        return delete_icon;
    }

    public void setDelete_icon(int delete_icon) {
        this.delete_icon = delete_icon;
    }

    public int getSetting_icon() {
        return setting_icon;
    }

    public void setSetting_icon(int setting_icon) {
        this.setting_icon = setting_icon;
    }

    public int getControl_icon_size() {
        return control_icon_size;
    }

    /**
     * Stores the value as given; nothing in this class relates it to any of the other fields.
     */
    public void setControl_icon_size(int control_icon_size) {
        this.control_icon_size = control_icon_size;
    }

    public int getTitle_size() {
        return title_size;
    }

    public void setTitle_size(int title_size) {
        this.title_size = title_size;
    }

    public int getTitle_color() {
        return title_color;
    }

    public void setTitle_color(int title_color) {
        this.title_color = title_color;
    }

    public int getCircular_color() {
        return circular_color;
    }

    public void setCircular_color(int circular_color) {
        this.circular_color = circular_color;
    }

    public int getPlay_icon() {
        return play_icon;
    }

    public void setPlay_icon(int play_icon) {
        this.play_icon = play_icon;
    }

    public int getPreview_time_size() {
        return preview_time_size;
    }

    /**
     * Like every setter here, this accepts zero or negative values without complaint.
     */
    public void setPreview_time_size(int preview_time_size) {
        this.preview_time_size = preview_time_size;
    }

    public int getPreview_time_color() {
        return preview_time_color;
    }

    public void setPreview_time_color(int preview_time_color) {
        this.preview_time_color = preview_time_color;
    }

    /**
     * Returns -1 until setDefaule_preview_icon is called.
     */
    public int getDefaule_preview_icon() {
        return defaule_preview_icon;
    }

    public void setDefaule_preview_icon(int defaule_preview_icon) {
        this.defaule_preview_icon = defaule_preview_icon;
    }
}
