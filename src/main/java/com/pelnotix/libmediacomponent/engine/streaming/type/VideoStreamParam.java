/*
 * Pairs a device file with a remote flag. Both fields are set once in the constructor and are only
 * read after that.
 */
package com.pelnotix.libmediacomponent.engine.streaming.type;

public class VideoStreamParam {
    private DeviceFile deviceFile;
    private boolean remote = false;

    public VideoStreamParam(DeviceFile deviceFile, boolean remote) {
        this.deviceFile = deviceFile;
        this.remote = remote;
    }

    public boolean isRemote() {
        return remote;
    }

    public DeviceFile getDeviceFile() {
        return deviceFile;
    }
}
