package com.pelnotix.libmediacomponent.components.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnotix.libmediacomponent.R;
import com.pelnotix.libmediacomponent.engine.streaming.EventListener;
import com.pelnotix.libmediacomponent.engine.streaming.MediaStreamPlayer;
import com.pelnotix.libmediacomponent.engine.streaming.StreamRequest;
import com.pelnotix.libmediacomponent.engine.streaming.exception.TryAgainException;
import com.pelnotix.libmediacomponent.engine.streaming.type.DeviceFile;
import com.pelnotix.libmediacomponent.engine.streaming.type.FrameBuffer;
import com.pelnotix.libmediacomponent.engine.streaming.type.VideoStreamParam;
import com.pelnotix.libmediacomponent.utils.AudioFocusUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import camerastandin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerViewTest {
    /**
     * The stand-in camera with its listener and seeks in reach. Frames are held until the test
     * lets go, so the first one (and its "loaded") comes after the player has switched to playing,
     * as from a camera over a network; a camera seek can be refused.
     */
    static class Camera extends StandInCamera {
        /**
         * The listener the player registers, kept so tests can send loading, buffering and
         * progress events themselves.
         */
        EventListener events;
        /**
         * Every requested seek position in seconds, in order, refused ones included.
         */
        final List<Double> seeks = new ArrayList<>();
        /**
         * volatile because the thread fetching frames reads it while the test thread sets it.
         */
        volatile boolean hold = true;
        int seekResult = 0;

        @Override
        public void setEventListener(EventListener listener) {
            events = listener;
            super.setEventListener(listener);
        }

        @Override
        public synchronized int seek(double pts) {
            seeks.add(pts);
            // The position is logged before the result is decided, so a refused seek still appears
            // in seeks.
            return seekResult != 0 ? seekResult : super.seek(pts);
        }

        @Override
        public boolean getNextVideoFrame(FrameBuffer frameBuffer) throws TryAgainException {
            if (hold) {
                Thread.yield();
                throw new TryAgainException();
            }
            return super.getNextVideoFrame(frameBuffer);
        }
    }

    private Activity activity;
    private Camera camera;
    /**
     * Null unless a test sets it before calling start; start passes it to the view's constructor.
     */
    private AttributeSet attrs;
    private VideoPlayerView player;
    private VideoControlView controller;
    private SeekBar seekBar;

    @After
    public void stopPlayback() {
        if (controller != null) {
            controller.stopVideoPb();
        }
    }

    @Test
    public void startPreviewPlaysTheFileAndFollowsItsFramesAndBuffering() throws Exception {
        // The argument is in ms, so this is a 60 s file.
        start(60_000);
        assertEquals("01:00", text(R.id.media_pb_time_duration));
        // One seek bar unit is 10 ms, as the seek test shows: 3000 becomes a 30.0 s seek. A 60 s
        // file gives a maximum of 5990.
        assertEquals(5990, seekBar.getMax());
        assertTrue(seekBar.isEnabled());
        assertEquals(R.drawable.media_video_btn_pause, icon(R.id.media_play_imgbtn));
        // The pause icon shows that the player has switched to playing. The spinner stays up
        // because frames are still held.
        assertEquals(View.GONE, view(R.id.media_play_imgv).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.media_pb_spinner).getVisibility());

        // a buffering event while the camera still loads (frames held)
        camera.events.onBufferingProgressChanged(25, 15);
        // The second argument is seconds cached: 15 s times 100 units gives a secondary progress
        // of 1500. The first argument, 25, becomes the spinner's "25%".
        waitUntil(() -> seekBar.getSecondaryProgress() == 1500);
        // The spinner keeps its label in a private field, which is read by reflection.
        assertEquals("25%", ReflectionHelpers.getField(view(R.id.media_pb_spinner), "text"));

        camera.hold = false;
        waitUntil(() -> view(R.id.media_pb_spinner).getVisibility() == View.GONE);
        waitUntil(() -> text(R.id.media_pb_time_lapsed).equals("00:01"));
        // At "00:01" the progress is between 1.00 and 1.99 s, which is 100 to 199 units.
        assertTrue(seekBar.getProgress() >= 100 && seekBar.getProgress() < 200);
        int cached = seekBar.getSecondaryProgress();
        assertTrue(cached >= 100 && cached < 1500 && cached % 100 == 0);
    }

    @Test
    public void playButtonAndCentreImagePauseAndResumeThroughTheStream() throws Exception {
        play(60_000);
        click(R.id.media_play_imgbtn);
        assertEquals(R.drawable.media_video_btn_play, icon(R.id.media_play_imgbtn));
        assertEquals(View.VISIBLE, view(R.id.media_play_imgv).getVisibility());
        assertEquals(0, camera.resume());

        click(R.id.media_play_imgv);  // refused resume: nothing changes
        assertEquals(R.drawable.media_video_btn_play, icon(R.id.media_play_imgbtn));
        assertEquals(View.VISIBLE, view(R.id.media_play_imgv).getVisibility());

        assertEquals(0, camera.pause());
        click(R.id.media_play_imgv);
        assertEquals(R.drawable.media_video_btn_pause, icon(R.id.media_play_imgbtn));
        assertEquals(View.GONE, view(R.id.media_play_imgv).getVisibility());

        assertEquals(0, camera.pause());
        click(R.id.media_play_imgbtn);  // refused pause: nothing changes
        assertEquals(R.drawable.media_video_btn_pause, icon(R.id.media_play_imgbtn));
        assertEquals(View.GONE, view(R.id.media_play_imgv).getVisibility());
    }

    @Test
    public void releasingTheSeekBarSeeksTheStreamAndAFailureShowsAToast() throws Exception {
        play(60_000);
        // 3000 units becomes a 30.0 s seek. A processing dialog shows while it runs, then playback
        // goes on past 3000 without a toast.
        dragTo(3000);
        assertEquals(Arrays.asList(30.0), camera.seeks);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.meida_text_processing), shadowOf(dialog).getMessage());
        waitUntil(() -> seekBar.getProgress() > 3000);
        assertEquals("00:30", text(R.id.media_pb_time_lapsed));
        assertNull(ShadowToast.getLatestToast());

        // A refused seek is still logged as 50.0 s and brings up the failed toast. Progress then
        // falls back below 5000 but not under the 3000 it had reached.
        camera.seekResult = -1;
        dragTo(5000);
        assertEquals(50.0, camera.seeks.get(1), 0);
        assertEquals(activity.getString(R.string.media_failed), ShadowToast.getTextOfLatestToast());
        waitUntil(() -> seekBar.getProgress() < 5000);  // playback goes on from where it was
        assertTrue(seekBar.getProgress() >= 3000);
    }

    @Test
    public void theEndOfTheFileStopsAndResetsThePlayerAndReleasesAudioFocus() throws Exception {
        // Clears the AudioFocusUtil singleton, so the instance made below is the one the player
        // uses and releases.
        ReflectionHelpers.setStaticField(AudioFocusUtil.class, "audioFocusUtil", null);
        // A 1 s file, so the end comes soon after frames are let through.
        start(1000);
        AudioFocusUtil.getInstance().requestAudioFocus(activity);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Hides the bars first, so that showing them again can be credited to the end of the file.
        player.performClick();
        assertEquals(View.GONE, view(R.id.media_play_bottom_layout).getVisibility());
        camera.hold = false;

        // The end closes the camera stream. The view then resets its icon, bars, spinner, time and
        // both progresses, disables seeking and abandons the same focus listener it requested.
        waitUntil(() -> !camera.isOpenStream());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.media_video_btn_play, icon(R.id.media_play_imgbtn));
        assertEquals(View.VISIBLE, view(R.id.media_play_imgv).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.media_play_bottom_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.media_top_bar_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.media_pb_spinner).getVisibility());
        assertEquals("00:00", text(R.id.media_pb_time_lapsed));
        assertEquals(0, seekBar.getProgress());
        assertEquals(0, seekBar.getSecondaryProgress());
        assertFalse(seekBar.isEnabled());
        assertSame(shadowOf(audio).getLastAudioFocusRequest().listener,
                shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void barButtonsTapsAndSettersReachTheController() throws Exception {
        play(60_000);
        List<String> clicks = new ArrayList<>();
        player.setControlBarClickListener(new VideoControlView.OnControlBarClickListener() {
            // Each button reports through its own method, and the list keeps the click order.
            public void onDownloadClick() { clicks.add("download"); }
            public void onDeleteClick() { clicks.add("delete"); }
            public void onBackClick() { clicks.add("back"); }
            public void onMoreClick() { clicks.add("more"); }
        });
        click(R.id.media_top_bar_back);
        click(R.id.media_top_bar_download);
        click(R.id.media_top_bar_delete);
        click(R.id.media_top_bar_more);
        assertEquals(Arrays.asList("back", "download", "delete", "more"), clicks);

        List<Boolean> fullScreen = new ArrayList<>();
        player.setFullScreenModeChangedListener(fullScreen::add);
        click(R.id.media_fullscreen_imgbtn);
        assertEquals(R.drawable.media_video_btn_full_screen_exit, icon(R.id.media_fullscreen_imgbtn));
        click(R.id.media_fullscreen_imgbtn);
        assertEquals(R.drawable.media_video_btn_full_screen, icon(R.id.media_fullscreen_imgbtn));
        assertEquals(Arrays.asList(true, false), fullScreen);

        player.setDownloadIcon(R.drawable.media_stop);
        player.setDeleteIcon(R.drawable.media_more);
        player.setTitle("a.mp4");
        player.setTimeColor(Color.GREEN);
        player.setTitleColor(Color.RED);
        player.setDeleteBtnVisibility(View.GONE);
        assertEquals(R.drawable.media_stop, icon(R.id.media_top_bar_download));
        assertEquals(R.drawable.media_more, icon(R.id.media_top_bar_delete));
        assertEquals("a.mp4", text(R.id.media_top_bar_title));
        assertEquals(Color.GREEN, ((TextView) view(R.id.media_pb_time_lapsed)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) view(R.id.media_top_bar_title)).getCurrentTextColor());
        assertEquals(View.GONE, view(R.id.media_top_bar_delete).getVisibility());

        // a tap hides the bars, the next shows them; after 3 s they hide only while playing
        VideoPlayerView idle = new VideoPlayerView(activity);
        activity.addContentView(idle, new ViewGroup.LayoutParams(100, 100));
        View idleBar = idle.findViewById(R.id.media_play_bottom_layout);
        // This view was never started. One tap hides its bottom bar and the next shows it again.
        idle.performClick();
        assertEquals(View.GONE, idleBar.getVisibility());
        idle.performClick();
        player.performClick();
        assertEquals(View.GONE, view(R.id.media_top_bar_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.media_play_bottom_layout).getVisibility());
        player.performClick();
        assertEquals(View.VISIBLE, view(R.id.media_top_bar_layout).getVisibility());
        waitUntil(() -> view(R.id.media_play_bottom_layout).getVisibility() == View.GONE);
        assertEquals(View.GONE, view(R.id.media_top_bar_layout).getVisibility());
        // By now more than 3 s have passed since the idle view's bar was shown, yet it stays
        // visible because that view is not playing.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, idleBar.getVisibility());

        // With all bars always hidden, a tap leaves the bottom bar hidden. With only the top bar
        // always hidden, a tap shows the bottom bar alone.
        player.setAlwaysHideBars(true);
        player.performClick();
        assertEquals(View.GONE, view(R.id.media_play_bottom_layout).getVisibility());
        player.setAlwaysHideBars(false);
        player.setAlwaysHideTopBars(true);
        player.performClick();
        assertEquals(View.VISIBLE, view(R.id.media_play_bottom_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.media_top_bar_layout).getVisibility());
    }

    @Test
    public void releasingWithinTwoSecondsOfTheEndSeeksTwoSecondsBeforeIt() throws Exception {
        play(60_000);
        // 5950 is within 200 units (2 s) of the 5990 maximum. The release moves the bar to 5990 -
        // 200 = 5790 and seeks 57.9 s, and seeking is disabled afterwards.
        assertEquals(5790, dragTo(5950));
        assertEquals(Arrays.asList(57.9), camera.seeks);
        assertFalse(seekBar.isEnabled());
        waitUntil(() -> seekBar.getProgress() > 5790);
    }

    @Test
    public void messagesArrivingWhileIdleAreDropped() throws Exception {
        play(60_000);
        // The stop button closes the stream and resets the view to its idle state.
        click(R.id.media_stop_btn);
        assertFalse(camera.isOpenStream());
        assertEquals(R.drawable.media_video_btn_play, icon(R.id.media_play_imgbtn));
        assertEquals(View.VISIBLE, view(R.id.media_play_imgv).getVisibility());
        assertFalse(seekBar.isEnabled());

        // Loading, buffering and progress events sent after the stop must change nothing on
        // screen.
        camera.events.onLoadingChanged(1);
        camera.events.onBufferingProgressChanged(50, 30);
        camera.events.onPlayProgressChanged(12.0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view(R.id.media_pb_spinner).getVisibility());
        assertEquals(0, seekBar.getSecondaryProgress());
        assertEquals(0, seekBar.getProgress());
        assertEquals("00:00", text(R.id.media_pb_time_lapsed));
    }

    @Test
    public void bufferingThatReachesTheEndDisablesSeeking() throws Exception {
        play(60_000);
        // Pauses playback and holds frames. The sleep lets any fetch in flight finish, so only the
        // events below move the buffer bar.
        click(R.id.media_play_imgbtn);
        camera.hold = true;  // no frames, so no buffering reports of the stand-in's own
        Thread.sleep(200);
        // 57 s cached gives 5700, with seeking still on. 58 s gives 5800, which lies past 5790 (2
        // s before the end), and seeking turns off.
        camera.events.onBufferingProgressChanged(95, 57);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5700, seekBar.getSecondaryProgress());
        assertTrue(seekBar.isEnabled());
        camera.events.onBufferingProgressChanged(96, 58);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5800, seekBar.getSecondaryProgress());
        assertFalse(seekBar.isEnabled());
    }

    @Test
    public void barBackgroundHeightBackIconAndTitleAndAutoHideOffGivenInXmlReachTheBars() throws Exception {
        // Set before play, because start reads attrs when it builds the view.
        attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.video_auto_hide_bar, "false")
                .addAttribute(R.attr.video_topbar_background, "@drawable/media_more")
                .addAttribute(R.attr.video_topbar_height, "60dp")
                .addAttribute(R.attr.video_back_icon, "@drawable/media_stop")
                .addAttribute(R.attr.video_title, "@string/media_failed").build();
        play(60_000);
        View top = view(R.id.media_top_bar_layout);
        assertEquals(R.drawable.media_more, shadowOf(top.getBackground()).getCreatedFromResId());
        // 60dp reads as 60 px at Robolectric's default density of 1.
        assertEquals(60, top.getLayoutParams().height);
        assertEquals(R.drawable.media_stop, icon(R.id.media_top_bar_back));
        assertEquals("Failed", text(R.id.media_top_bar_title));
        // 3.5 s is past the 3 s hide delay, and the bottom bar stays visible because auto hide is
        // off.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.media_play_bottom_layout).getVisibility());
    }

    @Test
    public void aStreamThatWillNotStartShowsItsMessage() throws Exception {
        play(60_000);
        click(R.id.media_stop_btn);
        // After the stop, a new start from the play button fails with -1, and the view shows the
        // launch-failed text as a toast.
        camera.startResult = -1;
        click(R.id.media_play_imgbtn);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.media_text_stream_launch_failed), ShadowToast.getTextOfLatestToast());
    }

    /** Streams a recorded file of durationMs until the player has switched to playing. */
    private void start(int durationMs) throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        camera = new Camera();
        // Each call makes a fresh activity, camera and stream, so no state carries over between
        // tests.
        MediaStreamPlayer stream = new MediaStreamPlayer(activity, camera, "cam");
        // durationMs sets the file's length. The 640 and 360 here match the size given to the
        // render view below.
        DeviceFile file = new DeviceFile(1, 2, "/DCIM/a.mp4", "a.mp4", 4096, "", 30, 640, 360, 0, durationMs);
        stream.setStreamRequest(new StreamRequest(new VideoStreamParam(file, true), true));
        player = new VideoPlayerView(activity, attrs);
        activity.setContentView(player);
        controller = player.findViewById(R.id.preview_controller);
        seekBar = player.findViewById(R.id.media_pb_seekBar);
        player.setSurfaceType(2);
        player.setStream(stream);
        player.startPreview();
        TextureView render = player.findViewById(R.id.preview_render_view);
        // Robolectric creates no surfaces, so one is set by hand and the listener is told it is
        // available.
        render.setSurfaceTexture(new SurfaceTexture(0));
        render.getSurfaceTextureListener().onSurfaceTextureAvailable(render.getSurfaceTexture(), 640, 360);
        // An enabled seek bar marks the switch to playing. Frames are still held at this point.
        waitUntil(seekBar::isEnabled);
    }

    /** start, then lets the frames come until the stream has loaded and frames move the bar. */
    private void play(int durationMs) throws Exception {
        start(durationMs);
        camera.hold = false;
        // Waits until loading has ended and frames have moved the progress above 0.
        waitUntil(() -> view(R.id.media_pb_spinner).getVisibility() == View.GONE && seekBar.getProgress() > 0);
    }

    /** Drags the seek bar to progress and lets go; waits for the progress dialog to close. */
    private int dragTo(int progress) throws Exception {
        // Drives the listener the way a drag would: start tracking, move, then stop.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(progress);
        // Clears the dialog record, so the wait below sees only the dialog raised by this release.
        ShadowDialog.reset();
        listener.onStopTrackingTouch(seekBar);
        // Read right after release, so it shows any change the view makes, such as 5950 becoming
        // 5790 near the end.
        int released = seekBar.getProgress();
        // A dialog must have appeared and closed, which marks the seek as finished.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        return released;
    }

    /** Runs the main looper one task at a time until the condition holds, for at most 8 s. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Running one task at a time lets the condition be checked between tasks. When the
            // looper is empty, a short sleep gives other threads time to post work.
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
    }

    private View view(int id) {
        return player.findViewById(id);
    }

    private void click(int id) {
        // A missing id fails here with a clear assertion rather than a NullPointerException.
        assertNotNull(view(id));
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int icon(int id) {
        // Gives the resource id the drawable was built from, so an icon can be compared with an
        // R.drawable value.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }
}
