/*
 * Exercises MediaStreamPlayer and its render threads against a StandInCamera under Robolectric. It
 * covers H.264 decoding onto a TextureView surface, RGBA frames drawn letterboxed onto a
 * SurfaceView canvas, audio through AudioTrack, and SDK rendering with gyroscope-driven panoramas.
 * Most tests set the surface, viewport, stream request and listeners before start(). They then
 * poll with await, which idles the main looper between checks so that callbacks posted there run
 * while decode threads work in the background. The shared pts list collects presentation times
 * from the frame listener, and rising values show frames advancing. BitmapSurfaceView gives the
 * RGBA path a real bitmap so the drawn pixels can be inspected.
 */
package com.pelnotix.libmediacomponent.engine.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.pelnotix.libmediacomponent.engine.streaming.render.AudioPlayThread;
import com.pelnotix.libmediacomponent.engine.streaming.render.H264DecodeThread;
import com.pelnotix.libmediacomponent.engine.streaming.render.RgbaDecoderThread;
import com.pelnotix.libmediacomponent.engine.streaming.type.MAudioFormat;
import com.pelnotix.libmediacomponent.engine.streaming.type.MVideoFormat;
import com.pelnotix.libmediacomponent.engine.streaming.type.PreviewStreamParam;

import camerastandin.StandInCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MediaStreamPlayerTest {
    /**
     * JUnit builds a new instance per test, so each test gets a fresh activity, camera and player.
     * pts is copy-on-write because decode threads append to it while the test thread reads it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final StandInCamera camera = new StandInCamera();
    private final MediaStreamPlayer player = new MediaStreamPlayer(activity, camera, "cam1");
    private final List<Double> pts = new CopyOnWriteArrayList<>();

    @Test
    public void h264IsDecodedOnTheTextureSurfaceWithRisingPtsAndStopJoinsTheThreads() throws Exception {
        List<Object> loading = new CopyOnWriteArrayList<>();
        // One-element arrays let the lambdas below store the decode thread and the reported
        // format, since lambdas capture only effectively final locals.
        Thread[] decodeThread = new Thread[1];
        MVideoFormat[] format = new MVideoFormat[1];
        player.setSurfaceView(textureView(), false);
        player.setStreamRequest(request(41, 640, 360, true));
        player.setFrameLoadingObserver(loading::add);
        // Records which thread delivers pts, so the test can check later that stop() has ended
        // that thread.
        player.setFramePtsChangedListener(p -> { decodeThread[0] = Thread.currentThread(); pts.add(p); });
        player.setStreamFormatListener(f -> format[0] = f);

        // The format listener has already fired by the time start() returns, before any frame is
        // awaited.
        assertTrue(player.start());
        assertEquals(41, format[0].getCodec());
        assertEquals(640, format[0].getVideoW());
        assertEquals(360, format[0].getVideoH());
        await(() -> pts.size() >= 3);
        // By the time three frames are out, loading has been reported on and then off, in that
        // order.
        assertEquals(List.of(true, false), loading.subList(0, 2));
        assertTrue(pts.get(0) < pts.get(1) && pts.get(1) < pts.get(2));

        // Once stop() returns, the decode thread is dead, the camera stream is closed and the
        // player no longer reports streaming.
        assertTrue(player.stop());
        assertFalse(decodeThread[0].isAlive());
        assertFalse(camera.isOpenStream());
        assertFalse(player.isStreaming());

        // the H.264 runnable of the run before is not joined again in place of the RGBA thread
        player.setStreamRequest(request(149, 4, 2, true));
        assertTrue(player.start());
        // stop() runs on its own thread with a five-second join, so a stop that hangs fails the
        // assertion instead of blocking the test run.
        Thread stopper = new Thread(player::stop);
        stopper.start();
        stopper.join(5000);
        assertFalse(stopper.isAlive());

        // a TextureView whose texture is not there yet gives no surface
        player.setSurfaceView(new TextureView(activity), false);
        assertFalse(player.start());
    }

    @Test
    public void h264OutputsAreDrainedWhileTheCodecHoldsEveryInputBuffer() throws Exception {
        // The decode thread is driven directly: the camera is started by hand, and a video/avc
        // MediaCodec is configured with no output surface.
        camera.start(request(41, 640, 360, true));
        MediaCodec codec = MediaCodec.createDecoderByType("video/avc");
        codec.configure(MediaFormat.createVideoFormat("video/avc", 640, 360), null, null, 0);
        H264DecodeThread decoder = new H264DecodeThread(camera);
        decoder.setDecoder(codec);
        decoder.setframePtsChangedListener(pts::add);
        // frames in flight: the codec holds each input buffer until its output is released
        for (int i; (i = codec.dequeueInputBuffer(0)) >= 0; ) {
            // Empty inputs are queued until dequeueInputBuffer(0) returns a negative index, so the
            // codec has no free input buffer when the thread starts.
            codec.queueInputBuffer(i, 0, 0, 0, 0);
        }
        Thread thread = new Thread(decoder);
        thread.start();
        // Twelve pts can only arrive if the thread keeps draining outputs even though no input
        // buffer is free.
        await(() -> pts.size() >= 12);
        decoder.stop();
        thread.join();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rgbaFramesAreDrawnLetterboxedOnTheSurfaceViewCanvasWithTheirPts() throws Exception {
        BitmapSurfaceView view = new BitmapSurfaceView(activity);
        player.setSurfaceView(view, false);
        // The 8x8 viewport matches the bitmap that BitmapSurfaceView draws into.
        player.setViewPort(0, 0, 8, 8);
        player.setStreamRequest(request(149, 4, 2, true));
        player.setFramePtsChangedListener(pts::add);
        List<Object> loading = new CopyOnWriteArrayList<>();
        player.setFrameLoadingObserver(loading::add);

        assertTrue(player.start());
        await(() -> pts.size() >= 2);
        player.stop();
        // On the RGBA path the loading observer hears a single false and never true.
        assertEquals(List.of(false), loading);
        assertTrue(pts.get(0) < pts.get(1));
        // a 4x2 frame in an 8x8 view: rows 2..5, bars above and below
        assertEquals(0, view.bitmap.getPixel(4, 1));
        // The width limits the scale: 8/4 = 2, so the 2-row frame becomes 4 rows, centred with
        // (8-4)/2 = 2 rows of bar on each side. Frame pixels have alpha 0xFF and green 0x80 as
        // StandInCamera fills them, and green is checked because red and blue change per frame;
        // untouched pixels stay 0.
        assertEquals(0xFF, Color.alpha(view.bitmap.getPixel(0, 2)));
        assertEquals(0x80, Color.green(view.bitmap.getPixel(7, 5)));
        assertEquals(0, view.bitmap.getPixel(4, 6));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void letterboxRectFollowsTheViewSize() throws Exception {
        BitmapSurfaceView view = new BitmapSurfaceView(activity);
        camera.start(request(149, 4, 2, true));
        // RgbaDecoderThread is given the view and its width and height directly; 8x2 is wider than
        // the frame's 2:1.
        RgbaDecoderThread decoder = new RgbaDecoderThread(camera, view, 8, 2);
        decoder.setframePtsChangedListener(pts::add);
        Thread thread = new Thread(decoder);
        thread.start();
        await(() -> pts.size() >= 1);
        // a 4x2 frame in an 8x2 view: columns 2..5, bars left and right
        assertEquals(0, view.bitmap.getPixel(1, 0));
        // Here the height limits the scale: 2/2 = 1, so the frame stays 4 wide, centred with
        // (8-4)/2 = 2 columns of bar on each side.
        assertEquals(0x80, Color.green(view.bitmap.getPixel(2, 0)));
        assertEquals(0x80, Color.green(view.bitmap.getPixel(5, 1)));
        assertEquals(0, view.bitmap.getPixel(6, 1));

        // A fresh bitmap is put in before setViewParam, so pixels from the 8x2 layout cannot
        // satisfy the checks below.
        view.bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        decoder.setViewParam(6, 3);
        pts.clear();
        await(() -> pts.size() >= 2);
        decoder.stop();
        thread.join();
        // same aspect: the whole 6x3 view
        assertEquals(0x80, Color.green(view.bitmap.getPixel(0, 0)));
        assertEquals(0x80, Color.green(view.bitmap.getPixel(5, 2)));
        // 6x3 has the frame's 2:1 aspect, so the frame fills columns 0..5 and rows 0..2 with no
        // bars, and (6,3), just outside, stays 0.
        assertEquals(0, view.bitmap.getPixel(6, 3));
    }

    @Test
    public void audioPlaysUnlessDisabledWithTheBufferSizeOfTheStoredFormat() throws Exception {
        // A stored format for cam2 (8000 Hz, mono, 16-bit) is written before the player is built.
        // The minimum buffer size is 1000 only while that constructor runs and 4000 afterwards,
        // which tells the two apart below.
        activity.getSharedPreferences("camera_preferences", Context.MODE_PRIVATE).edit()
                .putString("audio_format_cam2", new MAudioFormat(0, 8000, 1, 16).toString()).commit();
        ShadowAudioTrack.setMinBufferSize(1000);
        MediaStreamPlayer stored = new MediaStreamPlayer(activity, camera, "cam2");
        ShadowAudioTrack.setMinBufferSize(4000);
        List<AudioTrack> tracks = new CopyOnWriteArrayList<>();
        // The listener records each AudioTrack that gets data. It is registered statically, so it
        // is removed in finally to keep it out of other tests.
        ShadowAudioTrack.OnAudioDataWrittenListener audioListener = (track, data, format) -> tracks.add(track);
        ShadowAudioTrack.addAudioDataListener(audioListener);
        try {
            stored.setSurfaceView(textureView(), false);
            stored.setFramePtsChangedListener(pts::add);
            stored.setStreamRequest(request(41, 640, 360, true));
            assertTrue(stored.start());
            await(() -> pts.size() >= 5);
            stored.stop();
            // With disableAudio true, five video frames pass and no audio track is written to.
            assertTrue(tracks.isEmpty());

            stored.setStreamRequest(request(41, 640, 360, false));
            assertTrue(stored.start());
            await(() -> !tracks.isEmpty());
            stored.stop();
            // 1000 bytes, the minimum size seen at construction, divided by 2 bytes per 16-bit
            // mono frame gives 500 frames; 4000 would give 2000.
            assertEquals(500, tracks.get(0).getBufferSizeInFrames());
            assertEquals(8000, tracks.get(0).getSampleRate());

            // no audio format: the call mode and the headset receiver are given back
            new AudioPlayThread(activity, new StandInCamera() {
                @Override
                public MAudioFormat getAudioFormat() {
                    return null;
                }
            }, 1, -1).run();
            assertEquals(AudioManager.MODE_NORMAL, activity.getSystemService(AudioManager.class).getMode());
            assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(audioListener);
        }
    }

    @Test
    public void sdkRenderingRendersPlainFramesAndPanoramasDrivenByTheGyroscope() throws Exception {
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // A gyroscope is added to the shadow SensorManager so there is a sensor for the panorama
        // path to listen to.
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowSensors.addSensor(gyroscope);
        player.setViewPort(0, 0, 640, 360);
        // true selects SDK rendering, which is checked here through the render calls StandInCamera
        // records in calls.
        player.setSurfaceView(textureView(), true);
        List<Object> loading = new CopyOnWriteArrayList<>();
        player.setFrameLoadingObserver(loading::add);

        // 1280x720 is less than twice as wide as high, so it is a plain frame: enableRender, then
        // setViewPort, with loading reported once as false.
        player.setStreamRequest(request(41, 1280, 720, false));
        assertTrue(player.start());
        assertEquals(List.of(false), loading);
        player.stop();
        assertEquals(List.of("enableRender", "setViewPort 640x360"), camera.calls);
        assertFalse(camera.isOpenStream());

        camera.calls.clear();
        // 1920x960 is exactly twice as wide as high, so it takes the panorama path:
        // enableGLRender, init 1, setSurface 1, then the viewport.
        player.setStreamRequest(request(41, 1920, 960, false));
        assertTrue(player.start());
        assertEquals(List.of("enableGLRender", "init 1", "setSurface 1", "setViewPort 640x360"), camera.calls);
        // Two gyroscope events are sent, but after the first four calls only one glTransformLocate
        // is recorded. It carries the second event's values with rotation 0.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(gyroscope).setValues(new float[]{0.5f, 0.01f, 0.01f}).build());
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(gyroscope).setValues(new float[]{0.5f, 0.25f, 0f}).build());
        player.stop();
        assertEquals(List.of("glTransformLocate 0 0.5 0.25 0.0", "removeSurface 1", "release"),
                camera.calls.subList(4, camera.calls.size()));
        // The player itself is the registered sensor listener, and stop() removes it.
        assertFalse(shadowSensors.hasListener(player));
    }

    @Test
    public void aFrameIsPanoramicWhenAtLeastTwiceAsWideAsHigh() {
        // A width of at least twice the height counts: 1920 = 2 x 960 qualifies, 1919 falls short,
        // and a zero height never qualifies.
        assertTrue(player.isPanorama(1920, 960));
        assertTrue(player.isPanorama(3840, 1080));
        assertFalse(player.isPanorama(1919, 960));
        assertFalse(player.isPanorama(1920, 1080));
        assertFalse(player.isPanorama(0, 0));
        assertFalse(player.isPanorama(1920, 0));
    }

    private TextureView textureView() {
        TextureView view = new TextureView(activity);
        // A SurfaceTexture set up front gives the view a surface without a layout pass; the first
        // test shows start() failing without one.
        view.setSurfaceTexture(new SurfaceTexture(0));
        return view;
    }

    private static StreamRequest request(int codec, int width, int height, boolean disableAudio) {
        // Each request carries a PreviewStreamParam, so StandInCamera streams it as a live preview
        // that never ends; bit rate and frame rate are fixed at 300000 and 30.
        return new StreamRequest(new PreviewStreamParam(codec, width, height, 300000, 30), disableAudio);
    }

    /**
     * Polls every 10 ms for up to 5 s, idling the main looper on each pass so posted callbacks
     * run; running out of time fails with "timed out".
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A SurfaceView whose holder draws into an 8x8 bitmap, as a device surface would. */
    static class BitmapSurfaceView extends SurfaceView {
        /**
         * volatile because the decode thread draws into it through lockCanvas while the test
         * thread swaps it and reads it.
         */
        volatile Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        private final SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(bitmap);
            }

            @Override
            public Surface getSurface() {
                // Each call wraps a fresh SurfaceTexture in a new Surface, so callers get a
                // surface with no real window behind it.
                return new Surface(new SurfaceTexture(0));
            }
        };

        BitmapSurfaceView(Context context) {
            super(context);
        }

        @Override
        public SurfaceHolder getHolder() {
            // Any caller that asks this view for its holder gets the bitmap-backed one, so drawing
            // through it lands in bitmap.
            return holder;
        }
    }
}
