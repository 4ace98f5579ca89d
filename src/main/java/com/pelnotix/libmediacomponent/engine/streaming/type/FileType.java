/*
 * Bit flags for file kinds, one bit each so they can be OR-ed into a mask. FILE_TYPE_ALL sets all
 * five bits, 0x1F.
 */
package com.pelnotix.libmediacomponent.engine.streaming.type;

public class FileType {
    public static final int FILE_TYPE_IMAGE = 0x01;
    public static final int FILE_TYPE_VIDEO = 0x02;
    public static final int FILE_TYPE_AUDIO = 0x04;
    public static final int FILE_TYPE_TEXT = 0x08;
    public static final int FILE_TYPE_EMERGENCY_VIDEO = 0x10;
    public static final int FILE_TYPE_ALL = FILE_TYPE_IMAGE | FILE_TYPE_VIDEO | FILE_TYPE_AUDIO | FILE_TYPE_TEXT | FILE_TYPE_EMERGENCY_VIDEO;
}
