/*
 * Feeds H.264 frames from a stream into a MediaCodec and releases the decoded outputs to its
 * surface on a dedicated thread. setDecoder must supply a configured codec before run; run returns
 * at once when none is set, and releases the codec when it ends. Each loop step fetches a frame,
 * queues it with its time in microseconds and drains at most one output. That output is rendered
 * unless the display is paused, and its time in seconds goes to the listener. The loading observer
 * hears true at the start and after 5 s without frames, and false once output arrives.
 * setDisplayPaused and the loop hand off through the volatile displayPaused and outputRender
 * fields.
 */
package com.pelnotix.libmediacomponent.engine.streaming.render;

import android.media.MediaCodec;
import android.os.Build;
import android.view.Surface;

import com.pelnotix.libmediacomponent.engine.ICameraObserver;
import com.pelnotix.libmediacomponent.engine.listener.FramePtsChangedListener;
import com.pelnotix.libmediacomponent.engine.streaming.IStreamProvider;
import com.pelnotix.libmediacomponent.engine.streaming.exception.TryAgainException;
import com.pelnotix.libmediacomponent.engine.streaming.type.FrameBuffer;
import com.pelnotix.libmediacomponent.utils.log.MediaLog;

import java.nio.ByteBuffer;

public class H264DecodeThread implements Runnable{

    private final String TAG = getClass().getSimpleName();

    /**
     * Written by stop() on another thread and read by the loop, setMediacodeSurface and
     * setDisplayPaused.
     */
    private volatile boolean done = false;
    private MediaCodec decoder = null;
    private boolean freeze = false;

    /**
     * Transitions: notReady to ready on the first setDecoder, ready to run on the first I-frame
     * below API 23, run to freezed on freeze, freezed to attached on setDecoder, and attached to
     * ready on unfreeze.
     */
    private enum DecoderState {notReady, ready, run, freezed, attached};
    private enum DecoderOperation {set, freeze, unfreeze};
    private DecoderState decoderState = DecoderState.notReady;


    private ByteBuffer[] inputBuffers = null;

    private PreviewCallback previewCallback;
    /**
     * 1920 * 1080 * 4 = 8,294,400 bytes, the capacity for one compressed frame.
     */
    private int BUFFER_SIZE = 1920 * 1080 * 4;
    public H264DecodeThread(IStreamProvider stream)
    {
        this.stream = stream;
        freeze = false;
        decoderState = DecoderState.notReady;
    }


    private IStreamProvider stream;
    private ICameraObserver loadingObserver;
    private FramePtsChangedListener framePtsChangedListener;
    public void setPreviewCallback(PreviewCallback previewCallback)
    {
        this.previewCallback = previewCallback;
    }

    /**
     * Starts the codec itself, so the caller passes one that is configured but not started. Each
     * run() releases its codec, so a new one is needed before every run.
     */
    public void setDecoder(MediaCodec decoder)
    {
        MediaLog.d(TAG, "start setDecoder decoder="+decoder);
        displayPaused = false;
        this.decoder = decoder;
        this.decoder.start();
        setDecoderState(DecoderOperation.set);
        MediaLog.d(TAG, "end setDecoder");
    }
    public void setLoadingObserver(ICameraObserver observer)
    {
        MediaLog.d(TAG,"setLoadingObserver   observer = "+observer);
        this.loadingObserver = observer;
    }
    public void setframePtsChangedListener(FramePtsChangedListener framePtsChangedListener){
        MediaLog.d(TAG,"start freezeDecoder: "+freeze);
        this.framePtsChangedListener = framePtsChangedListener;
    }
    /**
     * Meant to be called as freeze, then setDecoder with the new codec, then unfreeze. Unfreezing
     * moves attached to ready, so below API 23 input waits for the next I-frame.
     */
    public void freezeDecoder(boolean freeze)
    {
        MediaLog.d(TAG,"start freezeDecoder: "+freeze);
        this.freeze = freeze;
        DecoderOperation operation = DecoderOperation.freeze;
        if(!freeze)
        {
            operation = DecoderOperation.unfreeze;
        }
        setDecoderState(operation);
        if(!freeze)
        {
            this.inputBuffers = decoder.getInputBuffers();
        }
        MediaLog.d(TAG,"end freezeDecoder");
    }

