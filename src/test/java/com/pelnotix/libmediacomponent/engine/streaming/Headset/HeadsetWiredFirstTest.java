/*
 * Drives HeadsetWiredFirst under Robolectric and checks how it routes audio on the AudioManager. A
 * wired headset comes first, a connected Bluetooth headset comes next through SCO, and the
 * speakerphone is the fallback, in each order they appear and disappear. Each step changes the
 * shadowed device state first (the wired flag, adapter enabled, profile state) and then broadcasts
 * the matching intent. So the state is already in place when the receiver runs. The helper idles
 * the main looper after each broadcast so that delivery has finished before the assertions.
 */
package com.pelnotix.libmediacomponent.engine.streaming.Headset;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class HeadsetWiredFirstTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AudioManager audio = context.getSystemService(AudioManager.class);
    private final ShadowBluetoothAdapter bluetooth = shadowOf(BluetoothAdapter.getDefaultAdapter());

    @Test
    public void routesToTheWiredHeadsetThenTheBluetoothHeadsetThenTheSpeakerAsTheyComeAndGo() {
        // With a wired headset already plugged in at construction, neither speaker nor SCO is
        // switched on, even before any listener is registered.
        audio.setWiredHeadsetOn(true);
        HeadsetWiredFirst headset = new HeadsetWiredFirst(context);
        assertFalse(audio.isSpeakerphoneOn());
        assertFalse(audio.isBluetoothScoOn());
        // Broadcasts only reach the headset after this call; unregisterHeadsetListener at the end
        // pairs with it.
        headset.registerHeadsetListener();

        audio.setWiredHeadsetOn(false);
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertTrue(audio.isSpeakerphoneOn());

        bluetooth.setEnabled(true);
        // The adapter is enabled and the HEADSET profile marked connected before the broadcast
        // that reports the connection.
        bluetooth.setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        broadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothProfile.STATE_CONNECTED));
        assertTrue(audio.isBluetoothScoOn());
        assertFalse(audio.isSpeakerphoneOn());

        audio.setWiredHeadsetOn(true);
        // Plugging in a wired headset turns SCO off even though Bluetooth is still connected, and
        // leaves the speaker off.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertFalse(audio.isBluetoothScoOn());
        assertFalse(audio.isSpeakerphoneOn());

        // unplugged with the Bluetooth headset still there: back to it
        audio.setWiredHeadsetOn(false);
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertTrue(audio.isBluetoothScoOn());

        bluetooth.setEnabled(false);
        // Turning the adapter off is reported with ACTION_STATE_CHANGED rather than a profile
        // change, and audio still falls back to the speaker.
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertTrue(audio.isSpeakerphoneOn());
        headset.unregisterHeadsetListener();
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        // Robolectric delivers broadcasts through the main looper, so idling it runs the receivers
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
