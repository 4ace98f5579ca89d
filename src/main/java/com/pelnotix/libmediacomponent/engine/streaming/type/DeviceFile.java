/*
 * Holds the metadata for one file listed on a device. Several constructors fill different subsets
 * of the fields, and any field a constructor does not take stays at its Java default of null, 0 or
 * false. Only the favourite flag can change after construction. Identity for equals and hashCode
 * is the handle alone, so two instances with the same handle are equal even if every other field
 * differs.
 */
package com.pelnotix.libmediacomponent.engine.streaming.type;

public class DeviceFile {
    private int fileHandle; // notice: id
    private String filePath;
    private String fileName;
    private String guid;
    private String fileDate;
    private String fileTime;
    private int fileType;
    private long fileSize;
    private double frameRate;
    private int fileWidth;
    private int fileHeight;
    private int fileMotion;
    private boolean fileFavorite;
    private int fileProtection;
    private int fileDuration;
    private boolean containsAudio;
    private int thumbSize;

    /**
     * A handle-only instance, with every other field at its default. This is enough for lookups by
     * equals, since only the handle is compared.
     */
    public DeviceFile(int handle) {
        fileHandle = handle;
    }

    public DeviceFile(int handle, int type, String path, String name, long size) {
        fileHandle = handle;
        fileType = type;
        filePath = path;
        fileName = name;
        fileSize = size;
    }

    /**
     * Leaves filePath null, unlike the five-argument form.
     */
    public DeviceFile(int handle, int type, String name, long size) {
        fileHandle = handle;
        fileType = type;
        fileName = name;
        fileSize = size;
    }

    public DeviceFile(int handle, int type, String path, String name, long size, String date) {
        fileHandle = handle;
        fileType = type;
        filePath = path;
        fileName = name;
        fileSize = size;
        fileDate = date;
    }

    public DeviceFile(int handle, int type, String path, String name, long size, String date, double frameRate, int width, int height) {
        fileHandle = handle;
        fileType = type;
        filePath = path;
        fileName = name;
        fileSize = size;
        fileDate = date;
        this.frameRate = frameRate;
        fileWidth = width;
        fileHeight = height;
    }

    /**
     * The only constructor that sets fileProtection.
     */
    public DeviceFile(int handle, int type, String path, String name, long size, String date, double frameRate, int width, int height, int protect, int duration) {
        fileHandle = handle;
        fileType = type;
        filePath = path;
        fileName = name;
        fileSize = size;
        fileDate = date;
        this.frameRate = frameRate;
        fileWidth = width;
        fileHeight = height;
        fileProtection = protect;
        fileDuration = duration;
    }

    /**
     * The only constructor that sets guid, fileTime, motion, favourite, the audio flag and the
     * thumbnail size. It does not take a protection value, so fileProtection stays 0.
     */
    public DeviceFile(int handle, int type, String path, String name, String guid, long size, String date, String time, double frameRate, int width, int height, int motion, boolean favorite, int duration, boolean containsAudio, int thumbSize) {
        fileHandle = handle;
        fileType = type;
        filePath = path;
        fileName = name;
        this.guid = guid;
        fileSize = size;
        fileDate = date;
        fileTime = time;
        this.frameRate = frameRate;
        fileWidth = width;
        fileHeight = height;
        fileMotion = motion;
        fileFavorite = favorite;
        fileDuration = duration;
        this.containsAudio = containsAudio;
        this.thumbSize = thumbSize;
    }

    public int getFileProtection() {
        return fileProtection;
    }

    public int getFileHandle() {
        return fileHandle;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileDate() {
        return fileDate;
    }

    public String getFileTime() {
        return fileTime;
    }

    public int getFileType() {
        return fileType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public double getFrameRate() {
        return frameRate;
    }

    public int getFileWidth() {
        return fileWidth;
    }

    public int getFileHeight() {
        return fileHeight;
    }

    public int getFileMotion() {
        return fileMotion;
    }

    public boolean getFileFavorite() {
        return fileFavorite;
    }

    /**
     * The one mutable field. Changing it leaves equals and hashCode unaffected, so an instance
     * keeps its place in a set or map.
     */
    public void setFileFavorite(boolean favorite) {
        fileFavorite = favorite;
    }

    public int getFileDuration() {
        return fileDuration;
    }

    public boolean containsAudio() {
        return containsAudio;
    }

    public String getGuid() {
        return guid;
    }

    public int getThumbSize() {
        return thumbSize;
    }

    @Override
    public boolean equals(Object o) {
        // An exact class match is required, so a subclass instance never equals a DeviceFile with
        // the same handle.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (this == o) {
            return true;
        }
        DeviceFile d = (DeviceFile) o;
        return d.getFileHandle() == getFileHandle();
    }

    @Override
    public int hashCode() {
        // Integer's hash is the value itself, so this returns fileHandle, which is consistent with
        // equals.
        return Integer.valueOf(fileHandle).hashCode();
    }

    @Override
    public String toString() {
        // Prints only some of the fields: guid, time, motion, favourite, protection, duration, the
        // audio flag and the thumbnail size are left out.
        StringBuilder sb = new StringBuilder();
        sb.append("fileHandle: " + fileHandle);
        sb.append(", filePath: " + filePath);
        sb.append(", fileName: " + fileName);
        sb.append(", fileDate: " + fileDate);
        sb.append(", fileType: " + fileType);
        sb.append(", fileSize: " + fileSize);
        sb.append(", fileWidth: " + fileWidth);
        sb.append(", fileHeight: " + fileHeight);
        sb.append(", frameRate: " + frameRate);
        return sb.toString();
    }
}
