/*
 * Plays a stream's PCM audio through an AudioTrack on its own thread until stop() is called or the
 * stream ends or fails. run() first sets up headset routing and, when a session id is given,
 * communication mode. It then reads the stream's format, builds the track and writes frames from
 * one reused FrameBuffer. On the way out it releases the track, restores the audio mode and
 * unregisters the headset receiver. stop() only sets a flag, which the loop checks between frames.
 */
package com.pelnotix.libmediacomponent.engine.streaming.render;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.pelnotix.libmediacomponent.engine.streaming.Headset.HeadsetBase;
import com.pelnotix.libmediacomponent.engine.streaming.Headset.HeadsetWiredFirst;
import com.pelnotix.libmediacomponent.engine.streaming.IStreamProvider;
import com.pelnotix.libmediacomponent.engine.streaming.exception.TryAgainException;
import com.pelnotix.libmediacomponent.engine.streaming.type.FrameBuffer;
import com.pelnotix.libmediacomponent.engine.streaming.type.MAudioFormat;
import com.pelnotix.libmediacomponent.utils.log.MediaLog;

public class AudioPlayThread implements  Runnable
{
    private final String TAG = AudioPlayThread.class.getSimpleName();

    /**
     * Set from another thread by stop().
     */
    private volatile boolean done;
    private AudioTrack audioTrack;
    private IStreamProvider stream;
    /**
     * Capacity of the FrameBuffer into which each audio frame is read.
     */
    private int AUDIO_BUF_SIZE = 10000;
    private Context context;
    /**
     * -1 selects a music-stream track; any other value selects a voice-call track bound to this
     * session and puts the device in communication mode for the whole run.
     */
    private int audioSessionId;
    /**
     * Zero or negative means the minimum size for the stream's format is computed in run().
     */
    private int bufferSize = -1;

    public AudioPlayThread(Context context, IStreamProvider stream, int audioSessionId, int bufferSize)
    {
        this.context = context;
        this.stream = stream;
        this.audioSessionId = audioSessionId;
        this.bufferSize = bufferSize;
    }

    public void stop()
    {
        MediaLog.d(TAG, "pausePreview audio play");
        done = true;
    }


    @Override
    public void run()
    {
        done = false;


        HeadsetBase headset = new HeadsetWiredFirst(context);
        headset.registerHeadsetListener();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(audioSessionId != -1)
        {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }

        MediaLog.d(TAG, "auido mode is : " + audioManager.getMode());
        MediaLog.d(TAG, "audioSessionId: " + audioSessionId);

        MAudioFormat format = null;
        try{
            format = stream.getAudioFormat();
        }catch (Exception e)
        {
            MediaLog.e(TAG, "get audio format err: " + e.getMessage());
        }

        // Without a format the headset receiver and the call mode are given back, as at the end.
        if( format == null)
        {
            MediaLog.e(TAG, "get audio format err: format is null!");
            if(audioSessionId != -1)
            {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
            headset.unregisterHeadsetListener();
            return;
        }

        // Exactly 2 channels gives stereo and anything else mono; exactly 16 bits gives 16-bit PCM
        // and anything else 8-bit. For example, 1 channel at 16 bits and 8000 Hz gives a mono
        // 16-bit track at 8000 Hz.
        int channel = format.getNChannels() == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int pcmbit =  format.getSampleBits() == 16 ?	AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
        int sampleRateInHZ = format.getFrequency();

        if(bufferSize <= 0)
        {
            bufferSize = AudioTrack.getMinBufferSize(sampleRateInHZ, channel, pcmbit);
        }
        if(audioSessionId != -1)
        {
            audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRateInHZ, channel,
                    pcmbit, bufferSize, AudioTrack.MODE_STREAM, audioSessionId);
        }else
        {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHZ, channel,
                    pcmbit, bufferSize, AudioTrack.MODE_STREAM);
        }




        // The track must be playing before the first write; in stream mode write blocks until the
        // data is queued, which paces the loop.
        audioTrack.play();

        FrameBuffer frameBuffer = new FrameBuffer(AUDIO_BUF_SIZE);


        while(!done)
        {
            try
            {
                // A false result means the stream has ended, so playback stops.
                boolean bret =stream.getNextAudioFrame(frameBuffer);
                if(bret)
                {
                    audioTrack.write(frameBuffer.getBuffer(), 0, frameBuffer.getFrameSize() );
                }else
                {
                    break;
                }

            }catch(TryAgainException e)
            {

            }
            catch (Exception e)
            {
                MediaLog.e(TAG, "get audio frame err: " + e.getMessage());
                break;
            }

        }

        MediaLog.d(TAG, "audio play thread, out while, audiotrack release");

        // Runs on every exit from the loop: stop() called, stream ended, or a read error.
        audioTrack.stop();
        audioTrack.release();

        if(audioSessionId != -1)
        {
            audioManager.setMode(AudioManager.MODE_NORMAL);

            MediaLog.d(TAG, "audio play thread end, setMode(AudioManager.MODE_NORMAL)");
        }

        headset.unregisterHeadsetListener();
    }
}
