/*
 * Robolectric tests that drive a PreviewPlayerView against a MediaStreamPlayer backed by a
 * StandInCamera, then check what the view shows and what reaches the camera. JUnit makes a new
 * instance for each test, so every test gets its own activity, view, camera and player from the
 * field initialisers. Most tests go through startPreviewOnATexture, which starts the preview
 * before any surface exists and then hands the render view a SurfaceTexture, so the stream opens
 * only once the surface arrives. Gestures are built from MotionEvents timed from touchTime. await
 * polls a condition while draining the main looper, because stream results arrive asynchronously
 * and are posted back to it.
 */
package com.pelnotix.libmediacomponent.components.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelnotix.libmediacomponent.R;
import com.pelnotix.libmediacomponent.engine.ICameraObserver;
import com.pelnotix.libmediacomponent.engine.streaming.MediaStreamPlayer;
import com.pelnotix.libmediacomponent.engine.streaming.StreamRequest;
import com.pelnotix.libmediacomponent.engine.streaming.type.PreviewStreamParam;
import com.pelnotix.libmediacomponent.engine.streaming.type.VideoQuality;

import camerastandin.StandInCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PreviewPlayerViewTest {
    /**
     * setup() takes the activity through create, start and resume, so views can be attached to it
     * as content.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PreviewPlayerView playerView = new PreviewPlayerView(activity);
    /**
     * The inner preview view, taken from the player view's own layout; tests attach listeners to
     * it and send touches to it.
     */
    private final MPreviewView previewView = playerView.findViewById(R.id.preview_view);
    private final StandInCamera camera = new StandInCamera();
    private final MediaStreamPlayer player = new MediaStreamPlayer(activity, camera, "cam1");
    /**
     * Base time for synthesized touches. Each gesture moves it on by 1000 ms, so two gestures in a
     * row are never read as one double tap.
     */
    private long touchTime = SystemClock.uptimeMillis();

    @Test
    public void previewStartsOnceTheSurfaceExistsFitsTheFrameHidesTheImageAtTheFirstFrameAndZooms() throws Exception {
        startPreviewOnATexture();
        // Before the first frame is shown, capture gives null. After it, the same call must give a
        // result.
        assertNull(previewView.capture(16, 9));
        await(player::isStreaming);
        TextureView render = playerView.findViewById(R.id.preview_render_view);
        assertEquals(playerView.getWidth(), render.getLayoutParams().width);
        // The render view keeps the stream's 1280x720 shape: height = width * 720 / 1280 with
        // integer division, so a width of 640 gives 360.
        assertEquals(playerView.getWidth() * 720 / 1280, render.getLayoutParams().height);
        await(() -> previewView.findViewById(R.id.media_camera_pv_image).getVisibility() == View.GONE);
        assertEquals(View.GONE, previewView.findViewById(R.id.media_camera_preview_loading).getVisibility());
        assertNotNull(previewView.capture(16, 9));

        TextView scale = previewView.findViewById(R.id.media_scale_txt);
        // Each double tap steps the zoom 1x to 2.5x to 5x and back to 1x, and the scale label
        // shows the level, for example "2.5X".
        doubleTap(previewView);
        assertEquals(2.5f, render.getScaleX(), 0f);
        assertEquals("2.5X", scale.getText().toString());
        assertEquals(View.VISIBLE, scale.getVisibility());
        doubleTap(previewView);
        assertEquals(5f, render.getScaleX(), 0f);
        doubleTap(previewView);
        assertEquals(1f, render.getScaleX(), 0f);

        playerView.stopPreview();
        assertFalse(camera.isOpenStream());
        assertFalse(player.isStreaming());
    }

    @Test
    public void surfaceLossPausesTheDisplayAndANewSurfaceResumesItWhileMuteAndQualityReachTheCamera() throws Exception {
        // A thread-safe list, because frames keep adding to it while the await loops read its
        // size.
        List<Double> pts = new CopyOnWriteArrayList<>();
        previewView.addFramePtsChangedListener(pts::add);
        startPreviewOnATexture();
        await(() -> pts.size() >= 2);
        TextureView render = playerView.findViewById(R.id.preview_render_view);
        // Calls the listener directly, as a device would on losing the surface. The player pauses
        // only its display rather than stopping the stream.
        render.getSurfaceTextureListener().onSurfaceTextureDestroyed(render.getSurfaceTexture());
        assertTrue(player.isDisplayPaused());
        int shown = pts.size();
        // Frame times keep arriving after the surface is gone, so decoding goes on while only the
        // display is paused.
        await(() -> pts.size() > shown + 2);

        giveSurface(render);
        assertFalse(player.isDisplayPaused());
        assertTrue(player.isStreaming());

        // mute reports 0 and adds nothing to camera.calls. Setting the quality is the one call the
        // camera records, as the next assertion requires.
        assertEquals(0, player.mute(true));
        assertTrue(player.isMute());
        assertTrue(player.setVideoQuality(VideoQuality.VIDEO_QUALITY_HD));
        assertEquals(List.of("setVideoQuality VIDEO_QUALITY_HD"), camera.calls);
        playerView.stopPreview();
    }

    @Test
    public void aStopAfterSurfaceLossLetsTheNextStartStreamAndALaterLossPauseAgain() throws Exception {
        startPreviewOnATexture();
        await(player::isStreaming);
        TextureView render = playerView.findViewById(R.id.preview_render_view);
        render.getSurfaceTextureListener().onSurfaceTextureDestroyed(render.getSurfaceTexture());
        playerView.stopPreview();

        // As on the first start, the preview starts before the surface exists, and streaming waits
        // for giveSurface.
        playerView.startPreview();
        giveSurface(render);
        await(player::isStreaming);
        render.getSurfaceTextureListener().onSurfaceTextureDestroyed(render.getSurfaceTexture());
        assertTrue(player.isDisplayPaused());
        playerView.stopPreview();
    }

    @Test
    public void aStreamThatWillNotStartOrGivesNoFormatIsReportedAsALaunchFailure() throws Exception {
        // No stream request has been set yet, so start is refused.
        assertFalse(player.start());
        List<Integer> errors = new CopyOnWriteArrayList<>();
        // A success is recorded as 0 and an error as its text id, so the list keeps the order of
        // outcomes.
        previewView.addOnStreamingStatusChangedListener(new MPreviewView.OnStreamingStatusChangedListener() {
            @Override
            public void onStreamingSuccess() {
                errors.add(0);
            }

            @Override
            public void onStreamingError(int textId) {
                errors.add(textId);
            }
        });
        camera.startResult = -1;
        startPreviewOnATexture();
        await(() -> errors.size() == 1);
        assertFalse(camera.isOpenStream());

        camera.startResult = 0;
        // Here the open succeeds but no format is ever reported. The failure comes only after more
        // than 5 s, so this await gets a 10 s limit.
        camera.reportsFormat = false;
        playerView.startPreview();
        long started = System.currentTimeMillis();
        await(() -> errors.size() == 2, 10000);
        assertTrue(System.currentTimeMillis() - started > 5000);
        // Both failures carry the same launch-failed text, and no success was recorded between
        // them.
        assertEquals(List.of(R.string.media_text_stream_launch_failed, R.string.media_text_stream_launch_failed), errors);
        assertFalse(camera.isOpenStream());
        assertFalse(player.isStreaming());
    }

    @Test
    public void controllerTogglesFullScreenAndTheBarsWhichHideAgainAfterThreeSeconds() throws Exception {
        activity.setContentView(playerView);
        PreviewControlView controller = playerView.findViewById(R.id.preview_controller);
        View top = controller.findViewById(R.id.media_top_bar_layout);
        View bottom = controller.findViewById(R.id.media_bottom_layout);
        ImageView fullScreen = controller.findViewById(R.id.preview_fullscreen_switch);
        List<Boolean> modes = new ArrayList<>();
        playerView.setFullScreenModeChangedListener(modes::add);

        // Each click flips full-screen mode, swaps the switch icon and reports the new mode,
        // giving true then false.
        fullScreen.performClick();
        assertEquals(R.drawable.media_video_btn_full_screen_exit, shadowOf(fullScreen.getDrawable()).getCreatedFromResId());
        fullScreen.performClick();
        assertEquals(R.drawable.media_video_btn_full_screen, shadowOf(fullScreen.getDrawable()).getCreatedFromResId());
        assertEquals(List.of(true, false), modes);

        // The first tap hides both bars and the second shows them. await then waits, within its 5
        // s limit, for them to hide again by themselves.
        tap(previewView);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        tap(previewView);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        await(() -> top.getVisibility() == View.GONE && bottom.getVisibility() == View.GONE);

        // With the top bar always hidden, a tap shows only the bottom bar. setAlwaysHideBar hides
        // the bottom bar at once, and later taps keep both bars hidden.
        playerView.setAlwaysHideTopBar(true);
        tap(previewView);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        playerView.setAlwaysHideBar(true);
        assertEquals(View.GONE, bottom.getVisibility());
        tap(previewView);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
    }

    @Test
    public void aTapOnTheSizeLabelOffersTheSizesAndTheChoiceIsShownAndReported() {
        activity.setContentView(playerView);
        TextView size = playerView.findViewById(R.id.preview_size_txv);
        List<String> chosen = new ArrayList<>();
        // The sizes become the menu entries in this order. Choosing item 1 sets the label to its
        // text and reports index 1 with that text.
        playerView.setPerviewSizeList(Arrays.asList("1920x1080", "1280x720"));
        playerView.setPreviewSizeChangedListener((index, sizeStr) -> chosen.add(index + " " + sizeStr));

        size.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        assertEquals("1920x1080", popup.getMenu().getItem(0).getTitle().toString());
        // The choice is sent through the shadow's listener, since Robolectric shows no real menu
        // to tap.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        assertEquals("1280x720", size.getText().toString());
        assertEquals(List.of("1 1280x720"), chosen);
    }

    @Test
    public void barBackgroundHeightTitleColourAndAutoHideOffGivenInXmlReachTheBars() throws Exception {
        // Attributes given as in layout XML. Background, height, title and colour reach the top
        // bar, and auto_hide_bar false turns off auto hiding.
        PreviewPlayerView view = new PreviewPlayerView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.preview_topbar_background, "@drawable/media_stop")
                .addAttribute(R.attr.preview_topbar_height, "60dp")
                .addAttribute(R.attr.preview_title, "@string/media_failed")
                .addAttribute(R.attr.preview_title_color, "0xFF00C853")
                .addAttribute(R.attr.auto_hide_bar, "false").build());
        activity.setContentView(view);
        View top = view.findViewById(R.id.media_top_bar_layout);
        assertEquals(R.drawable.media_stop, shadowOf(top.getBackground()).getCreatedFromResId());
        // 60dp reads as 60 because Robolectric's default screen density is 1, so dp equals px.
        assertEquals(60, top.getLayoutParams().height);
        assertEquals("Failed", ((TextView) view.findViewById(R.id.media_top_bar_title)).getText().toString());
        assertEquals(0xFF00C853, ((TextView) view.findViewById(R.id.media_top_bar_title)).getCurrentTextColor());
        // Two taps hide the bars and show them again. 3.5 s is past the 3 s hide delay, yet the
        // bottom bar stays visible because auto hide is off.
        tap(view.findViewById(R.id.preview_view));
        tap(view.findViewById(R.id.preview_view));
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.media_bottom_layout).getVisibility());
    }

    @Test
    public void aLoadingReportWhileDetachedIsShownOnceTheViewIsAttached() {
        MPreviewView detached = new MPreviewView(activity);
        detached.setStream(player);
        detached.setFrameLoadingListener();
        ((ICameraObserver) ReflectionHelpers.getField(player, "frameLoadingObserver")).notify(false);
        activity.setContentView(detached);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, detached.findViewById(R.id.media_camera_pv_image).getVisibility());
    }

    /** Starts the preview before the render view has a surface, then gives it one as a device does. */
    private void startPreviewOnATexture() throws InterruptedException {
        activity.setContentView(playerView);
        // The 1280x720 size here is what the aspect assertion in the first test checks.
        player.setStreamRequest(new StreamRequest(new PreviewStreamParam(41, 1280, 720, 300000, 30), true));
        playerView.setSurfaceType(2);
        playerView.setStream(player);
        playerView.enableZoom(true);
        playerView.startPreview();
        shadowOf(Looper.getMainLooper()).idle();
        // No surface yet, so even after idling the camera stream must still be closed.
        assertFalse(camera.isOpenStream());
        giveSurface(playerView.findViewById(R.id.preview_render_view));
    }

    /**
     * Robolectric creates no surfaces by itself, so a SurfaceTexture is set on the view and its
     * listener is called by hand with a 320x180 size.
     */
    private static void giveSurface(TextureView render) {
        SurfaceTexture texture = new SurfaceTexture(0);
        render.setSurfaceTexture(texture);
        render.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 180);
    }

    /**
     * Two down/up pairs whose second DOWN comes 100 ms after the first, well inside the usual 300
     * ms double-tap window. All events share one down time.
     */
    private void doubleTap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 0);
        touch(view, MotionEvent.ACTION_UP, 10);
        touch(view, MotionEvent.ACTION_DOWN, 100);
        touch(view, MotionEvent.ACTION_MOVE, 105);
        touch(view, MotionEvent.ACTION_UP, 110);
        touchTime += 1000;
    }

    /**
     * The idleFor runs main-looper tasks due within the next 500 ms of looper time, so work the
     * tap schedules with a short delay is done before asserting.
     */
    private void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 0);
        touch(view, MotionEvent.ACTION_UP, 10);
        touchTime += 1000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void touch(View view, int action, long at) {
        // The down time is touchTime and the event time is touchTime + at, at the view's centre.
        // The event is recycled because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(touchTime, touchTime + at, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, 5000);
    }

    /**
     * The condition is checked before the deadline, so one that already holds returns at once.
     * Otherwise it drains the looper every 10 ms until it holds or "timed out" fails.
     */
    private static void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
