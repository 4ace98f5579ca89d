/*
 * Applies a fixed priority whenever the base class resets routing: wired headset first, then a
 * connected Bluetooth headset, otherwise the speakerphone.
 */
package com.pelnotix.libmediacomponent.engine.streaming.Headset;

import android.content.Context;

import androidx.annotation.NonNull;

public class HeadsetWiredFirst extends HeadsetBase {

    public HeadsetWiredFirst(@NonNull Context context) {
        super(context);
    }

    @Override
    void initAudioMode() {
        if(isWiredHeadsetOn())
        {
            audioTransfer2WiredHeadset();
        }else if(isBluetoothHeadsetConnected())
        {
            audioTransfer2BluetoothHeadset();
        }else
        {
            audioTransfer2Speaker();
        }
    }
}
