/*
 * Integer codes for the SurfaceView and TextureView surface kinds.
 */
package com.pelnotix.libmediacomponent.engine.streaming.type;

public class SurfaceType {
    public static final int SURFACE_TYPE_SURFACE_VIEW = 1;
    public static final int SURFACE_TYPE_TEXTURE_VIEW = 2;
}