    public void setMediacodeSurface(Surface mSurface) {
        MediaLog.d(TAG, "start  setMediacodeSurface surface = "+mSurface);
        // setOutputSurface exists only from API 23; below that, and once the thread is done, the
        // surface is not changed. A failure is only logged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if(!done)
            {
                MediaLog.d(TAG, "test002 start setOutputSurface outputRender="+outputRender);
                try {
                    decoder.setOutputSurface(mSurface);
                    MediaLog.d(TAG, "test002 setOutputSurface success");
                } catch (Exception e) {
                    MediaLog.d(TAG, "test002 setOutputSurface Exception:"+e.getClass().getSimpleName());
                    if(e instanceof MediaCodec.CodecException)
                    {
                        MediaCodec.CodecException ce = (MediaCodec.CodecException)e;

                        MediaLog.d(TAG, "test002 setOutputSurface Exception:"+e.getClass().getSimpleName()+", isRecoverable = "+ce.isRecoverable()+", isTransient = "+ce.isTransient());
                    }

                }
            }
        }
        MediaLog.d(TAG, "end setMediacodeSurface surface = "+mSurface);
    }

    public void stop()
    {
        MediaLog.d(TAG, "stopPreview video decode thread");
        this.done = true;
        // Cleared so that the loop's last iterations render output and a waiting setDisplayPaused
        // is not held back.
        displayPaused = false;
    }

    @Override
    public void run()
    {

        if(decoder == null)
        {
            MediaLog.e(TAG, "decoder not set");
            return;
        }
        done = false;

        boolean firstFrame = true;

        // 20 ms wait for a free input buffer and for a decoded output buffer.
        int timeoutUs = 20000;

        FrameBuffer codecData = new FrameBuffer(BUFFER_SIZE);

        inputBuffers = decoder.getInputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        long lastFrameGetTime = System.currentTimeMillis();
        // Milliseconds without a fetched frame before loading is reported again.
        long frametimeout = 5000;
        boolean loading = true;
        int inputBufId = -1;
        int outputBufId = -1;
        MediaLog.d(TAG, "start while( !done )");
        MediaLog.d(TAG, "test002 run in video decode thread");
        outputRender = true;
        if(loadingObserver!= null)
        {
            loadingObserver.notify(loading);
        }
        while( !done)
        {
            // a paused display is acknowledged here; output is then decoded without rendering
            outputRender = !displayPaused;
            try
            {
                // no frame for a while: report loading again
                if(!loading)
                {
                    // For example, with the last frame at 10,000 ms and the current time at 15,001
                    // ms, the gap of 5,001 exceeds 5,000, so loading is set and reported.
                    if( (System.currentTimeMillis() - lastFrameGetTime) > frametimeout)
                    {
                        loading = true;
                        if(loadingObserver!= null)
                        {
                            loadingObserver.notify(loading);
                        }
                    }
                }
                boolean bret = stream.getNextVideoFrame(codecData);
                if(bret)
                {
                    lastFrameGetTime = System.currentTimeMillis();

                    // Until the first output has been decoded this is skipped, and the
                    // first-output branch below reports false instead.
                    if(!firstFrame && loading)
                    {
                        loading = false;
                        if(loadingObserver!= null)
                        {
                            loadingObserver.notify(loading);
                        }
                    }

                    // A rejected frame is dropped, and this iteration drains no output.
                    if(!canputFrame(codecData))
                    {
                        MediaLog.e(TAG, "test003 can not put frame");
                        continue;
                    }
                    try
                    {
                        inputBufId = decoder.dequeueInputBuffer(timeoutUs);
                    }catch(Exception e)
                    {
                        MediaLog.e(TAG, "test003 dequeueInputBuffer Exception:"+e.getClass().getSimpleName());
                        continue;
                    }
                    // A negative index means no input buffer became free within 20 ms; the frame
                    // is lost, but output is still drained below.
                    if(inputBufId >= 0)
                    {
                        ByteBuffer inputBuffer = decoder.getInputBuffer(inputBufId);

                        inputBuffer.clear();
                        inputBuffer.rewind();
                        inputBuffer.put(codecData.getBuffer(), 0, codecData.getFrameSize() );
                        // Seconds to microseconds: a time of 1.5 gives 1,500,000.
                        long timestamp = (long) (codecData.getPresentationTime() * 1000.0 * 1000.0);

                        try
                        {
                            decoder.queueInputBuffer(inputBufId, 0, codecData.getFrameSize(), timestamp, 0);
                        }catch(Exception e)
                        {
                            MediaLog.e(TAG, "queueInputBuffer Exception: "+e.getClass().getSimpleName()+", inputBufId = "+ inputBufId + ", pts: " + codecData.getPresentationTime() + ", error:" + e.getMessage());
                            continue;
                        }
                    }
                    else
                    {
                        MediaLog.e(TAG, "getInputBuffer failed: inputBufId = " + inputBufId);
                    }

                    // At most one output buffer is drained per frame, also when no input buffer
                    // was free, since the codec holds inputs until outputs return; outputs beyond
                    // that wait for later iterations.
                    outputBufId = decoder.dequeueOutputBuffer(info, timeoutUs);
                    // Negative results, meaning none ready or a format or buffer change, are
                    // skipped without action.
                    if (outputBufId >= 0)
                    {
                        if( firstFrame)
                        {
                            firstFrame = false;
                            if(loadingObserver!= null)
                            {
                                loadingObserver.notify(false);
                            }
                            MediaLog.d(TAG, "test002 dequeueOutputBuffer first frame: "+ outputBufId + ", pts: "+codecData.getPresentationTime());
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            try
                            {
                                // Passing true renders the buffer to the surface; either way
                                // it returns to the codec.
                                decoder.releaseOutputBuffer(outputBufId, outputRender);
                            }
                            catch (Exception e)
                            {
                                MediaLog.e(TAG, "test002 releaseOutputBuffer Exception:"+e.getClass().getSimpleName()+", "+e.getMessage());
                            }
                        }
                        else
                        {
                            // Below API 23 every output is rendered; display pausing has no effect
                            // there.
                            try
                            {
                                decoder.releaseOutputBuffer(outputBufId, true);
                            }
                            catch (Exception e) {
                                MediaLog.e(TAG, "releaseOutputBuffer meet Exception: "+e.getClass().getSimpleName()+", "+e.getMessage());
                            }
                        }
                        if (framePtsChangedListener != null){
                            // Microseconds back to seconds: 1,500,000 gives 1.5. The value is the
                            // decoded buffer's time, which need not be the frame just queued.
                            framePtsChangedListener.onFramePtsChanged(info.presentationTimeUs / 1000.0 / 1000.0);
                        }
                    }
                }
                else
                {
                    // The stream reports no more frames, so decoding ends.
                    break;
                }
            }
            catch(TryAgainException e)
            {

            }
            catch (Exception e)
            {
                // Any other failure ends the loop, and the codec is then released.
                MediaLog.e(TAG, "video frame get err: " + e.getClass().getSimpleName()+", "+e.getMessage());
                break;
            }
        }
        MediaLog.d(TAG, "test002 start decoder exit");

        try
        {
            // After release the codec cannot be started again.
            decoder.stop();
            decoder.release();
            MediaLog.d(TAG, "test002 completed decoder exit");
        } catch (Exception e)
        {
            e.printStackTrace();
            MediaLog.d(TAG, "test002 decoder exit Exception:"+e.getClass().getSimpleName());
        }
    }

    /**
     * Pairs of state and operation not listed leave the state unchanged; a set applied in ready,
     * run or attached does so without logging.
     */
    private void setDecoderState(DecoderOperation operation)
    {
        MediaLog.d(TAG, "setDecoderState operation = "+operation);
        if(operation == DecoderOperation.set)
        {
            if(decoderState == DecoderState.notReady)
            {
                decoderState = DecoderState.ready;
            }else if(decoderState == DecoderState.freezed)
            {
                decoderState = DecoderState.attached;
            }
        }else if(operation == DecoderOperation.unfreeze)
        {
            if(decoderState == DecoderState.attached)
            {
                decoderState = DecoderState.ready;
            }else
            {
                MediaLog.e(TAG, "decoder status set error, may not set decoder first");
            }
        }else if(operation == DecoderOperation.freeze)
        {
            if(decoderState == DecoderState.run)
            {
                decoderState = DecoderState.freezed;
            }else
            {
                MediaLog.e(TAG, "decoder freeze error, may can not freeze decoder here");
            }

        }

    }

    private boolean canputFrame(FrameBuffer codecData)
    {
        // from API 23 on every frame is fed; older levels wait for an I-frame first
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return true;
        }

        // In ready, every frame is dropped until an I-frame arrives. In notReady, freezed and
        // attached, every frame is dropped.
        if(decoderState == DecoderState.run)
        {
            return true;
        }else if(decoderState == DecoderState.ready )
        {
            if(codecData.getIsIFrame())
            {
                decoderState = DecoderState.run;
                return true;
            }
        }
        return false;
    }


    public interface PreviewCallback {
        void onPreviewFrame(byte[] data);
    }


    public void setDisplayPaused(boolean pause) {
        MediaLog.d(TAG, "setDisplayPaused is "+pause+" outputRender="+outputRender);
        // The loop reads this at the top of each iteration and copies it, inverted, into
        // outputRender.
        displayPaused = pause;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (pause) {
                // From API 23 a pause blocks the caller in 50 ms steps until the decode loop has
                // cleared outputRender or the thread is done.
                while (outputRender && !done) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    MediaLog.d(TAG, "test002 sleep setDisplayPaused outputRender=" + outputRender);
                }
            }
        }
    }

    /**
     * displayPaused is the caller's request and outputRender the loop's acknowledgement. Both
     * cross threads, hence volatile.
     */
    private volatile boolean displayPaused = false;
    private volatile boolean outputRender = true;
}
