/*
 * Integer constants for three layout choices, list, grid and quick list, numbered from zero.
 */
package com.pelnotix.libmediacomponent.components.filelist;

/**
 * 多文件回放界面中的布局类型
 */
public class PhotoWallLayoutType {
    public static final int PREVIEW_TYPE_LIST = 0;
    public static final int PREVIEW_TYPE_GRID = 1;
    public static final int PREVIEW_TYPE_QUICK_LIST = 2;
}
