/*
 * Controls one device stream: start with a StreamRequest, then either render it in the SDK
 * (enableRender, or enableGLRender for panoramas) or take frames through disableRender.
 * MediaStreamPlayer treats a return of 0 from start and play as success.
 */
package com.pelnotix.libmediacomponent.engine.streaming;

import android.view.Surface;

import com.pelnotix.libmediacomponent.engine.streaming.type.VideoQuality;

/**
 * 
* @ClassName IStreamingControl
*/
public interface IStreamingControl {
	int start(StreamRequest req);
	int stop();
	boolean isOpenStream();
	
	boolean enableRender(Surface surface);
	boolean setViewPort(int width, int height);
	boolean setVideoQuality(VideoQuality videoQuality);
	
	IStreamProvider disableRender();
	
	IPanoramaControl enableGLRender();
	IPanoramaControl getPanoramaControl();
	
	//以下为VOD功能
	void setEventListener(EventListener listener);
	int play();
	int pause();
	int resume();
	double getDuration();
	int seek(double pts);
	int mute(boolean mute);
	boolean isMute();
}
