/*
 * Describes what start() asks the stream for. Each constructor sets only one of the preview or
 * video parameters, so the other stays null. MediaStreamPlayer.start() checks the preview
 * parameters first and falls back to the video parameters' DeviceFile size for its panorama test;
 * if neither is set, it takes the flat render path.
 */
package com.pelnotix.libmediacomponent.engine.streaming;

import com.pelnotix.libmediacomponent.engine.streaming.type.PreviewStreamParam;
import com.pelnotix.libmediacomponent.engine.streaming.type.VideoStreamParam;

/** 
* @ClassName StreamRequest
*/
public class StreamRequest {
	/**
	 * Read by start() before the stream starts; when true, no audio thread is created.
	 */
	private boolean disableAudio;
	private PreviewStreamParam previewStreamParam;
	private VideoStreamParam videotreamParam;
	
	public StreamRequest(PreviewStreamParam previewStreamParam, boolean disableAudio) {
		super();
		this.disableAudio = disableAudio;
		this.previewStreamParam = previewStreamParam;
	}
	
	public StreamRequest(VideoStreamParam videoStreamParam, boolean disableAudio){
		super();
		this.disableAudio = disableAudio;
		this.videotreamParam = videoStreamParam;
	}
	
	public boolean isDisableAudio() {
		return disableAudio;
	}
	
	public PreviewStreamParam getPreviewStreamParam() {
		return previewStreamParam;
	}

	public VideoStreamParam getVideotreamParam() {
		return videotreamParam;
	}

	
}
