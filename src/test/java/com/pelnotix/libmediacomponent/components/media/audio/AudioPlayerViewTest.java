/*
 * Robolectric tests drive an AudioPlayerView through a shadowed MediaPlayer whose registered media
 * lasts 65 seconds, and check what the view shows: the title, the duration and elapsed labels, the
 * seek bar's maximum and progress, and the play/pause icon pair. By the time each test runs, setUp
 * has already called setUrl and start. From there the test moves playback forward only by
 * advancing the main looper's virtual clock with idle, so the player position and the view's
 * updates move together. Taps, seek bar touch events and direct calls to pause, resume, stop and
 * release are mixed with clock advances, and the state is checked after each step.
 */
package com.pelnotix.libmediacomponent.components.media.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnotix.libmediacomponent.R;
import com.pelnotix.libmediacomponent.utils.ConvertTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerViewTest {
    private static final String URL = "http://cam.local/records/a/song.mp3";
    private static final int LENGTH_MS = 65_000;

    private AudioPlayerView view;
    private SeekBar seekBar;

    @Before
    public void setUp() {
        // The media info must be registered before setUrl and start so the shadow player can
        // prepare this data source. MediaInfo takes the duration, 65000 ms, and a preparation
        // delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL),
                new ShadowMediaPlayer.MediaInfo(LENGTH_MS, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new AudioPlayerView(activity);
        // Attaching the view to a shown activity lets it be measured and laid out. The drag test
        // needs this because it computes touch points from the seek bar's width and height.
        activity.setContentView(view);
        seekBar = view.findViewById(R.id.media_pb_seekBar);
        view.setUrl(URL);
        view.start();
        // A zero-length idle runs only the tasks already due, so start's callbacks settle before
        // any test begins.
        idle(0);
    }

    @Test
    public void startShowsTitleAndDurationThenPlays() {
        assertEquals("song.mp3", text(R.id.media_top_bar_title));
        // 65000 ms formatted as minutes and seconds gives 01:05.
        assertEquals("01:05", text(R.id.media_pb_time_duration));
        assertEquals(LENGTH_MS, seekBar.getMax());
        assertIcons(R.drawable.media_video_btn_pause);
    }

    @Test
    public void tapsAndCodePauseAndResume() {
        idle(1500);
        view.findViewById(R.id.media_play_imgbtn).performClick();
        assertIcons(R.drawable.media_video_btn_play);
        // While paused, three seconds of clock must leave the progress exactly where it was.
        int at = seekBar.getProgress();
        idle(3000);
        assertEquals(at, seekBar.getProgress());
        view.findViewById(R.id.media_play_imgv).performClick();
        assertIcons(R.drawable.media_video_btn_pause);
        idle(1500);
        assertTrue(seekBar.getProgress() > at);

        view.pause();
        assertIcons(R.drawable.media_video_btn_play);
        view.resume();
        assertIcons(R.drawable.media_video_btn_pause);
    }

    @Test
    public void positionMovesBarAndLabelDragHoldsThemAndReleaseSeeks() {
        idle(2500);
        // After 2500 ms of clock the bar is expected at 2000 within 100 ms, and the label shows
        // the same position in whole seconds.
        assertEquals(2000, seekBar.getProgress(), 100);
        assertEquals("00:02", text(R.id.media_pb_time_lapsed));

        // Three quarters of the way across a bar of 65000 gives about 48750, hence the check that
        // the held progress is above 40000.
        float x = seekBar.getWidth() * 3 / 4f, y = seekBar.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        int held = seekBar.getProgress();
        assertTrue(held > 40_000);
        String heldLabel = text(R.id.media_pb_time_lapsed);
        // During the drag the elapsed label follows the thumb and uses the same formatter as this
        // expectation.
        assertEquals(ConvertTools.millisecondsToMinuteOrHours(held), heldLabel);
        // While the finger is still down, clock advances must not overwrite the bar or the label
        // with the playing position.
        idle(3000);
        assertEquals(held, seekBar.getProgress());
        assertEquals(heldLabel, text(R.id.media_pb_time_lapsed));

        touch(MotionEvent.ACTION_UP, x, y);
        assertEquals(heldLabel, text(R.id.media_pb_time_lapsed));
        idle(1500);
        int p = seekBar.getProgress();
        // After release, progress is past the held point by no more than the 1500 ms elapsed. This
        // shows playback resumed from the dragged position rather than from the old one.
        assertTrue(p > held && p <= held + 1500);
    }

    @Test
    public void completesWithPlayIconThenTapReplaysFromStart() {
        // Idling past the 65000 ms length drives the player to completion.
        idle(LENGTH_MS + 1000);
        assertIcons(R.drawable.media_video_btn_play);
        int end = seekBar.getProgress();
        idle(2000);
        assertEquals(end, seekBar.getProgress());

        view.findViewById(R.id.media_play_imgbtn).performClick();
        assertIcons(R.drawable.media_video_btn_pause);
        idle(1500);
        // A tap after completion restarts from zero, so 1500 ms later the bar is expected near
        // 1000.
        assertEquals(1000, seekBar.getProgress(), 100);
    }

    @Test
    public void stopOrReleaseReleasesAndTapsInState2AreIgnored() {
        idle(1500);
        // After stop, neither play control nor resume may restart playback. The icon stays on play
        // and progress stays frozen.
        view.stop();
        assertIcons(R.drawable.media_video_btn_play);
        int at = seekBar.getProgress();
        view.findViewById(R.id.media_play_imgbtn).performClick();
        view.findViewById(R.id.media_play_imgv).performClick();
        view.resume();
        assertIcons(R.drawable.media_video_btn_play);
        idle(3000);
        assertEquals(at, seekBar.getProgress());

        // start works again after stop, and release returns the icon to play.
        view.start();
        idle(1500);
        assertIcons(R.drawable.media_video_btn_pause);
        view.release();
        assertIcons(R.drawable.media_video_btn_play);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Both play controls must show the same drawable, identified by the resource id that
     * Robolectric's drawable shadow records.
     */
    private void assertIcons(int resId) {
        for (int id : new int[] {R.id.media_play_imgbtn, R.id.media_play_imgv}) {
            ImageView icon = view.findViewById(id);
            assertEquals(resId, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * idleFor advances the main looper's fake clock by ms and runs every task that falls due
     * within that window.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
