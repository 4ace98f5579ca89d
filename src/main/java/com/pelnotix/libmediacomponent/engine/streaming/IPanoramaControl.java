/*
 * Controls panorama GL rendering. MediaStreamPlayer gets it from enableGLRender when the frame is
 * at least twice as wide as tall. It binds surface id 1, feeds gyroscope readings through
 * glTransformLocate, and removes surface 1 and releases it on stop.
 */
package com.pelnotix.libmediacomponent.engine.streaming;

import android.view.Surface;

/**
 * 全景镜头相关控制
 */
public interface IPanoramaControl {	
	boolean changePanoramaType(int panoramaType);
	boolean init(int panoramaType);
	boolean release();
	boolean setSurface(int surfaceId, Surface surface);
	boolean removeSurface(int surfaceId);
	boolean glTransformLocate(float zoom);
	boolean glTransformLocate(int rotation, float speedX, float speedY, float speedZ, long timestamp);
	boolean rotate(GLPoint start, GLPoint end);
	boolean setViewPort(int width, int height);
}
