/*
 * Frame source returned by disableRender when the app decodes the stream itself. MediaStreamPlayer
 * polls getVideoFormat until width and height are positive, and uses containsAudioStream to decide
 * on an audio thread. It then hands the provider to the decode and audio threads, whose frame
 * getters may throw TryAgainException.
 */
package com.pelnotix.libmediacomponent.engine.streaming;

import com.pelnotix.libmediacomponent.engine.streaming.exception.TryAgainException;
import com.pelnotix.libmediacomponent.engine.streaming.type.FrameBuffer;
import com.pelnotix.libmediacomponent.engine.streaming.type.MAudioFormat;
import com.pelnotix.libmediacomponent.engine.streaming.type.MVideoFormat;

/** 
* @ClassName IStreamProvider
*/
public interface IStreamProvider {
	boolean containsVideoStream();
	boolean containsAudioStream();
	
	MVideoFormat getVideoFormat();
	MAudioFormat getAudioFormat();

	boolean getNextVideoFrame(FrameBuffer frameBuffer) throws TryAgainException;
	boolean getNextAudioFrame(FrameBuffer frameBuffer) throws TryAgainException;	
}
