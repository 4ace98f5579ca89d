package com.pelnotix.libmediacomponent.engine.streaming.type;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * MAudioFormat entity, serialized by toString as {"codec":..., "frequency":..., "sampleBits":..., "nChannels":...}
 */
public class MAudioFormat implements Serializable {
    /**
     * frequency of audio
     */
    private int frequency;

    /**
     * sample bits of audio
     */
    private int sampleBits;

    private int nChannels;

    /**
     * codec type
     */
    private int codec;

    /**
     * MAudioFormat
     *
     * @param codec   codec type
     * @param nFrequency  audio frequency
     * @param nChannels number of Audio channels
     * @param nSampleBits audio sample bits
     */
    public MAudioFormat(int codec, int nFrequency, int nChannels, int nSampleBits) {
        this.codec = codec;
        this.frequency = nFrequency;
        this.nChannels = nChannels;
        this.sampleBits = nSampleBits;
    }

    /**
     * get codec
     *
     * @return codec type
     */
    public int getCodec() {
        return codec;
    }

    /**
     * get the frequency of audio.
     *
     * @return frequency of audio
     */
    public int getFrequency() {
        return frequency;
    }

    /**
     * get the sample bits of audio
     *
     * @return sample bits of audio
     */
    public int getSampleBits() {
        return sampleBits;
    }

    /**
     * get number of Audio channels
     *
     * @return number of Audio channels
     */
    public int getNChannels() {
        return nChannels;
    }

    /**
     * Returns an empty string if JSON building fails.
     */
    @Override
    public String toString() {
        JSONStringer js = null;
        try {
            js = new JSONStringer().object();
            js.key("codec").value(codec);
            js.key("frequency").value(frequency);
            js.key("sampleBits").value(sampleBits);
            js.key("nChannels").value(nChannels);
            js.endObject();
            return js.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

}
