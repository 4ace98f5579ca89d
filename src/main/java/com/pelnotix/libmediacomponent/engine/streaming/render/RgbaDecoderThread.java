/*
 * Runs a loop that pulls raw four-byte-per-pixel frames from a stream provider and paints each
 * one, scaled and centred, onto a SurfaceView. The provider writes into pixelBuf through a
 * FrameBuffer, and bmpBuf wraps that same array, so each frame reaches the bitmap with a single
 * copy. Other threads call stop to end the loop and setViewParam to resize the draw area, which
 * the loop reads under the same lock.
 */
package com.pelnotix.libmediacomponent.engine.streaming.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.pelnotix.libmediacomponent.engine.ICameraObserver;
import com.pelnotix.libmediacomponent.engine.listener.FramePtsChangedListener;
import com.pelnotix.libmediacomponent.engine.streaming.IStreamProvider;
import com.pelnotix.libmediacomponent.engine.streaming.exception.TryAgainException;
import com.pelnotix.libmediacomponent.engine.streaming.type.FrameBuffer;
import com.pelnotix.libmediacomponent.engine.streaming.type.MVideoFormat;
import com.pelnotix.libmediacomponent.utils.log.MediaLog;

import java.nio.ByteBuffer;

public class RgbaDecoderThread implements Runnable {
    private static final String TAG = "MjpgDecoderThread";
    private IStreamProvider streamProvider;
    private MVideoFormat videoFormat;
    /**
     * Volatile so that a stop call from another thread is seen. It is checked once per pass, so
     * the loop exits only after the current getNextVideoFrame call returns.
     */
    private volatile boolean done = false;
    private ByteBuffer bmpBuf;
    private byte[] pixelBuf;
    private int frameWidth;
    private int frameHeight;
    private int viewWidth;
    private int viewHeight;
    private FramePtsChangedListener framePtsChangedListener;
    private ICameraObserver loadingObserver;
    private Bitmap videoFrameBitmap;
    private Rect drawFrameRect;
    private SurfaceHolder surfaceHolder;


    /**
     * Frame sizes are fixed here from the provider's format; a 1280x720 frame gives a 1280*720*4 =
     * 3,686,400-byte buffer. A view that is not a SurfaceView leaves surfaceHolder null, so frames
     * are still pulled but never drawn.
     */
    public RgbaDecoderThread(IStreamProvider streamProvider, View previewView, int viewWidth, int viewHeight) {
        this.streamProvider = streamProvider;
        if (previewView instanceof SurfaceView) {
            MediaLog.i(TAG, "start surface is SurfaceView");
            this.surfaceHolder = ((SurfaceView)previewView).getHolder();
        }
        this.videoFormat = streamProvider.getVideoFormat();
        this.frameWidth = videoFormat.getVideoW();
        this.frameHeight = videoFormat.getVideoH();
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        MediaLog.i(TAG, "start frameHeight=" + frameHeight + " frameWidth=" + frameWidth);
        done = false;
        pixelBuf = new byte[frameWidth * frameHeight * 4];
        // bmpBuf shares pixelBuf's storage, so whatever the provider writes into pixelBuf is what
        // copyPixelsFromBuffer reads.
        bmpBuf = ByteBuffer.wrap(pixelBuf);
        videoFrameBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        drawFrameRect = new Rect(0, 0, frameWidth,  frameHeight);
    }

    public void setLoadingObserver(ICameraObserver loadingListener) {
        MediaLog.d(TAG, "setLoadingObserver   observer = " + loadingListener);
        this.loadingObserver = loadingListener;
    }

    public void setframePtsChangedListener(FramePtsChangedListener framePtsChangedListener) {
        this.framePtsChangedListener = framePtsChangedListener;
    }

