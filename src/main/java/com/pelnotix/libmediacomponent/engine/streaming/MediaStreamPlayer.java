/*
 * Plays a camera stream from an IStreamingControl onto a view. start() takes one of two paths.
 * With SDK rendering, the stream draws to the view itself, through a panorama GL control steered
 * by the gyroscope when frames are at least twice as wide as tall. Otherwise it takes an
 * IStreamProvider, polls for the video format and builds an H.264 MediaCodec if needed, and play()
 * starts the decode and audio threads. stop() joins those threads before stopping the stream. The
 * view, render mode, request and audio session id are read only by start(), so set them first.
 */
package com.pelnotix.libmediacomponent.engine.streaming;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.pelnotix.libmediacomponent.engine.CameraPreferences;
import com.pelnotix.libmediacomponent.engine.ICameraObserver;
import com.pelnotix.libmediacomponent.engine.listener.FramePtsChangedListener;
import com.pelnotix.libmediacomponent.engine.listener.StreamFormatListener;
import com.pelnotix.libmediacomponent.engine.streaming.exception.PreviewingByOthersException;
import com.pelnotix.libmediacomponent.engine.streaming.render.AudioPlayThread;
import com.pelnotix.libmediacomponent.engine.streaming.render.CodecType;
import com.pelnotix.libmediacomponent.engine.streaming.render.H264DecodeThread;
import com.pelnotix.libmediacomponent.engine.streaming.render.RgbaDecoderThread;
import com.pelnotix.libmediacomponent.engine.streaming.type.DeviceFile;
import com.pelnotix.libmediacomponent.engine.streaming.type.MAudioFormat;
import com.pelnotix.libmediacomponent.engine.streaming.type.MVideoFormat;
import com.pelnotix.libmediacomponent.engine.streaming.type.PreviewStreamParam;
import com.pelnotix.libmediacomponent.engine.streaming.type.StreamType;
import com.pelnotix.libmediacomponent.engine.streaming.type.VideoQuality;
import com.pelnotix.libmediacomponent.utils.log.MediaLog;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Implements SensorEventListener so it can register itself for gyroscope readings that steer the
 * panorama view.
 */
public class MediaStreamPlayer implements SensorEventListener {

	private final String TAG = "CameraStreaming";

	private IStreamingControl stream;
	private MediaCodec decoder;
	/**
	 * Set true by a successful start on either path and false by stop. start() returns true at
	 * once while it is set, and stop() returns at once while it is not.
	 */
	private boolean isStreaming = false;
	private boolean freezeDecoder = false;
	/**
	 * Copied from the request in start(); when true, play() starts no audio thread even if the
	 * stream has audio.
	 */
	private boolean disableAudio;
	private H264DecodeThread videoRunnable;
	private RgbaDecoderThread rgbaRunnable;
	/**
	 * Shared by the H.264 and RGBA runnables; play() creates at most one of them, so stop() joins
	 * whichever one is running.
	 */
	private Thread videoThread;
	private AudioPlayThread audioRunnable;
	private Thread audioThread;
	
	private MVideoFormat videoFormat;
	private MAudioFormat audioFormat;
	
	private ICameraObserver frameLoadingObserver = null;
	private FramePtsChangedListener framePtsChangedListener;
	
	private Context context;

	private boolean displayPaused = false;
	private String uid;
	/**
	 * Stays -1 when no audio format is saved for this uid; the value is passed unchanged to
	 * AudioPlayThread.
	 */
	private int audioBufferSize = -1;
	
	/**
	 * Set only on the app-render path by disableRender(); play() and all threads read frames
	 * through it.
	 */
	private IStreamProvider streamProvider = null;
	/**
	 * Chosen by setSurfaceView. It decides the path in start(), whether setViewPort forwards to
	 * the stream, and whether stop() has threads to join.
	 */
	private boolean sdkRender = false;
	
	private int previewCodec;
	private View surfaceView;
	/**
	 * The SurfaceTexture last wrapped and its Surface, so getSurface() reuses one Surface per
	 * texture instead of making a new one on each call.
	 */
	private SurfaceTexture wrappedTexture;
	private Surface textureSurface;

