/*
 * Checks that CameraPreferences.getAudioFormatFromPreferences reads back an MAudioFormat stored
 * under "audio_format_" plus the camera id in the "camera_preferences" shared preferences, written
 * as its own toString() output. It also checks that an entry with only a codec gives null, and so
 * does an id with no entry.
 */
package com.pelnotix.libmediacomponent.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.pelnotix.libmediacomponent.engine.streaming.type.MAudioFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraPreferencesTest {

    @Test
    public void aStoredAudioFormatIsReadBackFromTheJsonMAudioFormatWrites() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so both entries are in place before the reads below.
        context.getSharedPreferences("camera_preferences", Context.MODE_PRIVATE).edit()
                .putString("audio_format_cam1", new MAudioFormat(3, 44100, 2, 8).toString())
                .putString("audio_format_cam2", "{\"codec\":3}").commit();

        MAudioFormat format = CameraPreferences.getAudioFormatFromPreferences(context, "cam1");
        assertEquals(3, format.getCodec());
        assertEquals(44100, format.getFrequency());
        assertEquals(2, format.getNChannels());
        assertEquals(8, format.getSampleBits());
        // cam2 holds a codec and nothing else, and cam3 has no entry at all; both come back as
        // null.
        assertNull(CameraPreferences.getAudioFormatFromPreferences(context, "cam2"));
        assertNull(CameraPreferences.getAudioFormatFromPreferences(context, "cam3"));
    }
}
