/*
 * A render surface with an id and a viewport rectangle inside it.
 */
package com.pelnotix.libmediacomponent.engine.streaming;

import android.view.Surface;

/** 
 * 表示一个平面，用于渲染
* @ClassName ISurfaceContext
*/
public interface ISurfaceContext {	
	Surface getSurface();
	int getSurfaceID();
	boolean setViewPort(int x, int y, int width, int height);
}
