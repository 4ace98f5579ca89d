/*
 * Int constants that name three preview render targets, numbered from zero.
 */
package com.pelnotix.libmediacomponent.components.media.type;

public class PreviewRenderType {
    public final static int SDK_RENDER = 0;

    public final static int APP_RENDER = 1;

    public final static int EXTERNAL_RENDER = 2;
}