	private int streamType = StreamType.VIDEO_STREAM;
	/**
	 * 码流格式监听器
	 */
	private StreamFormatListener streamFormatListener;

	/**
	 * When null, start() fills it with getDefaultRequest() and keeps it, so later starts reuse
	 * that default.
	 */
	private StreamRequest request;
	/**
	 * Non-null only while a panorama SDK render is set up; setViewPort and gyroscope rotation go
	 * through it instead of the stream.
	 */
	private IPanoramaControl iPanoramaControl = null;

	public void setStreamFormatListener(StreamFormatListener streamFormatListener) {
		this.streamFormatListener = streamFormatListener;
	}

	/**
	 * The audio buffer size is worked out once here from preferences saved for uid, since
	 * initAudiobufferSize is called nowhere else.
	 */
	public MediaStreamPlayer(Context context, IStreamingControl stream, String uid) {
		this.context = context;
		this.stream = stream;
		this.uid = uid;
		initAudiobufferSize();
	}

	/**
	 * If createDecoderByType throws IOException, the stack trace is printed and decoder keeps its
	 * previous value.
	 */
	public void createDecoder(String lMime) {
		try {
			decoder = MediaCodec.createDecoderByType(lMime);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void releaseDecoder() {
		// Nulling the field makes repeated calls harmless and lets initVideoDecoder's failure path
		// call this as well.
		if (null != decoder) {
			decoder.release();
			decoder = null;
		}
	}	
	
	public IPanoramaControl getPanoramaControl(){
		return iPanoramaControl;
	}	
	/**
	 * Maps the saved format to AudioTrack constants. For example, 2 channels at 16 bits and 8000
	 * Hz give getMinBufferSize(8000, CHANNEL_IN_STEREO, ENCODING_PCM_16BIT); any other channel
	 * count maps to mono, and any other sample width to 8-bit.
	 */
	private void initAudiobufferSize() {
		int nChannels = 16;
		MAudioFormat audioFormat = CameraPreferences.getAudioFormatFromPreferences(context, uid);
		if (audioFormat != null) {
			if (audioFormat.getNChannels() == 2)
				nChannels = AudioFormat.CHANNEL_IN_STEREO;
			else
				nChannels = AudioFormat.CHANNEL_OUT_MONO;

			int bitSample = AudioFormat.ENCODING_PCM_16BIT;
			if (audioFormat.getSampleBits() == 16)
				bitSample = AudioFormat.ENCODING_PCM_16BIT;
			else
				bitSample = AudioFormat.ENCODING_PCM_8BIT;

			this.audioBufferSize = AudioTrack.getMinBufferSize(audioFormat.getFrequency(), nChannels, bitSample);
		} else {
			this.audioBufferSize = -1;
		}
	}

	/**
	 * For a TextureView, its SurfaceTexture is wrapped in one Surface, released when the texture
	 * changes. It returns null before the texture is available or for other view types.
	 */
	public Surface getSurface() {
		if (surfaceView == null)
			return null;
		else if (surfaceView instanceof TextureView) {
			SurfaceTexture surfaceTexture = ((TextureView) surfaceView).getSurfaceTexture();
			// An identity check: when the TextureView gets a new texture or loses it, the old
			// Surface is released before wrapping the new one. This way only one wrapper is alive
			// at a time.
			if (surfaceTexture != wrappedTexture) {
				if (textureSurface != null)
					textureSurface.release();
				textureSurface = surfaceTexture == null ? null : new Surface(surfaceTexture);
				wrappedTexture = surfaceTexture;
			}
			return textureSurface;
		} else if (surfaceView instanceof SurfaceView) {
			// A SurfaceView's holder already owns its Surface, so it is returned without wrapping.
			return ((SurfaceView) surfaceView).getHolder().getSurface();
		} else {
			return null;
		}
	}

	/**
	 * This only stores the view and render mode; nothing changes until the next start().
	 */
	public void setSurfaceView(View surfaceView, boolean enableSdkRender) {
		MediaLog.d(TAG, "setSurface surface:");
		this.surfaceView = surfaceView;
		this.sdkRender = enableSdkRender;
	}

	/**
	 * Forwarded only to a running H.264 thread; an RGBA thread gets the observer only when play()
	 * creates it.
	 */
	public void setFrameLoadingObserver(ICameraObserver observer) {
		Log.d(TAG, "setFrameLoadingObserver  observer: " + observer);
		frameLoadingObserver = observer;
		if (videoRunnable != null) {
			videoRunnable.setLoadingObserver(frameLoadingObserver);
		}
	}
	/**
	 * Read only in play(), so a listener set while streaming does not reach the running threads.
	 */
	public void setFramePtsChangedListener(FramePtsChangedListener framePtsChangedListener) {
		this.framePtsChangedListener = framePtsChangedListener;
	}
	/**
	 * The last viewport size. start() applies it to the SDK render when both values are nonzero,
	 * and play() passes it to a new RGBA thread; it is 0 until setViewPort is called.
	 */
	private int viewWidth, viewHeigth;	
	/**
	 * Only width and height are used; x and y are ignored. With SDK rendering the size goes to the
	 * panorama control if present, else to the stream. A running RGBA thread always gets it too,
	 * and the values are cached for the next start(). It always returns true.
	 */
	public boolean setViewPort(int x, int y, int width, int height) {
		viewWidth = width;
		viewHeigth = height;
		MediaLog.d(TAG, "setViewPort width=" + width + " height=" + height);
		
		if (sdkRender){
			if(this.iPanoramaControl != null){
				iPanoramaControl.setViewPort(width, height);
			}else if (stream != null) {
				stream.setViewPort(width, height);
			}
		}
		if (rgbaRunnable != null) {
			rgbaRunnable.setViewParam(width, height);
		}
		
		return true;
	}

	/**
	 * Used only when start() reaches play(), which passes it to AudioPlayThread; it defaults to
	 * -1.
	 */
	public void setAudioSessionId(int mAudioSessionId) {
		this.audioSessionId = mAudioSessionId;
	}

	private int audioSessionId = -1;

	public void setStreamType(int lStreamType) {
		this.streamType = lStreamType;
	}
	
	/**
	 * Takes effect at the next start(); the request stays set across stop() and start().
	 */
	public void setStreamRequest(StreamRequest req){
		this.request = req;
	}
	public StreamRequest getStreamRequest(){
		return request;
	}
	/**
	 * Returns false when there is no surface or stream, when stream.start fails, when no video
	 * format arrives in time, or when the H.264 decoder cannot be built. In the last two cases the
	 * stream is stopped again.
	 */
	public synchronized boolean start() throws PreviewingByOthersException {
		int ret = -1;
		Surface surface = getSurface();
		if (surface == null) {
			MediaLog.d(TAG, "surface is not set");
			return false;
		}
		if (stream == null)
			return false;

		// A second call while streaming returns true without touching the stream or the request.
		if (isStreaming) {
			MediaLog.d(TAG, "pv streaming already started");
			return true;
		}
		if(request == null){
			request = getDefaultRequest();
		}		
		if (sdkRender) {
			MediaLog.d(TAG, "enableRender surface:" + surface);
			int w = 0, h = 0;
			// Preview parameters win over video parameters. If neither is set, w and h stay 0,
			// isPanorama returns false, and the flat render is used.
			if(request.getPreviewStreamParam() != null){
				w = request.getPreviewStreamParam().getWidth();
				h = request.getPreviewStreamParam().getHeight();
			}else if (request.getVideotreamParam() != null){				
				DeviceFile file = request.getVideotreamParam().getDeviceFile();
				w = file.getFileWidth();
				h = file.getFileHeight();
			}
			
			boolean isPanorama = isPanorama(w, h);
			if(isPanorama){
				// Panorama path: surface id 1 bound here is the same id removed in stop() and in
				// the failure branch below.
				this.iPanoramaControl = stream.enableGLRender();
				iPanoramaControl.init(1);
				iPanoramaControl.setSurface(1, surface);
				// The cached viewport is applied only if setViewPort ran earlier with a nonzero
				// size; otherwise a later setViewPort call sets it.
				if(viewWidth != 0 && viewHeigth != 0){
					iPanoramaControl.setViewPort(viewWidth, viewHeigth);
				}
				registerGyroscopeSensor();				
			}else{
				stream.enableRender(surface);
				if(viewWidth != 0 && viewHeigth != 0){
					stream.setViewPort(viewWidth, viewHeigth);
				}
			}
			MediaLog.d(TAG, "setViewPort w:"+w + " h:"+h);
			
		} else {
			// App-render path: the stream hands back a provider and this class decodes the frames
			// itself.
			streamProvider = stream.disableRender();
		}
		int mediaCodec = -1;
		disableAudio = request.isDisableAudio();
		ret = stream.start(request);	
		MediaLog.d(TAG, "sdk start stream ret =" + ret);

		// Only the panorama setup is undone here, with its surface removed, the control released
		// and the gyroscope listener dropped, so a retry can set it up again.
		if (ret != 0) {
			if (iPanoramaControl != null) {
				iPanoramaControl.removeSurface(1);
				iPanoramaControl.release();
				iPanoramaControl = null;
				removeGyroscopeListener();
			}
			return false;
		}
		
		// The SDK renders by itself, so no decoder or threads are created; nothing is left loading.
		if(this.sdkRender){
			if (frameLoadingObserver != null) {
				frameLoadingObserver.notify(false);
			}
			isStreaming = true;
			return true;
		}

		Log.d(TAG, "sdk start stream OK");
		
		int frmW = 0;
		int frmH = 0;
		int times = 0;
		
		// wait up to about 6 seconds for the stream to report its video format
		while ((frmW <= 0 || frmH <= 0) && times <= 30) {
			videoFormat = streamProvider.getVideoFormat();
			if (videoFormat != null) {
				frmW = videoFormat.getVideoW();
				frmH = videoFormat.getVideoH();
			}
			MediaLog.d(TAG, "getVideoFormat frmW=" + frmW + " frmH=" + frmH);
			// The loop runs while times <= 30, so there are up to 31 polls, each followed by a 200
			// ms sleep (31 × 200 ms ≈ 6.2 s). Even a format found on the first poll costs one
			// sleep.
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				break;
			}
			times++;
		}
		
		// Only H.264 gets a MediaCodec here. RGBA is decoded by RgbaDecoderThread.
		if (frmW > 0 && frmH > 0){
			if(streamFormatListener != null){
				// The listener hears the format before any decoder is built, and hears it even if
				// building the decoder then fails.
				streamFormatListener.onFormatChanged(videoFormat);
			}
			mediaCodec = videoFormat.getCodec();
			// Other codecs go straight to play(), where RGBA gets its own thread and any other
			// codec gets no video thread.
			if(mediaCodec == CodecType.CODEC_H264){
				ret = initVideoDecoder(videoFormat);
				if (ret != 0) {
					// play() has not run, so no threads exist and isStreaming stays false; only
					// the stream needs stopping.
					stream.stop();
					Log.e(TAG, "init decoder err");
					return false;
				}
			}
		}else{
			stream.stop();
			MediaLog.e(TAG, "get video format err: frmW<0 or frmH < 0");
			return false;
		}
		
		// Reaching here means both sizes came from a non-null videoFormat, so play() gets past its
		// null check; its result is not checked.
		play(audioSessionId);
		return true;
	}

	private StreamRequest getDefaultRequest() {
		// The default is an H.264 preview, 1080x720 at 300000 and 30, with audio enabled.
		PreviewStreamParam param = new PreviewStreamParam(CodecType.CODEC_H264, 1080, 720, 300000, 30 );
		StreamRequest request = new StreamRequest(param, false);
		return request;
	}

	/**
	 * A frame is panoramic when width >= 2 × height. For example, 1920x960 gives 1920 >= 1920 and
	 * counts, while 1920x1080 does not. A zero side always returns false. The long parameters keep
	 * height * 2 from overflowing for int sizes.
	 */
	public boolean isPanorama(long width, long height){
		if(width ==0 || height ==0){
			return false;
		}
		
		if(width >= height * 2){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Starts stream playback, then the decode thread for the codec and the audio thread. A nonzero
	 * stream.play() result is only logged, and the threads are started anyway.
	 */
	private int play(int audioSessionId) {
		if (null == videoFormat) {
			return -1;
		}
		boolean enableAudio = streamProvider.containsAudioStream();
		previewCodec = videoFormat.getCodec();
		MediaLog.i(TAG, "start startDecoderThread previewCodec=" + previewCodec 
				+ " enableAudio=" + enableAudio);
		
		int ret = stream.play();
		if (ret != 0) {
			MediaLog.e(TAG, "stream.play() ret = " + ret);
		}	
		
		switch (previewCodec) {
		case CodecType.CODEC_H264:
			MediaLog.d(TAG, "create av thread to pcik & render");
			// The H.264 thread gets the decoder built by initVideoDecoder, which was configured
			// with the view's surface as output.
			videoRunnable = new H264DecodeThread(streamProvider);
			videoRunnable.setDecoder(decoder);
			
			MediaLog.d(TAG, "videoRunnable.setLoadingObserver frameLoadingObserver = " + frameLoadingObserver);
			videoRunnable.setLoadingObserver(frameLoadingObserver);
			
			MediaLog.d(TAG, "setframePtsChangedListener =" + framePtsChangedListener);
			videoRunnable.setframePtsChangedListener(framePtsChangedListener);
			videoThread = new Thread(videoRunnable);
			videoThread.start();			
			break;
		case CodecType.CODEC_RGBA_8888:
			// The RGBA thread draws to the view itself and gets the cached viewport, which is 0x0
			// if setViewPort was never called.
			rgbaRunnable = new RgbaDecoderThread(streamProvider, surfaceView, viewWidth, viewHeigth);
			rgbaRunnable.setLoadingObserver(frameLoadingObserver);
			rgbaRunnable.setframePtsChangedListener(framePtsChangedListener);
			videoThread = new Thread(rgbaRunnable);
			videoThread.start();
			break;
		default:
			break;
		}
		// Audio needs both the request to allow it and the provider to contain an audio stream.
		if (!disableAudio && enableAudio) {
			audioRunnable = new AudioPlayThread(context, streamProvider, audioSessionId, audioBufferSize);
			audioThread = new Thread(audioRunnable);
			audioThread.start();
		}
		// Set even when the codec matched no case and no video thread runs.
		isStreaming = true;
		MediaLog.d(TAG, "in start stream, OK, so getStream: " + isStreaming);
		return 0;
	}

	/**
	 * Each decode thread is signalled and joined before stream.stop(), so no thread pulls frames
	 * from a stopped stream; its runnable is then dropped, and a paused display or frozen decoder
	 * no longer counts, so the next start starts the stream.
	 */
	public synchronized boolean stop() {
		long time = System.currentTimeMillis();
		long lastTime = System.currentTimeMillis();
		MediaLog.d(TAG, "start stopStreaming isStreaming = " + isStreaming);
		if (!isStreaming) {
			MediaLog.d(TAG, "streaming already stopped");
			return true;
		}
		// With SDK rendering no threads were created, so only the stream and panorama control are
		// torn down below.
		if (!sdkRender) {
			if (videoRunnable != null) {
				videoRunnable.stop();
				try {
					// join() has no timeout, so stop() blocks until the thread's run loop returns.
					videoThread.join();
				} catch (Exception e) {
					MediaLog.e(TAG, "video thread pausePreview err: " + e.getMessage());
				}
				videoRunnable = null;
			}
			if (rgbaRunnable != null) {
				rgbaRunnable.stop();
				try {
					videoThread.join();
				} catch (Exception e) {
					MediaLog.e(TAG, "video MJPG thread pausePreview err: " + e.getMessage());
				}
				rgbaRunnable = null;
			}
			if (audioRunnable != null) {
				audioRunnable.stop();
				try {
					audioThread.join();
				} catch (Exception e) {
					MediaLog.e(TAG, "audio thread pausePreview err: " + e.getMessage());
				}
				audioRunnable = null;
			}

		}
		time = System.currentTimeMillis();
		MediaLog.d(TAG, "stopStreaming and decoder is ok! time :" + (time - lastTime));
		lastTime = time;
		if (stream != null) {
			stream.stop();
		}
		// Panorama teardown comes after stream.stop(), using the same surface id 1 that start()
		// bound.
		if(sdkRender && (this.iPanoramaControl != null)){
			iPanoramaControl.removeSurface(1);
			iPanoramaControl.release();
			iPanoramaControl = null;
			removeGyroscopeListener();
		}
		this.isStreaming = false;
		this.displayPaused = false;
		this.freezeDecoder = false;
		MediaLog.d(TAG, "end stopStreaming time:" + (System.currentTimeMillis() - lastTime));
		return true;
	}

	public boolean isStreaming() {
		MediaLog.d(TAG, "get getStream: " + isStreaming);
		return isStreaming;
	}

	public double getDuration() {
		return stream.getDuration();
	}

	/**
	 * Only the stream is paused; the decode and audio threads are not signalled here.
	 */
	public int pause() {
		return stream.pause();
	}

	public int resume() {
		return stream.resume();
	}

	public int seek(double pts) {
		return stream.seek(pts);
	}

	/**
	 * Forwarded only to the H.264 thread; an RGBA thread is not told. stop() resets the stored
	 * flag to false.
	 */
	public void setDisplayPaused(boolean dispalyPaused) {
		MediaLog.d(TAG, "set display pause displayPaused is " + dispalyPaused);
		this.displayPaused = dispalyPaused;
		if (videoRunnable != null) {
			videoRunnable.setDisplayPaused(this.displayPaused);
		}
	}

	/**
	 * Returns true even when there is no H.264 thread; the surface is then dropped, not stored.
	 */
	public boolean setMediaCodecOutputSurface(Surface mSurface) {
		if (videoRunnable == null)
			return true;
		videoRunnable.setMediacodeSurface(mSurface);
		return true;
	}

	/**
	 * Unfreezing builds a new decoder from the saved videoFormat before handing it to the thread;
	 * if that fails, it stays frozen and returns -1. Freezing only signals the thread. A repeated
	 * call with the same state does nothing.
	 */
	public int freezeDecoder(boolean freeze) {
		MediaLog.d(TAG, "start freezeDecoder freeze=" + freeze);
		// With no H.264 thread, as with RGBA or SDK render, freezing is a no-op that returns 0.
		if (videoRunnable == null)
			return 0;
		if (freezeDecoder == freeze) {
			MediaLog.d(TAG, "freeze is alreay the state: " + freeze);
			return 0;
		}
		freezeDecoder = freeze;
		MediaLog.d(TAG, "resume decoder.... freeze=" + freeze);
		if (freezeDecoder == false) {
			// Builds a fresh decoder into the decoder field from the videoFormat saved by start(),
			// configured with the current view surface.
			if (initVideoDecoder(videoFormat) != 0) {
				freezeDecoder = true;
				return -1;
			}
			videoRunnable.setDecoder(decoder);
			videoRunnable.freezeDecoder(freezeDecoder);
		} else {
			videoRunnable.freezeDecoder(freezeDecoder);
		}
		return 0;
	}

	public int mute(boolean lMute) {
		return stream.mute(lMute);
	}
	public boolean isMute(){
		return stream.isMute();
	}
	
	private int initVideoDecoder(MVideoFormat videoFormat) {
		MediaLog.d(TAG, "initVideoDecoder  videoFormat:" + videoFormat);
		long lastTime = System.currentTimeMillis();
		// Csd_0 and Csd_1 are used as the H.264 SPS and PPS, passed on as csd-0 and csd-1.
		String type = videoFormat.getMineType();
		int w = videoFormat.getVideoW();
		int h = videoFormat.getVideoH();
		byte[] sps = videoFormat.getCsd_0();
		byte[] pps = videoFormat.getCsd_1();
		int durationUs = videoFormat.getDurationUs();
		int maxInputSize = videoFormat.getMaxInputSize();
		int ret = initVideoDecoder(type, w, h, sps, pps, durationUs, maxInputSize);
		MediaLog.d(TAG, "initVideoDecoder test01 time=" + (System.currentTimeMillis() - lastTime) + "ms");
		return ret;
	}

	private int initVideoDecoder(String type, int w, int h, byte[] sps, byte[] pps, int durationUs, int maxInputSize) {
		int res = -1;
		byte[] defsps = { 0, 0, 0, 1, 103, 100, 0, 40, -84, 52, -59, 1, -32, 17, 31, 120, 11, 80, 16, 16, 31, 0, 0, 3, 3, -23, 0, 0, -22, 96, -108 };
		byte[] defpps = { 0, 0, 0, 1, 104, -18, 60, -128 };
		android.media.MediaFormat format = android.media.MediaFormat.createVideoFormat(type, w, h);
		// When the format carries no SPS or PPS, the fixed defsps and defpps arrays are used in
		// their place.
		if (sps == null)
			sps = defsps;
		format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
		if (pps == null)
			pps = defpps;
		format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
		format.setInteger(android.media.MediaFormat.KEY_DURATION, durationUs);
		format.setInteger(android.media.MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);
		// A null surface is only logged; the decoder is then configured without an output surface.
		Surface surface = getSurface();
		if (surface == null) {
			MediaLog.d(TAG, " initVideoDecoder surface is null");
		}
		// Any failure in create or configure releases the codec and returns -1, which makes start()
		// stop the stream.
		try {
			// Any failure in creating or configuring the decoder releases it and returns -1;
			// start() then stops the stream and freezeDecoder stays frozen.
			decoder = MediaCodec.createDecoderByType(type);
			decoder.configure(format, surface, null, 0); // 0 for decode,
															// CONFIGURE_FLAG_ENCODE
															// for encode
			res = 0;
			MediaLog.d(TAG, "end initVideoDecoder");
		} catch (Exception e) {
			MediaLog.d(TAG, "init decoder Exception:" + e.getClass().getSimpleName());
			releaseDecoder();
			res = -1;
		}

		return res;
	}

	public boolean isFreezing() {
		MediaLog.d(TAG, "isFreezing =" + freezeDecoder);
		return freezeDecoder;
	}

	public boolean isDisplayPaused() {
		MediaLog.d(TAG, "displayPaused is =" + displayPaused);
		return displayPaused;
	}
	
	public boolean setVideoQuality(VideoQuality videoQuality){
		return stream.setVideoQuality(videoQuality);
	}

	/**
	 * Dropped silently when there is no stream.
	 */
	public void setEventListener(EventListener eventListener) {
		if(stream != null){
			stream.setEventListener(eventListener);
		}
	}
	
	
	/**
	 * 传感器监听
	 */
	private SensorManager sensorManager;
	private Sensor gyroscopeSensor;
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor == null){
			return; 
		}
		if(event.sensor.getType() == Sensor.TYPE_GYROSCOPE){
			float speedX = event.values[0];
			float speedY = event.values[1];
			float speedZ = event.values[2];
			// Gyroscope values are angular speeds in rad/s. A reading is ignored when both Y and Z
			// are under 0.05 in magnitude, whatever X is. For example, (0.3, 0.01, 0.02) is
			// dropped, while (0, 0.1, 0) rotates the view.
			if(Math.abs(speedY) < 0.05 && Math.abs(speedZ)<0.05)
				return;
			rotate(speedX, speedY, speedZ, event.timestamp);
		}
	}
	
	private void rotate(float speedX, float speedY, float speedZ, long timestamp) {
		// The context must be an Activity for this cast. The display rotation is read on each
		// event, so orientation changes apply at once.
		int rotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
		if(iPanoramaControl != null){
			iPanoramaControl.glTransformLocate(rotation, speedX, speedY, speedZ, timestamp);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	private void registerGyroscopeSensor() {
		MediaLog.d(TAG, "registerGyroscopeSensor");
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		// Registers this object at the game rate; removeGyroscopeListener unregisters it from
		// every sensor.
		sensorManager.registerListener(this, gyroscopeSensor, SensorManager.SENSOR_DELAY_GAME);
	}
	
	protected void removeGyroscopeListener() {
		if(sensorManager != null){
			sensorManager.unregisterListener(this);
		}
	}

}
