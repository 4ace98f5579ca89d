/*
 * Checks that AudioFocusUtil asks the activity's AudioManager for transient focus on the music
 * stream. When that request fails, it shows a toast asking the user to close other audio apps. On
 * release it abandons focus with the same listener it used when requesting. The static singleton
 * field is cleared first so that getInstance builds an instance for this test.
 */
package com.pelnotix.libmediacomponent.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioFocusUtilTest {

    @Test
    public void requestGainsMusicFocusOrShowsAToastAndReleaseGivesItBack() {
        // the singleton keeps the AudioManager of the first context; this test brings its own
        ReflectionHelpers.setStaticField(AudioFocusUtil.class, "audioFocusUtil", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowAudioManager audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
        AudioFocusUtil focus = AudioFocusUtil.getInstance();

        focus.requestAudioFocus(activity);
        ShadowAudioManager.AudioFocusRequest request = audio.getLastAudioFocusRequest();
        assertEquals(AudioManager.STREAM_MUSIC, request.streamType);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, request.durationHint);
        // A granted request shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        // Makes the next focus request fail, so the second call takes the toast branch.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        focus.requestAudioFocus(activity);
        assertEquals("Please close other app playing audio", ShadowToast.getTextOfLatestToast());

        focus.releaseAudioFocus();
        // assertSame checks that the very listener from the first request is the one abandoned,
        // not merely an equal one.
        assertSame(request.listener, audio.getLastAbandonedAudioFocusListener());
    }
}
