/*
 * Receives the stream's video format once start() reads a nonzero frame size.
 */
package com.pelnotix.libmediacomponent.engine.listener;

import com.pelnotix.libmediacomponent.engine.streaming.type.MVideoFormat;

/** 
 * @ClassName 码流变化监听
 */
public interface StreamFormatListener {
	public void onFormatChanged(MVideoFormat videoFormat);
}