    /**
     * Synchronized with the block in run that reads both values, so a frame is never scaled with
     * the width from one call and the height from another.
     */
    public synchronized void setViewParam(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public void stop() {
        this.done = true;
    }

    @Override
    public void run() {
        MediaLog.i(TAG, "start running video thread");
        FrameBuffer frameBuffer = new FrameBuffer(frameWidth * frameHeight * 4);
        // frames are decoded straight into the bitmap's backing pixel buffer
        frameBuffer.setBuffer(pixelBuf);
        boolean getFrameAvailable = false;
        boolean firstFrame = true;
        boolean startVideo = true;
        long startMs = System.currentTimeMillis();
        while (this.done == false) {
            getFrameAvailable = false;
            try {
                // A TryAgainException retries at once. Any other exception returns from run and
                // ends the thread without reaching the final log line.
                getFrameAvailable = this.streamProvider.getNextVideoFrame(frameBuffer);
            } catch (TryAgainException taex) {
                taex.printStackTrace();
                continue;
            }catch (Exception ex) {
                MediaLog.e(TAG, "getNextVideoFrame " + ex.getClass().getSimpleName());
                ex.printStackTrace();
                return;
            }
            if (!getFrameAvailable) {
                continue;
            } else {
                // Empty frames are skipped: nothing is drawn and no PTS is reported for them.
                if (frameBuffer == null || frameBuffer.getFrameSize() == 0) {
                    MediaLog.e(TAG, "getNextVideoFrame buffer == null\n");
                    continue;
                }
                // The previous copyPixelsFromBuffer moved the buffer position to the end, so
                // without this rewind the next copy would find no bytes left.
                bmpBuf.rewind();
                if (videoFrameBitmap != null) {
                    // The loading observer is told false only once, on the first non-empty frame.
                    if (firstFrame) {
                        MediaLog.i(TAG, "get first Frame");
                        firstFrame = false;
                        if (loadingObserver != null) {
                            loadingObserver.notify(false);
                        }
                    }

                    videoFrameBitmap.copyPixelsFromBuffer(bmpBuf);
                } else {
                    continue;
                }
                    if (surfaceHolder != null) {
                        Canvas canvas = surfaceHolder.lockCanvas();
                        // The surface is not ready, so this frame is dropped and, through
                        // continue, gets no PTS callback.
                        if (canvas == null) {
                            continue;
                        }
                        synchronized (this) {
                            // Recomputed for every frame so that a setViewParam call takes effect
                            // on the next draw.
                            drawFrameRect = getScaledPosition(frameWidth, frameHeight, viewWidth, viewHeight);
                        }
                        canvas.drawBitmap(videoFrameBitmap, null, drawFrameRect, null);
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    } else {
                        MediaLog.i(TAG, "surfaceHolder is null");
                    }
                // Reached even when surfaceHolder is null; only the earlier continue paths, such
                // as a null canvas, skip this callback.
                if(framePtsChangedListener != null) {
                    framePtsChangedListener.onFramePtsChanged(frameBuffer.getPresentationTime());
                }
            }
        }
        MediaLog.i(TAG, "stopMPreview video thread");
    }

    /**
     * Fits the source inside the destination with its aspect ratio kept and the result centred,
     * comparing cross-multiplied sizes instead of dividing ratios.
     */
    private static Rect getScaledPosition(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        // The view is taller than the frame's ratio: use the full width and centre vertically. For
        // 1280x720 into 1080x1920, 777600 < 2457600, the height is 1080*720/1280 = 607, top is
        // (1920-607)/2 = 656 and bottom is 1264.
        if (dstWidth * srcHeight < dstHeight * srcWidth) {
            left = 0;
            right = dstWidth;
            top = (dstHeight - dstWidth * srcHeight / srcWidth) / 2;
            bottom = dstHeight - top;
        } else if (dstWidth * srcHeight > dstHeight * srcWidth) {
            left = (dstWidth - dstHeight * srcWidth / srcHeight) / 2;
            right = dstWidth - left;
            top = 0;
            bottom = dstHeight;
        } else {
            left = 0;
            right = dstWidth;
            top = 0;
            bottom = dstHeight;
        }
        return new Rect(left, top, right, bottom);
    }
}
