package com.pelnotix.libmediacomponent.engine;

/**
 * Callback for frame loading state; MediaStreamPlayer passes it on to the H.264 and RGBA decode
 * threads, which tell it false at the first frame, and tells it false itself once an SDK-rendered
 * stream has started.
 */
public interface ICameraObserver {
	public void notify(Object data);
}
