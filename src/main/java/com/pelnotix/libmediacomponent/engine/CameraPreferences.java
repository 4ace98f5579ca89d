package com.pelnotix.libmediacomponent.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnotix.libmediacomponent.engine.streaming.type.MAudioFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-camera settings kept in SharedPreferences. The audio format of a camera is stored under
 * AUDIO_FORMAT_KEY + uid, in the JSON form that MAudioFormat.toString writes.
 */
public class CameraPreferences {
    public static final String PREFERENCES_NAME = "camera_preferences";
    public static final String AUDIO_FORMAT_KEY = "audio_format_";

    /**
     * Returns null when nothing is stored for the uid or the stored text is not such JSON.
     */
    public static MAudioFormat getAudioFormatFromPreferences(Context context, String uid) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // For a uid of "cam1" the key is "audio_format_cam1".
        String json = preferences.getString(AUDIO_FORMAT_KEY + uid, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            // All four keys are required. A missing key or a value that is not a number throws
            // JSONException, which gives null.
            return new MAudioFormat(object.getInt("codec"), object.getInt("frequency"),
                    object.getInt("nChannels"), object.getInt("sampleBits"));
        } catch (JSONException e) {
            return null;
        }
    }
}
