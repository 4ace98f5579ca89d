package com.pelnotix.libmediacomponent.engine;

/**
 * Callback for frame loading state; MediaStreamPlayer passes it on to the H.264 decode thread.
 */
public interface ICameraObserver {
	public void notify(Object data);
}
