package com.pelnotix.libmediacomponent.components.filelist;

import com.pelnotix.libmediacomponent.engine.streaming.type.DeviceFile;

/**
 * One row of a file list: the device file plus its thumbnail, its time, what triggered it, the
 * check mark of edit mode and the state of a running download.
 */
public class FileItemInfo extends DeviceFile {
    private String thumbPath;
    private long time;
    private int triggerType;
    /**
     * A new row is not downloading and has 0 bytes received.
     */
    private boolean downloading = false;
    /**
     * Bytes received so far, measured against the file size; 1024 of 1536 is two thirds.
     */
    private long downloadedSize = 0;
    /**
     * Read and written directly by MultiPbRecyclerViewAdapter.
     */
    public boolean itemChecked = false;

    /**
     * @param time        file time in milliseconds, as DateConverter shows it
     * @param triggerType 0 motion (PIR), 1 ring, other values a recording, negative for none
     */
    public FileItemInfo(int handle, int type, String path, String name, long size, int width, int height,
                        int duration, String thumbPath, long time, int triggerType) {
        // DeviceFile fields this constructor does not take are passed as null and 0.
        super(handle, type, path, name, size, null, 0, width, height, 0, duration);
        this.thumbPath = thumbPath;
        this.time = time;
        this.triggerType = triggerType;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public long getTime() {
        return time;
    }

    public int getTriggerType() {
        return triggerType;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public boolean isItemChecked() {
        return itemChecked;
    }

    /**
     * Same state as the public itemChecked; the setter and direct writes are interchangeable.
     */
    public void setItemChecked(boolean itemChecked) {
        this.itemChecked = itemChecked;
    }
}
