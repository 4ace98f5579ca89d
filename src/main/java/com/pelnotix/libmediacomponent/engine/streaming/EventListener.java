/*
 * Playback event callbacks for buffering, progress, loading, errors and play state.
 * MediaStreamPlayer passes a listener straight to IStreamingControl.setEventListener.
 */
package com.pelnotix.libmediacomponent.engine.streaming;

import com.pelnotix.libmediacomponent.engine.streaming.type.PlayState;

/** 
 * 事件监听器
 * 相关通知
* @ClassName EventListener
*/
public interface EventListener {
	void onBufferingProgressChanged(int bufferedPercent, int bufferedSeconds);
	void onPlayProgressChanged(double currentTime);
	void onLoadingChanged(int loading);
	void onPlaybackError(String errMsg);
	void onPlaybackStateChanged(PlayState state);
}
