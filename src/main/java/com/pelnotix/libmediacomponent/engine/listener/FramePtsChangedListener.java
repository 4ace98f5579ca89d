/*
 * Receives the presentation time of each decoded frame from the decode threads.
 */
package com.pelnotix.libmediacomponent.engine.listener;

/** 
 * @ClassName pts变化监听接口
 */
public interface FramePtsChangedListener {
	public void onFramePtsChanged(double pts);
}
