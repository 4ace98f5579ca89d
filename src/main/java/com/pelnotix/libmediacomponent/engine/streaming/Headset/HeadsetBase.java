/*
 * Switches AudioManager routing among speakerphone, wired headset and Bluetooth SCO, and re-routes
 * when the system broadcasts headset or Bluetooth changes. The constructor builds the intent
 * filter and the receiver, then calls the subclass hook initAudioMode to pick an initial route.
 * The receiver calls initAudioMode again on a wired unplug, on the adapter turning off and on a
 * Bluetooth disconnect, and routes straight to the new device on a connect. Events only arrive
 * between registerHeadsetListener and unregisterHeadsetListener, so the two calls must be paired.
 */
package com.pelnotix.libmediacomponent.engine.streaming.Headset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

public abstract class HeadsetBase {

    private static final String TAG = HeadsetBase.class.getSimpleName();
    private AudioManager audioManager;
    private Context context;
    private IntentFilter intentFilter;
    private HeadsetReceiver headsetReceiver;


    private HeadsetBase()
    {

    }

    /**
     * initAudioMode is called from here, so a subclass override runs before the subclass's own
     * constructor body and must not depend on its fields.
     */
    public HeadsetBase(Context context)
    {
        this.context = context;
        // Must be set before initAudioMode, because every routing method uses it.
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        headsetReceiver = new HeadsetReceiver();

        initAudioMode();
    }


    public void registerHeadsetListener()
    {
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current plug
        // state to onReceive at once and can re-route immediately.
        context.registerReceiver(headsetReceiver, intentFilter);
    }
    public void unregisterHeadsetListener()
    {
        // Android throws if a receiver that is not registered is unregistered, so call this only
        // after registerHeadsetListener.
        if(headsetReceiver != null)
        {
            context.unregisterReceiver(headsetReceiver);
        }
    }

    abstract void initAudioMode();

    boolean isWiredHeadsetOn()
    {
        return audioManager.isWiredHeadsetOn();
    }

    boolean isBluetoothHeadsetConnected()
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // False on a device without an adapter (null), with Bluetooth disabled, or when the
        // headset profile is in any state other than connected.
        return adapter != null && adapter.isEnabled() &&
                adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothAdapter.STATE_CONNECTED;
    }

    class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(action.equals(Intent.ACTION_HEADSET_PLUG))
            {
                // The extra holds 0 for unplugged and 1 for plugged; any other value falls through
                // the switch and leaves routing as it is.
                if (!intent.hasExtra("state")) {
                    Log.w(TAG, "onReceive: intent has no state");
                    return;
                }
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        Log.d(TAG, "onReceive: wiredHeadset disconnect");
                        initAudioMode();

                        break;

                    case 1:
                        Log.d(TAG, "onReceive: wiredHeadset connect");
                        audioTransfer2WiredHeadset();

                        break;
                }
            }
            // The three checks are independent, and each intent's action matches at most one of
            // them.
            if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
            {
                int bluetoothState = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (bluetoothState)
                {
                    case BluetoothAdapter.STATE_OFF:
                        Log.d(TAG, "onReceive: BluetoothState off");
                        initAudioMode();
                        break;
                    // Turning the adapter on changes no route; routing to Bluetooth waits for a
                    // connection-state broadcast.
                    case BluetoothAdapter.STATE_ON:
                        Log.d(TAG, "onReceive: BluetoothState on");
                        break;
                }
            }
            if(action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED))
            {
                int connectionState = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR);
                // Intermediate states such as connecting and disconnecting are ignored.
                switch (connectionState)
                {
                    case BluetoothProfile.STATE_CONNECTED:
                        Log.d(TAG, "onReceive: BluetoothHeadset connect");
                        audioTransfer2BluetoothHeadset();
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        Log.d(TAG, "onReceive: BluetoothHeadset disconnect");
                        initAudioMode();
                        break;
                }
            }
        }
    }

    /**
     * Stops any SCO link so that the speakerphone takes the audio.
     */
    void audioTransfer2Speaker()
    {
        audioManager.setSpeakerphoneOn(true);
        audioManager.stopBluetoothSco();
        Log.d(TAG, "audioTransfer2Speaker: have setted");
    }
    /**
     * Clearing both SCO and speakerphone leaves the system to route to the plugged headset.
     */
    void audioTransfer2WiredHeadset()
    {
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(false);
        Log.d(TAG, "audioTransfer2WiredHeadset: have setted");
    }
    void audioTransfer2BluetoothHeadset()
    {
        Log.d(TAG, "audioTransfer2BluetoothHeadset: to set, isBluetoothScoOn = "
                + audioManager.isBluetoothScoOn() + " isBluetoothA2dpOn = "
                + audioManager.isBluetoothA2dpOn());

        // Stopping before starting restarts the SCO link. startBluetoothSco connects
        // asynchronously, so the second log may still show the old SCO state.
        audioManager.stopBluetoothSco();
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        audioManager.setSpeakerphoneOn(false);

        Log.d(TAG, "audioTransfer2BluetoothHeadset: have setted, isBluetoothScoOn = "
                + audioManager.isBluetoothScoOn() + " isBluetoothA2dpOn = "
                + audioManager.isBluetoothA2dpOn());
    }
}
