/*
 * Stand-in for the camera and its SDK, which are a device and a host program that this library
 * does not hold. The SDK hands MediaStreamPlayer an IStreamingControl, and through it an
 * IStreamProvider and an IPanoramaControl; this one class is all three, for the example and the
 * tests. It makes synthetic frames for the stream it is started with: H.264 (codec 41) or RGBA
 * (codec 149) video paced at the frame rate, and 16-bit mono PCM audio. A recorded file (a
 * VideoStreamParam) downloads at twice its playback speed from where it starts or seeks to, and
 * loads until a second ahead is cached; then it plays on a clock that pause, resume and seek move, and ends after its
 * duration; a live preview never ends. Render and panorama calls are only recorded in calls.
 */
package camerastandin;

import android.view.Surface;

import com.pelnotix.libmediacomponent.engine.streaming.EventListener;
import com.pelnotix.libmediacomponent.engine.streaming.GLPoint;
import com.pelnotix.libmediacomponent.engine.streaming.IPanoramaControl;
import com.pelnotix.libmediacomponent.engine.streaming.IStreamProvider;
import com.pelnotix.libmediacomponent.engine.streaming.IStreamingControl;
import com.pelnotix.libmediacomponent.engine.streaming.StreamRequest;
import com.pelnotix.libmediacomponent.engine.streaming.exception.TryAgainException;
import com.pelnotix.libmediacomponent.engine.streaming.render.CodecType;
import com.pelnotix.libmediacomponent.engine.streaming.type.DeviceFile;
import com.pelnotix.libmediacomponent.engine.streaming.type.FrameBuffer;
import com.pelnotix.libmediacomponent.engine.streaming.type.MAudioFormat;
import com.pelnotix.libmediacomponent.engine.streaming.type.MVideoFormat;
import com.pelnotix.libmediacomponent.engine.streaming.type.PlayState;
import com.pelnotix.libmediacomponent.engine.streaming.type.PreviewStreamParam;
import com.pelnotix.libmediacomponent.engine.streaming.type.VideoQuality;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandInCamera implements IStreamingControl, IStreamProvider, IPanoramaControl {
    private static final int CACHE_LOADING = 1;
    private static final int CACHE_LOADED = 2;
    private static final int AUDIO_RATE = 8000;
    private static final double AUDIO_FRAME_SECONDS = 0.02;
    private static final double CACHE_SPEED = 2.0;
    private static final double PREBUFFER_SECONDS = 1.0;

    /** Every render, quality and panorama call, as "name args". */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** What start() answers; anything but 0 refuses the stream. */
    public int startResult = 0;
    /** False keeps the video format back, as a camera that never reports one. */
    public boolean reportsFormat = true;

    private EventListener listener;
    private boolean open = false;
    private boolean paused = false;
    private boolean muted = false;
    private boolean ended = false;
    private boolean loading = false;
    private int codec;
    private int width;
    private int height;
    private double frameRate;
    private double duration;
    private double clockOffset;
    private long clockStartMs;
    private long cacheStartMs;
    private double cacheFrom;
    private int lastCachedSeconds = -1;
    private long videoFrame;
    private long audioFrame;

    @Override
    public synchronized int start(StreamRequest req) {
        if (startResult != 0) {
            return startResult;
        }
        PreviewStreamParam preview = req.getPreviewStreamParam();
        if (preview != null) {
            codec = preview.getCodec();
            width = preview.getWidth();
            height = preview.getHeight();
            frameRate = preview.getFrameRate();
            duration = 0;
        } else {
            DeviceFile file = req.getVideotreamParam().getDeviceFile();
            codec = CodecType.CODEC_H264;
            width = file.getFileWidth();
            height = file.getFileHeight();
            frameRate = file.getFrameRate();
            duration = file.getFileDuration() / 1000.0;
        }
        if (frameRate <= 0) {
            frameRate = 30;
        }
        open = true;
        paused = false;
        ended = false;
        videoFrame = 0;
        audioFrame = 0;
        loading = false;
        lastCachedSeconds = -1;
        setClock(0);
        cacheFrom = 0;
        cacheStartMs = clockStartMs;
        return 0;
    }

    @Override
    public synchronized int stop() {
        open = false;
        return 0;
    }

    @Override
    public synchronized boolean isOpenStream() {
        return open;
    }

    @Override
    public boolean enableRender(Surface surface) {
        calls.add("enableRender");
        return true;
    }

    @Override
    public boolean setViewPort(int width, int height) {
        calls.add("setViewPort " + width + "x" + height);
        return true;
    }

    @Override
    public boolean setVideoQuality(VideoQuality videoQuality) {
        calls.add("setVideoQuality " + videoQuality);
        return true;
    }

    @Override
    public IStreamProvider disableRender() {
        return this;
    }

    @Override
    public IPanoramaControl enableGLRender() {
        calls.add("enableGLRender");
        return this;
    }

    @Override
    public IPanoramaControl getPanoramaControl() {
        return this;
    }

    @Override
    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /** Starts the playback of a recorded file: it loads until its first frame is out. */
    @Override
    public synchronized int play() {
        if (!open) {
            return -1;
        }
        if (duration > 0) {
            startLoading();
        }
        return 0;
    }

    @Override
    public synchronized int pause() {
        if (!open || paused) {
            return -1;
        }
        clockOffset = clock();
        paused = true;
        return 0;
    }

    @Override
    public synchronized int resume() {
        if (!open || !paused) {
            return -1;
        }
        paused = false;
        setClock(clockOffset);
        return 0;
    }

    @Override
    public synchronized double getDuration() {
        return duration;
    }

    /** Moves a recorded file's clock to pts seconds; a place outside the file is refused. */
    @Override
    public synchronized int seek(double pts) {
        if (!open || pts < 0 || pts > duration) {
            return -1;
        }
        setClock(pts);
        videoFrame = (long) Math.ceil(pts * frameRate);
        audioFrame = (long) Math.ceil(pts / AUDIO_FRAME_SECONDS);
        cacheFrom = pts;
        cacheStartMs = clockStartMs;
        startLoading();
        return 0;
    }

    @Override
    public synchronized int mute(boolean mute) {
        muted = mute;
        return 0;
    }

    @Override
    public synchronized boolean isMute() {
        return muted;
    }

    @Override
    public boolean containsVideoStream() {
        return true;
    }

    @Override
    public boolean containsAudioStream() {
        return true;
    }

    @Override
    public synchronized MVideoFormat getVideoFormat() {
        if (!open || !reportsFormat) {
            return null;
        }
        return new MVideoFormat(codec, codec == CodecType.CODEC_H264 ? "video/avc" : null, width, height,
                (int) (duration * 1000 * 1000), width * height * 4, null, null);
    }

    @Override
    public MAudioFormat getAudioFormat() {
        return new MAudioFormat(0, AUDIO_RATE, 1, 16);
    }

    /**
     * Fills the frame that is due: an H.264 NAL unit, or width x height RGBA pixels of one colour
     * that changes from frame to frame. False once the stream is stopped or the file has ended.
     */
    @Override
    public boolean getNextVideoFrame(FrameBuffer frameBuffer) throws TryAgainException {
        double pts;
        boolean end = false;
        boolean loaded = false;
        synchronized (this) {
            if (!open || ended) {
                return false;
            }
            if (loading && cached() >= Math.min(duration, clockOffset + PREBUFFER_SECONDS)) {
                loading = false;
                loaded = true;
                setClock(clockOffset);
            }
            pts = videoFrame / frameRate;
            if (duration > 0 && pts >= duration) {
                ended = end = true;
            } else if (due(pts)) {
                videoFrame++;
            } else {
                pts = -1;
            }
        }
        if (end) {
            if (listener != null) {
                listener.onPlaybackStateChanged(PlayState.END);
            }
            return false;
        }
        report(loaded, pts);
        if (pts < 0) {
            waitForNextFrame();
        }
        byte[] data = frameBuffer.getBuffer();
        int size;
        if (codec == CodecType.CODEC_RGBA_8888) {
            size = width * height * 4;
            byte shade = (byte) (videoFrame * 8);
            for (int i = 0; i < size; i += 4) {
                data[i] = shade;
                data[i + 1] = (byte) 0x80;
                data[i + 2] = (byte) ~shade;
                data[i + 3] = (byte) 0xFF;
            }
        } else {
            byte[] nal = {0, 0, 0, 1, 0x65, (byte) videoFrame, (byte) (videoFrame >> 8)};
            size = nal.length;
            System.arraycopy(nal, 0, data, 0, size);
        }
        frameBuffer.setFrameSize(size);
        frameBuffer.setPresentationTime(pts);
        return true;
    }

    /** 20 ms of a 440 Hz tone, silent while muted. */
    @Override
    public boolean getNextAudioFrame(FrameBuffer frameBuffer) throws TryAgainException {
        double pts;
        synchronized (this) {
            if (!open || ended) {
                return false;
            }
            pts = audioFrame * AUDIO_FRAME_SECONDS;
            if (due(pts)) {
                audioFrame++;
            } else {
                pts = -1;
            }
        }
        if (pts < 0) {
            waitForNextFrame();
        }
        int samples = (int) (AUDIO_RATE * AUDIO_FRAME_SECONDS);
        byte[] data = frameBuffer.getBuffer();
        for (int i = 0; i < samples; i++) {
            double t = pts + (double) i / AUDIO_RATE;
            short value = muted ? 0 : (short) (Math.sin(2 * Math.PI * 440 * t) * 8000);
            data[2 * i] = (byte) value;
            data[2 * i + 1] = (byte) (value >> 8);
        }
        frameBuffer.setFrameSize(samples * 2);
        frameBuffer.setPresentationTime(pts);
        return true;
    }

    @Override
    public boolean changePanoramaType(int panoramaType) {
        calls.add("changePanoramaType " + panoramaType);
        return true;
    }

    @Override
    public boolean init(int panoramaType) {
        calls.add("init " + panoramaType);
        return true;
    }

    @Override
    public boolean release() {
        calls.add("release");
        return true;
    }

    @Override
    public boolean setSurface(int surfaceId, Surface surface) {
        calls.add("setSurface " + surfaceId);
        return true;
    }

    @Override
    public boolean removeSurface(int surfaceId) {
        calls.add("removeSurface " + surfaceId);
        return true;
    }

    @Override
    public boolean glTransformLocate(float zoom) {
        calls.add("glTransformLocate " + zoom);
        return true;
    }

    @Override
    public boolean glTransformLocate(int rotation, float speedX, float speedY, float speedZ, long timestamp) {
        calls.add("glTransformLocate " + rotation + " " + speedX + " " + speedY + " " + speedZ);
        return true;
    }

    @Override
    public boolean rotate(GLPoint start, GLPoint end) {
        calls.add("rotate " + start.x + "," + start.y + " " + end.x + "," + end.y);
        return true;
    }

    private void setClock(double seconds) {
        clockOffset = seconds;
        clockStartMs = System.currentTimeMillis();
    }

    /** The play position in seconds; it stands still while paused or loading. */
    private double clock() {
        if (paused || loading) {
            return clockOffset;
        }
        return clockOffset + (System.currentTimeMillis() - clockStartMs) / 1000.0;
    }

    /** A frame is due once the clock, running, has reached it. */
    private boolean due(double pts) {
        return !paused && !loading && pts <= clock();
    }

    private double cached() {
        return Math.min(duration, cacheFrom + (System.currentTimeMillis() - cacheStartMs) / 1000.0 * CACHE_SPEED);
    }

    private void startLoading() {
        loading = true;
        if (listener != null) {
            listener.onLoadingChanged(CACHE_LOADING);
        }
    }

    /**
     * Tells the listener of a recorded file that loading ended, how much is cached (percent of the
     * file, seconds) when that passes a whole second, and the position of a frame (pts >= 0).
     */
    private void report(boolean loaded, double pts) {
        if (duration <= 0 || listener == null) {
            return;
        }
        int cachedSeconds;
        synchronized (this) {
            cachedSeconds = (int) cached();
            if (cachedSeconds == lastCachedSeconds) {
                cachedSeconds = -1;
            } else {
                lastCachedSeconds = cachedSeconds;
            }
        }
        if (cachedSeconds >= 0) {
            listener.onBufferingProgressChanged((int) (cachedSeconds * 100 / duration), cachedSeconds);
        }
        if (loaded) {
            listener.onLoadingChanged(CACHE_LOADED);
        }
        if (pts >= 0) {
            listener.onPlayProgressChanged(pts);
        }
    }

    /** Keeps a polling decode loop from spinning while no frame is due. */
    private static void waitForNextFrame() throws TryAgainException {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        throw new TryAgainException();
    }
}
