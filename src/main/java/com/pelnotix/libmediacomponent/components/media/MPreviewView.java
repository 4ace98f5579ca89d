/*
 * Hosts a video preview. It builds a TextureView or SurfaceView inside a container, waits for its
 * surface, then hands that view to a MediaStreamPlayer and starts the stream on a background
 * thread. startPreview only records needStart while no surface exists; the surface callbacks then
 * call startStreamingAndDecode. Losing the surface pauses display through freezeDecoder, and a
 * returning surface resumes it, with the freeze flag guarding against pausing twice. The render
 * view is sized to keep the frame aspect ratio inside the parent, and touch handling adds pinch
 * zoom, drag and double-tap zoom by setting pivot, scale and translation on the render view.
 */
package com.pelnotix.libmediacomponent.components.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotix.libmediacomponent.R;
import com.pelnotix.libmediacomponent.engine.ICameraObserver;
import com.pelnotix.libmediacomponent.engine.listener.FramePtsChangedListener;
import com.pelnotix.libmediacomponent.engine.listener.StreamFormatListener;
import com.pelnotix.libmediacomponent.engine.streaming.MediaStreamPlayer;
import com.pelnotix.libmediacomponent.engine.streaming.StreamRequest;
import com.pelnotix.libmediacomponent.engine.streaming.exception.PreviewingByOthersException;
import com.pelnotix.libmediacomponent.engine.streaming.type.MVideoFormat;
import com.pelnotix.libmediacomponent.engine.streaming.type.PreviewStreamParam;
import com.pelnotix.libmediacomponent.engine.streaming.type.SurfaceType;
import com.pelnotix.libmediacomponent.engine.streaming.type.VideoStreamParam;
import com.pelnotix.libmediacomponent.utils.log.MediaLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as both texture listener and surface-holder callback, so either render view type drives the
 * same create, resize and destroy logic. setStream must be called before the surface appears,
 * because the surface callbacks read mediaStreamPlayer.
 */
public class MPreviewView extends RelativeLayout implements TextureView.SurfaceTextureListener, SurfaceHolder.Callback {
    private static String TAG = MPreviewView.class.getSimpleName();

    private ProgressBar mProgressBar;
    private ImageView mPreviewImage;
    private RelativeLayout txvContainer;
    private View parentView;

    /**
     * True between a surface-created or texture-available callback and the matching destroy. While
     * it is false, setTextViewArea returns early and startPreview defers the start.
     */
    private boolean hasSurface = false;
    /**
     * Set by startPreview when no surface is ready yet, so the next surface callback starts the
     * stream. Cleared by startStreamingAndDecode and by stopPreview.
     */
    private boolean needStart = false;

    /**
     * For a SurfaceView this is the holder's surface. For a TextureView it is a Surface built here
     * around the texture, and it is released when a new texture replaces it.
     */
    private Surface surface;   // 当前渲染Surface缓存

    private FramePtsChangedListener framePtsChangedListener = null;

    /**
     * The render view, a TextureView or SurfaceView chosen by surfaceType. It is null until the
     * first startPreview and is reused by later previews.
     */
    private View surfaceView;

    /**
     * Frame size, taken from the stream request or from decoder format callbacks. A value of 0
     * means unknown, and setTextViewArea then lays nothing out.
     */
    private int frameWidth = 0;
    private int frameHeigth = 0;
    /**
     * Parent size at the last applied layout. createRenderView resets it to 0, so the first
     * setTextViewArea for a new view always applies.
     */
    private int lastWidth = 0;
    private int lastHeigth = 0;

    private OnStreamingStatusChangedListener onStreamingStatusChangedListener;

    private OnStreamSizeChangeListener onStreamSizeChangeListener;

    /**
     * True while display output is paused by freezeDecoder. It stops a second pause and is cleared
     * on resume or stop.
     */
    private boolean freeze = false;

    private RelativeLayout connect_loading_layout;
    private ProgressBar connect_loading_bar;
    private TextView connect_loading_txt;

    /**
     * Pinch zoom is clamped to 1x through 5x. Two fingers 100 px or less apart neither start nor
     * continue a zoom.
     */
    private static final float MAX_SCALE = 5f;
    private static final float MIN_SCALE = 1f;
    private static final float MIN_DISTANCE = 100f;

    /**
     * pA is the first finger's down position, which is the drag origin. Together with pB it holds
     * both fingers at the start of a pinch.
     */
    private PointF pA = new PointF();
    private PointF pB = new PointF();
    /**
     * Zoom pivot for the current gesture, in unscaled view coordinates.
     */
    private PointF midPoint = new PointF();

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    /**
     * DRAG after one finger goes down, ZOOM after a second finger lands far enough away, NONE
     * otherwise.
     */
    private int mode = NONE;

    /**
     * oldScale and oldDist are the scale and finger distance at the start of a pinch; scale is the
     * current zoom.
     */
    private float oldDist = 1f, oldScale = 1f, scale = 1f;
    /**
     * Translation at the end of the last drag. It is added to each new finger offset, so
     * successive drags accumulate.
     */
    private float[] oldDrag = new float[]{0f, 0f};
    private float[] drag = new float[]{0f, 0f};  //拖动
    /**
     * Intermediate zoom step used by double tap and by the scale label.
     */
    private static final float MID_SCALE = 2.5f;

    private float[] touchMidPoint = new float[]{0f, 0f}; //双指触摸点的中间点
    /**
     * Pivot last applied to the render view. A new gesture uses it to map screen points back into
     * unscaled coordinates.
     */
    private float[] pivotPoint = new float[]{0f, 0f};  //缩放中心点


    private GestureDetector gestureDetector = null;
    private ClickListener clickListener = null;
    private TextView scaleTxt;
    /**
     * Hides scaleTxt three seconds after the zoom returns to 1x. It is replaced each time it is
     * restarted.
     */
    private Timer hideScaleTxtTimer;

    /**
     * Supplied only through setStream; the view never creates one itself.
     */
    private MediaStreamPlayer mediaStreamPlayer = null;

    /**
     * Passed to the player together with the render view. For a panorama frame it also switches
     * the layout to wrap content.
     */
    private boolean sdkRender = false;

    /**
     * Chooses which render view createRenderView builds. It takes effect only before the first
     * startPreview, because the view is then reused.
     */
    private int surfaceType = SurfaceType.SURFACE_TYPE_SURFACE_VIEW;

    /**
     * Off by default. While it is false, onTouchEvent and double taps apply no zoom or drag.
     */
    private boolean enableZoom = false;

    public MPreviewView(Context context) {
        this(context, null);
    }

    public MPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. The layout is inflated first, because initClickListen needs
     * scaleTxt from it.
     */
    public MPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        initClickListen();
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.media_render_view_layout, this);
        mProgressBar = findViewById(R.id.media_camera_preview_loading);
        mPreviewImage = findViewById(R.id.media_camera_pv_image);
        txvContainer = findViewById(R.id.media_txv_container);
        // The container's parent is watched because its size changes the area the render view may
        // fill.
        parentView = (View) txvContainer.getParent();

        connect_loading_layout = findViewById(R.id.media_connect_loading_layout);
        connect_loading_bar = findViewById(R.id.media_connect_loading_bar);
        connect_loading_txt = findViewById(R.id.media_connect_loading_txt);
        scaleTxt = findViewById(R.id.media_scale_txt);

        /**
         * 监听父布局变化。进行可用区域调整
         */
        parentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v,
                                       int newLeft, int newTop, int newRight,
                                       int newBottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {

                // Only a change in width or height matters; a pure move keeps the computed area.
                if ((newRight - newLeft) == (oldRight - oldLeft) &&
                        (newBottom - newTop) == (oldBottom - oldTop)) {
                    return;
                }
                // Posted so that setTextViewArea runs after this layout pass, when the new sizes
                // can be read.
                txvContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        setTextViewArea();
                    }
                });
            }
        });
    }

    public void setContainerBackground(int resid) {
        // Ids of 0 or below are ignored, so passing 0 cannot clear the background.
        if (txvContainer != null && resid > 0) {
            txvContainer.setBackgroundResource(resid);
        }
    }

    public void setEnableZoom(boolean enableZoom) {
        this.enableZoom = enableZoom;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setSdkRender(boolean sdkRender) {
        this.sdkRender = sdkRender;
    }

    public void setSurfaceType(int surfaceType) {
        this.surfaceType = surfaceType;
    }

    /**
     * 根据渲染控件类型，创建对应的渲染控件
     *
     * @return
     */
    private View createRenderView() {
        MediaLog.d(TAG, "createRenderView surfaceType:" + surfaceType);
        // A new view has no surface yet and has never been laid out, so the surface flag and the
        // last parent size are reset.
        hasSurface = false;
        lastWidth = 0;
        lastHeigth = 0;
        View view = null;
        // Any surfaceType other than the two known values yields null.
        if (surfaceType == SurfaceType.SURFACE_TYPE_TEXTURE_VIEW) {
            TextureView textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(this);
            view = textureView;
        } else if (surfaceType == SurfaceType.SURFACE_TYPE_SURFACE_VIEW) {
            SurfaceView surfaceView = new SurfaceView(getContext());
            surfaceView.getHolder().addCallback(this);
            view = surfaceView;
        }

        if (view == null) {
            return null;
        }

        // The view fills the container and is centered until setTextViewArea knows the frame size
        // and shrinks it.
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(params);
        view.setId(R.id.preview_render_view);
        return view;
    }

    public void setBackgroundImage(int resId) {
        mPreviewImage.setImageResource(resId);
    }

    public void setBackgroundImage(byte[] image) {
        if (image != null) {
            // Bytes that do not decode give a null bitmap, which clears the image.
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            mPreviewImage.setImageBitmap(bitmap);
        }
    }

    /**
     * key is a string resource id for the loading message.
     */
    public void showConnectLoading(int key) {
        connect_loading_txt.setText(key);
        connect_loading_layout.setVisibility(VISIBLE);
    }

    public void closeConnectLoading() {
        connect_loading_layout.setVisibility(GONE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        MediaLog.d(TAG, " surfaceCreated hasSurface=" + hasSurface + " needStart=" + needStart);
        if (!hasSurface) {
            hasSurface = true;
            // Kept so that resumeDecoder can give the decoder this surface again after a pause.
            surface = holder.getSurface();
        }

        // Order matters: size the view first, then start a pending preview, then resume output in
        // case the stream was frozen when the surface went away.
        setTextViewArea();
        if (needStart) {
            startStreamingAndDecode();
        }
        resumeDecoder();
        // While nothing is streaming, the placeholder image stays visible over the empty surface.
        if (!mediaStreamPlayer.isStreaming()) {
            setCameraImageVisibility(View.VISIBLE);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        MediaLog.d(TAG, " surfaceChanged width:" + width + " height:" + height);
        if (mediaStreamPlayer != null) {
            // The player's viewport follows the surface size, starting at 0,0.
            mediaStreamPlayer.setViewPort(0, 0, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        MediaLog.d(TAG, " surfaceDestroyed");
        // Display is paused rather than the stream stopped, so a returning surface can resume it.
        hasSurface = false;
        freezeDecoder();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        MediaLog.d(TAG, " onSurfaceTextureAvailable hasSurface=" + hasSurface + " needStart=" + needStart);
        if (!hasSurface) {
            hasSurface = true;
            // Wrapping the SurfaceTexture in a Surface gives the decoder the same kind of output
            // target it gets from a SurfaceView; the wrapper of a destroyed texture is released.
            if (surface != null) {
                surface.release();
            }
            surface = new Surface(surfaceTexture);
        }

        // Same sequence as surfaceCreated: layout, pending start, then resume.
        setTextViewArea();
        if (needStart) {
            startStreamingAndDecode();
        }
        resumeDecoder();

        if (!mediaStreamPlayer.isStreaming()) {
            setCameraImageVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture facSurface, int width, int height) {
        MediaLog.d(TAG, " onSurfaceTextureSizeChanged width:" + width + " height:" + height);
        if (mediaStreamPlayer != null) {
//          this method can set preview size.
            mediaStreamPlayer.setViewPort(0, 0, width, height);
        }
        // A new texture size invalidates the zoom pivot and translation, so zoom returns to 1x
        // with no offset.
        resetScale();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        MediaLog.d(TAG, " onSurfaceTextureDestroyed");
        hasSurface = false;
        freezeDecoder();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Must be set before startPreview. The surface callbacks, setTextViewArea and the start thread
     * all read it.
     */
    public void setStream(MediaStreamPlayer mediaStreamPlayer) {
        this.mediaStreamPlayer = mediaStreamPlayer;
    }

    /**
     * Creates the render view once and inserts it at index 0, the bottom of the container's
     * drawing order.
     */
    public void startPreview() {
        if (surfaceView == null) {
            surfaceView = createRenderView();
            txvContainer.addView(surfaceView, 0);
        }

        MediaLog.i(TAG, "startStream ------- hasSurface= " + hasSurface);
        MediaLog.i(TAG, "startStream ------- needStart= " + needStart);

        // Without a surface the start is deferred; the surface callback that sets hasSurface then
        // calls startStreamingAndDecode.
        if (!hasSurface) {
            needStart = true;
            MediaLog.i(TAG, "startStream ------- needStart= true ");
        } else {
            startStreamingAndDecode();
        }
    }


    public void setLoadingBarVisibility(int visibility) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(visibility);
        }
    }

    /**
     * capture refuses to read a frame while this image is visible.
     */
    public void setCameraImageVisibility(int visibility) {
        if (mPreviewImage != null) {
            mPreviewImage.setVisibility(visibility);
        }
    }

    /**
     * Only one listener is kept. It is passed to the player when the stream starts, so a listener
     * added after that is not passed on until the next start.
     */
    public void addFramePtsChangedListener(FramePtsChangedListener framePtsChangedLitener) {
        this.framePtsChangedListener = framePtsChangedLitener;
    }

    /**
     * 根据流请求中的分辨率，计算实际展示区域
     */
    public void setTextViewArea() {
        // Requires a live surface and a render view. The frame size comes from the preview
        // parameters first, otherwise from the video file's dimensions.
        if (!hasSurface || surfaceView == null) {
            MediaLog.e(TAG, "surfaceView == null!");
            return;
        }

        StreamRequest streamRequest = mediaStreamPlayer.getStreamRequest();
        if (streamRequest != null && streamRequest.getPreviewStreamParam() != null) {
            PreviewStreamParam previewStreamParam = streamRequest.getPreviewStreamParam();
            frameHeigth = previewStreamParam.getHeight();
            frameWidth = previewStreamParam.getWidth();
        } else if (streamRequest != null && streamRequest.getVideotreamParam() != null) {
            VideoStreamParam videotreamParam = streamRequest.getVideotreamParam();
            frameHeigth = videotreamParam.getDeviceFile().getFileHeight();
            frameWidth = videotreamParam.getDeviceFile().getFileWidth();
        }

        if (frameHeigth == 0 || frameWidth == 0) {
            MediaLog.e(TAG, "frameHeigth == 0 || frameWidth == 0");
            return;
        }

        // Sizes come from this view's own parent, not from the container's parent watched in
        // initView.
        View parent = (View) getParent();
        int mWidth = parent.getWidth();
        int mHeigth = parent.getHeight();

        MediaLog.i(TAG, "setTextViewArea mWidth:" + mWidth + " mHeigth:" + mHeigth);
        MediaLog.i(TAG, "setTextViewArea frameWidth:" + frameWidth + " frameHeigth:" + frameHeigth);

        if (mWidth == 0 || mHeigth == 0) {
            MediaLog.e(TAG, "mWidth == 0 || mHeigth == 0");
            return;
        }

        // if width/heigth not changed,return
        if (lastWidth != 0 && lastWidth == mWidth && lastHeigth != 0 && lastHeigth == mHeigth) {
            MediaLog.e(TAG, "width not changed!");
            return;
        } else {
            lastWidth = mWidth;
            lastHeigth = mHeigth;
        }

        // check sdkRender, and panorama first
        setSurfaceViewLayoutParams(mWidth, mHeigth, frameWidth, frameHeigth);

        MediaLog.i(TAG, "end setTextViewArea ");

    }

    /**
     * 根据stream宽高、parent宽高，设置surfaceView或textureView布层参数
     *
     * @param parentWidth
     * @param parentHeigth
     * @param frameWidth
     * @param frameHeigth
     */
    private void setSurfaceViewLayoutParams(int parentWidth, int parentHeigth, int frameWidth, int frameHeigth) {
        int w = 0;
        int h = 0;
        // A panorama frame rendered by the SDK keeps wrap-content and centering instead of a
        // computed size.
        if (sdkRender && isPanorama(frameWidth, frameHeigth)) {
            // camera SDK rendered; wrap content and center
            MediaLog.d(TAG, "setTextureViewLayoutParams isPanorama");
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            surfaceView.setLayoutParams(params);
            return;

        } else {

            if (frameHeigth > 0 && frameWidth > 0) {
                // these code will adjust the ratio in parent, so that
                // keep the image size scaled
                if (parentWidth * frameHeigth / frameWidth <= parentHeigth) {
                    w = parentWidth;
                    h = parentWidth * frameHeigth / frameWidth;
                } else {
                    w = parentHeigth * frameWidth / frameHeigth;
                    h = parentHeigth;
                }
            } else {
                // Reached when no positive frame size is known. It falls back to full width and a
                // 16:9 height; for example, 1080 wide gives 607.
                MediaLog.e(TAG, "setTextViewArea frameWidth or frameHeight <= 0!!!");
                // default 16:9
                w = parentWidth;
                h = w * 9 / 16;
            }
        }

        MediaLog.d(TAG, "setTextureViewLayoutParams width=" + w + " height=" + h);
        // The FILL_PARENT values are replaced by the computed pixel size just below; only the
        // centering rule is kept from them.
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.height = h;
        params.width = w;
        surfaceView.setLayoutParams(params);
    }


    /**
     * A frame counts as panorama when its width is at least twice its height: 3840x1920 is,
     * 1920x1080 is not. A zero side never is.
     */
    public boolean isPanorama(long videoWidth, long videoHeight) {

        if (videoWidth != 0 && videoHeight != 0) {
            if (videoWidth >= videoHeight * 2) {
                return true;
            }
            return false;
        }
        return false;
    }


    /**
     * Camera preview stop.
     */
    public void stopPreview() {
        MediaLog.d(TAG, "stopPreview");
        // Stops the player but keeps the render view and its surface, so a later startPreview can
        // start again at once.
        if (mediaStreamPlayer != null) {
            mediaStreamPlayer.stop();
        }
        needStart = false;
        // The stopped stream has no display left to freeze or resume.
        freeze = false;
        // getHandler is null while the view is detached, and then the loading bar is left as it
        // is.
        Handler handler = getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setLoadingBarVisibility(GONE);
                }
            });

        }
    }

    /**
     * Pauses output only while streaming. From API 23 the display pause always sets freeze; on
     * older versions freeze is set only when freezeDecoder returns 0.
     */
    public void freezeDecoder() {
        if (freeze) {
            return;
        }
        if (mediaStreamPlayer != null && mediaStreamPlayer.isStreaming()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mediaStreamPlayer.setDisplayPaused(true);
                freeze = true;
            } else {
                if (mediaStreamPlayer.freezeDecoder(true) == 0) {
                    freeze = true;
                }
            }
        }
    }

    public void resumeDecoder() {
        // From API 23 the current surface is handed to the decoder before unpausing, because it
        // may be a new surface that replaced the destroyed one. Older versions only unfreeze.
        if (mediaStreamPlayer != null && mediaStreamPlayer.isStreaming()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mediaStreamPlayer.setMediaCodecOutputSurface(surface);
                mediaStreamPlayer.setDisplayPaused(false);
                freeze = false;
            } else {
                if (mediaStreamPlayer.freezeDecoder(false) == 0) {
                    freeze = false;
                }
            }
        }
    }

    /**
     * The player reports true while frames are loading and false when they arrive. False also
     * removes the connect overlay and the placeholder image.
     */
    public void setFrameLoadingListener() {
        if (mediaStreamPlayer != null) {
            ICameraObserver loadingObserver = new ICameraObserver() {
                @Override
                public void notify(final Object o) {
                    // Observer callbacks may come from a non-UI thread; the UI change is posted
                    // to the UI thread, or held until the view is attached again.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // The notified object is cast to boolean, so it must be a Boolean.
                            if ((boolean) o) {
                                setLoadingBarVisibility(VISIBLE);
                            } else {
                                closeConnectLoading();
                                setCameraImageVisibility(GONE);
                                setLoadingBarVisibility(GONE);
                            }
                        }
                    });
                }
            };
            MediaLog.d(TAG, "setFrameLoadingListener:loadingObserver = " + loadingObserver);
            mediaStreamPlayer.setFrameLoadingObserver(loadingObserver);
        }
    }


    /**
     * get preview screenshort, if image or loading bar is showing, return null
     *
     * @param width
     * @param height
     * @return
     */
    public Bitmap capture(int width, int height) {
        // Nothing is captured while the placeholder or the loading bar covers the video. A
        // SurfaceView cannot be read back this way, so it also gives null.
        if (mPreviewImage.getVisibility() == View.VISIBLE || (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE)) {
            return null;
        }

        if (surfaceView instanceof TextureView) {
            return ((TextureView) surfaceView).getBitmap(width, height);
        }

        return null;
    }

    /**
     * Unlike the cached surface field, this asks the render view each time. The SurfaceView case
     * returns the holder's surface as it is.
     */
    public Surface getSurface() {
        if (surfaceView == null) {
            return null;
        }
        if (surfaceView instanceof TextureView) {
            SurfaceTexture texture = ((TextureView) surfaceView).getSurfaceTexture();
            // Each call wraps the texture in a new Surface. getSurfaceTexture is null until the
            // texture is available, and then there is no Surface yet.
            return texture == null ? null : new Surface(texture);
        } else if (surfaceView instanceof SurfaceView) {
            return ((SurfaceView) surfaceView).getHolder().getSurface();
        }
        return null;
    }


    /**
     * Registers a format listener, then runs the player setup and start on a new thread, so the UI
     * thread does not wait for start. All stream listeners are called from that thread.
     */
    private void startStreamingAndDecode() {
        MediaLog.d(TAG, "startStreamingAndDecode");
        // Cleared first, so a later surface callback does not start the stream a second time.
        needStart = false;

        if (mediaStreamPlayer != null) {
            mediaStreamPlayer.setStreamFormatListener(new StreamFormatListener() {
                @Override
                public void onFormatChanged(MVideoFormat format) {

                    // Only positive sizes replace the known frame size. The layout is still
                    // posted, using the previous size if the new one is not positive.
                    int w = format.getVideoW();
                    int h = format.getVideoH();

                    if (w > 0 && h > 0) {
                        frameHeigth = h;
                        frameWidth = w;
                    }

                    // Posted because layout params must change on the UI thread; the parent size
                    // is read there when the post runs.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            View parent = (View) getParent();
                            int pw = parent.getWidth();
                            int ph = parent.getHeight();
                            setSurfaceViewLayoutParams(pw, ph, frameWidth, frameHeigth);
                        }
                    });

                }
            });
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The two branches differ only in how a paused stream is detected and resumed:
                    // display pause from API 23, decoder freeze before it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (surfaceView == null) {
                            return;
                        }
                        MediaLog.d(TAG, "do  setFrameLoadingListener:");
                        // The loading observer, the render view and the pts listener go to the
                        // player before start, so the first frames reach them.
                        setFrameLoadingListener();
                        mediaStreamPlayer.setSurfaceView(surfaceView, sdkRender);
                        if (framePtsChangedListener != null) {
                            mediaStreamPlayer.setFramePtsChangedListener(framePtsChangedListener);
                        }

                        // A player whose display is paused already has a stream, so it is resumed
                        // on the current surface instead of being started again.
                        if (!mediaStreamPlayer.isDisplayPaused()) {
                            // If start returns false, both listeners are told of a launch failure;
                            // if it returns true, both are told of success.
                            if (mediaStreamPlayer.start()) {
                                if (onStreamingStatusChangedListener != null) {
                                    onStreamingStatusChangedListener.onStreamingSuccess();
                                }
                                if (onStreamSizeChangeListener != null) {
                                    onStreamSizeChangeListener.onComplete();
                                }
                            } else {
                                if (onStreamingStatusChangedListener != null) {
                                    onStreamingStatusChangedListener.onStreamingError(R.string.media_text_stream_launch_failed);
                                }
                                if (onStreamSizeChangeListener != null) {
                                    onStreamSizeChangeListener.onError();
                                }
                            }
                        } else {
                            // Hands the current surface to the decoder before unpausing, as
                            // resumeDecoder does.
                            mediaStreamPlayer.setMediaCodecOutputSurface(surface);
                            mediaStreamPlayer.setDisplayPaused(false);
                            freeze = false;
                            if (onStreamSizeChangeListener != null) {
                                onStreamSizeChangeListener.onComplete();
                            }
                        }

                        MediaLog.d(TAG, "call preview.startStreaming, getStream");
                    } else {


                        if (surfaceView == null) {
                            return;
                        }

                        MediaLog.d(TAG, "do  setFrameLoadingListener:");
                        setFrameLoadingListener();
                        mediaStreamPlayer.setSurfaceView(surfaceView, sdkRender);
                        if (framePtsChangedListener != null) {
                            mediaStreamPlayer.setFramePtsChangedListener(framePtsChangedListener);
                        }

                        // Counterpart for versions before API 23: a freezing player is unfrozen,
                        // and freeze is cleared only when that returns 0.
                        if (!mediaStreamPlayer.isFreezing()) {
                            if (mediaStreamPlayer.start()) {
                                if (onStreamingStatusChangedListener != null) {
                                    onStreamingStatusChangedListener.onStreamingSuccess();
                                }
                                if (onStreamSizeChangeListener != null) {
                                    onStreamSizeChangeListener.onComplete();
                                }
                            } else {
                                if (onStreamingStatusChangedListener != null) {
                                    onStreamingStatusChangedListener.onStreamingError(R.string.media_text_stream_launch_failed);
                                }
                                if (onStreamSizeChangeListener != null) {
                                    onStreamSizeChangeListener.onError();
                                }
                            }

                        } else {
                            if (mediaStreamPlayer.freezeDecoder(false) == 0) {
                                freeze = false;
                            }
                        }

                        MediaLog.d(TAG, "call preview.startStreaming, getStream");
                    }
                } catch (PreviewingByOthersException e) {
                    e.printStackTrace();
                    if (onStreamingStatusChangedListener != null) {
                        onStreamingStatusChangedListener.onStreamingError(R.string.media_text_previewing_by_other);
                    }
                }
            }
        }).start();
    }

    public void addOnStreamingStatusChangedListener(OnStreamingStatusChangedListener onStreamingStatusChangedListener) {
        this.onStreamingStatusChangedListener = onStreamingStatusChangedListener;
    }

    public void setOnStreamSizeChangeListener(OnStreamSizeChangeListener listener) {
        this.onStreamSizeChangeListener = listener;
    }

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Receives true on the first finger down, and false once the gesture becomes a zoom or a drag
     * of zoomed content.
     */
    public interface ClickListener {
        void notifyClickStatus(boolean singleClick);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no render view, touches are consumed; with zoom disabled, the event is not
        // consumed.
        if (surfaceView == null) {
            return true;
        }

        if (!enableZoom) {
            return false;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            //第一个手指按下时
            case MotionEvent.ACTION_DOWN:
                // Drag origin: each move adds the finger's offset from here to the translation
                // left by the last drag.
                pA.set(event.getX(), event.getY());
                Log.d(TAG, "onTouchEvent ACTION_DOWN: pointAX = " + pA.x + ", pointAY = " + pA.y);
                mode = DRAG;
                notifyClickStatus(true);
                break;
            //多点触摸时第二个手指刚放下
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.d(TAG, "onTouchEvent: ACTION_POINTER_DOWN");
                mode = NONE;
                // A third or later finger, or any pointer count other than two, leaves mode at
                // NONE, so moves do nothing.
                if (event.getActionIndex() > 1) {
                    Log.d(TAG, "onTouchEvent: 3rd finger pressed");
                    break;
                }
                if (event.getPointerCount() != 2) {
                    Log.d(TAG, "onTouchEvent: event.getPointerCount() != 2");
                    break; //只处理双指触摸
                }
                pA.set(event.getX(0), event.getY(0));
                pB.set(event.getX(1), event.getY(1));
                oldScale = scale;
                midPoint.set(pivotPoint[0], pivotPoint[1]);
                touchMidPoint[0] = (pA.x + pB.x) / 2f;
                touchMidPoint[1] = (pA.y + pB.y) / 2f;
                float cx = touchMidPoint[0], cy = touchMidPoint[1];
                // When already zoomed, the finger midpoint on screen is mapped back to unscaled
                // view coordinates by undoing the old pivot scale and translation. Example: pivot
                // 100, scale 2, drag 0 and midpoint 300 give 100 + 200/2 = 200.
                if (oldScale > 1f) {
                    cx = midPoint.x + (cx - midPoint.x) / oldScale - drag[0] / oldScale;
                    cy = midPoint.y + (cy - midPoint.y) / oldScale - drag[1] / oldScale;
                }
                midPoint.set(cx, cy);
                oldDist = spacing(pA, pB);
                Log.d(TAG, "onTouchEvent ACTION_POINTER_DOWN: pointAX = " + pA.x + ", pointAY = " + pA.y);
                Log.d(TAG, "onTouchEvent ACTION_POINTER_DOWN: pointBX = " + pB.x + ", pointBY = " + pB.y);
                if (oldDist > MIN_DISTANCE) {//两点的距离大于一定值
                    mode = ZOOM;
                    notifyClickStatus(false);
                    Log.d(TAG, "onTouchEvent ACTION_POINTER_DOWN: midPointX = " + midPoint.x + ", midPointY = " + midPoint.y + ", oldScal = " + oldScale);
                    //缩放情况下不能拖动。
                } else {
                    mode = NONE;
                }
                break;
            //最后一个手指放开时
            case MotionEvent.ACTION_UP:
                // Saving scale and translation here lets the next gesture continue from the
                // current view state.
                oldScale = scale;
                oldDrag[0] = drag[0];
                oldDrag[1] = drag[1];
                mode = NONE;
                Log.d(TAG, "onTouchEvent: ACTION_UP, oldScal = " + oldScale + ", oldDrag X = " + oldDrag[0] + ", Y = " + oldDrag[1]);
                break;
            //多点触摸时还有第二个手指放着时放开了一个手指时触发
            case MotionEvent.ACTION_POINTER_UP:
                Log.d(TAG, "onTouchEvent: ACTION_POINTER_UP");
                // Lifting one of two fingers ends the zoom; mode stays NONE until the next
                // first-finger down.
                oldScale = scale;
                mode = NONE;
                break;
            // 第一个手指或第二个手指按住在屏幕上移动时
            case MotionEvent.ACTION_MOVE:
                if ((mode == ZOOM) && (event.getPointerCount() == 2)) { //俩指缩放
                    Log.d(TAG, "onTouchEvent: zooming ...");
                    float newDist = spacing(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    if (newDist > MIN_DISTANCE) {
                        Log.d(TAG, "onTouchEvent: pointAX = " + event.getX(0) + ", pointAY = " + event.getY(0));
                        // Scale follows the ratio of finger distances since the pinch began.
                        // Example: oldScale 1, oldDist 200 and newDist 500 give 2.5. Results above
                        // 5 are clipped to 5, and results below 1 to 1.
                        scale = oldScale * (newDist / oldDist);
                        Log.d(TAG, "onTouchEvent: pointBX = " + event.getX(1) + ", pointAY = " + event.getY(1));
                        Log.d(TAG, "onTouchEvent: zooming ...scale = " + scale + ", new Dist = " + newDist + ", oldDist = " + oldDist + ", oldScal = " + oldScale);
                        if (scale > MAX_SCALE) {
                            scale = MAX_SCALE;
                        } else if (!(scale >= MIN_SCALE)) {
                            scale = MIN_SCALE;
                        }

                        setScale(midPoint.x, midPoint.y, scale);
                    }
                } else if (mode == DRAG) {
                    // A drag while zoomed tells the listener this is not a click; a drag at 1x
                    // sends nothing.
                    if (scale > 1f) {
                        notifyClickStatus(false);
                    }
                    // Translation is the finger's offset from the down point plus the translation
                    // saved from the last drag; adjustTranslation then clamps it.
                    drag[0] = event.getX() - pA.x + oldDrag[0];
                    drag[1] = event.getY() - pA.y + oldDrag[1];
                    Log.d(TAG, "onTouchEvent: dragging ..., X = " + drag[0] + ", Y = " + drag[1]);
                    setTranslation(drag[0], drag[1]);
                    adjustTranslation();
                }
                break;
        }
        return true;
    }

    private float spacing(PointF pA, PointF pB) {
        return spacing(pA.x, pA.y, pB.x, pB.y);
    }

    /**
     * Euclidean distance between two points.
     */
    private float spacing(float ax, float ay, float bx, float by) {
        float x = ax - bx, y = ay - by;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Returns zoom to 1x about the origin; setScale also clears any translation.
     */
    private void resetScale() {
        scale = 1f;
        midPoint.set(0, 0);
        setScale(0, 0, scale);
    }

    private void setScale(float x, float y, float scale) {
        // At 1x any translation is dropped. When zooming from an already zoomed state, translation
        // becomes the screen midpoint minus the new pivot, so the touched content stays under the
        // fingers.
        if (scale == 1f) {
            drag[0] = 0f;
            drag[1] = 0f;
            setTranslation(drag[0], drag[1]);
            oldDrag[0] = drag[0];
            oldDrag[1] = drag[1];
        } else if (oldScale > 1f) {
            drag[0] = touchMidPoint[0] - x;
            drag[1] = touchMidPoint[1] - y;
            setTranslation(drag[0], drag[1]);
            oldDrag[0] = drag[0];
            oldDrag[1] = drag[1];
        }
        // pivotPoint keeps the applied pivot so that the next gesture can map screen points back
        // into unscaled coordinates.
        surfaceView.setPivotX(x);
        surfaceView.setPivotY(y);
        surfaceView.setScaleX(scale);
        surfaceView.setScaleY(scale);
        pivotPoint[0] = x;
        pivotPoint[1] = y;
        adjustScale(x, y, scale);
        scaleChanged(scale);
    }

    /**
     * Clamps translation so the scaled view still covers its frame. Scaling by s about cx pushes
     * the left edge cx*(s-1) past the frame and the right edge (width-cx)*(s-1), and translation
     * may not exceed those. Example: width 1000, cx 200 and s 2 allow a range from +200 to -800.
     */
    private void adjustScale(float cx, float cy, float scale) {
        // check range after scale
        float dx0 = surfaceView.getTranslationX();
        float dxr = cx * (scale - 1);
        float dxl = (surfaceView.getWidth() - cx) * (scale - 1);
        float dy0 = surfaceView.getTranslationY();
        float dyr = cy * (scale - 1);
        float dyl = (surfaceView.getHeight() - cy) * (scale - 1);
        if (dx0 > dxr) {
            drag[0] = dxr;
            surfaceView.setTranslationX(drag[0]);
        } else if (-dx0 > dxl) {
            drag[0] = -dxl;
            surfaceView.setTranslationX(drag[0]);
        }
        if (dy0 > dyr) {
            drag[1] = dyr;
            surfaceView.setTranslationY(drag[1]);
        } else if (-dy0 > dyl) {
            drag[1] = -dyl;
            surfaceView.setTranslationY(drag[1]);
        }
    }

    private void setTranslation(float x, float y) {
        surfaceView.setTranslationX(x);
        surfaceView.setTranslationY(y);
    }

    /**
     * Same bounds as adjustScale, but about the current midPoint and scale, applied after each
     * drag step. At 1x both bounds are 0, so a dragged unzoomed view snaps back to no offset.
     */
    private void adjustTranslation() {
        // check range after translation
        float dx0 = surfaceView.getTranslationX();
        float dxr = midPoint.x * (scale - 1);
        float dxl = (surfaceView.getWidth() - midPoint.x) * (scale - 1);
        float dy0 = surfaceView.getTranslationY();
        float dyr = midPoint.y * (scale - 1);
        float dyl = (surfaceView.getHeight() - midPoint.y) * (scale - 1);
        if (dx0 > dxr) {
            drag[0] = dxr;
            surfaceView.setTranslationX(drag[0]);
        } else if (-dx0 > dxl) {
            drag[0] = -dxl;
            surfaceView.setTranslationX(drag[0]);
        }
        if (dy0 > dyr) {
            drag[1] = dyr;
            surfaceView.setTranslationY(drag[1]);
        } else if (dy0 < -dyl) {
            drag[1] = -dyl;
            surfaceView.setTranslationY(drag[1]);
        }
    }

    /**
     * Cycles the zoom: below 2.5x goes to 2.5x, below 5x goes to 5x, and anything else goes back
     * to 1x.
     */
    private void doubleClickScale(float cx, float cy) {
        if (scale < MID_SCALE) {
            scale = MID_SCALE;
        } else if (scale < MAX_SCALE) {
            scale = MAX_SCALE;
        } else {
            scale = MIN_SCALE;
        }
        setScale(cx, cy, scale);
        Log.d(TAG, "doubleClickScale: , pivotPointX = " + cx + ", pivotPointY = " + cy + ", scale = " + scale);
    }

    private void initClickListen() {
        // Tapping the scale label steps the zoom as a double tap does. At 1x it zooms about the
        // view center, using integer halves of the size; otherwise about the current pivot.
        scaleTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (surfaceView == null) {
                    return;
                }
                if (scale == 1f) {
                    midPoint.set(surfaceView.getWidth() / 2, surfaceView.getHeight() / 2);
                }
                doubleClickScale(midPoint.x, midPoint.y);
            }
        });

        setDoubleClickListen();
    }

    private void setDoubleClickListen() {
        // A confirmed single tap, one that is not the first half of a double tap, is reported as a
        // regular click on this view.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                performClick();
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                if (surfaceView == null) {
                    return true;
                }
                if (!enableZoom) {
                    return false;
                }
                // The down part of the double tap sets the zoom; moves and the final up only
                // record the scale.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d(TAG, "onDoubleTapEvent: , e.getX = " + e.getX() + ", e.getY = " + e.getY() + ", oldScale = " + scale);
                    // Same mapping as at pinch start: the tap point is turned into unscaled
                    // coordinates using the saved translation, and the result becomes the pivot.
                    float cx = e.getX(), cy = e.getY();
                    touchMidPoint[0] = cx;
                    touchMidPoint[1] = cy;
                    oldScale = scale;
                    if (oldScale > 1f) {
                        cx = midPoint.x + (cx - midPoint.x) / oldScale - oldDrag[0] / oldScale;
                        cy = midPoint.y + (cy - midPoint.y) / oldScale - oldDrag[1] / oldScale;
                    }
                    midPoint.set(cx, cy);
                    doubleClickScale(cx, cy);
                } else {
                    // Saving scale after the zoom lets pinch and double tap both start from the
                    // current value.
                    oldScale = scale;
                    return true;
                }
                return super.onDoubleTapEvent(e);
            }
        });

        // The touch listener runs before onTouchEvent and returns false, so each event it receives
        // goes to the gesture detector and then to onTouchEvent.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    private void notifyClickStatus(boolean singleTouch) {
        if (clickListener != null) {
            clickListener.notifyClickStatus(singleTouch);
        }
    }

    private void scaleChanged(float scale) {
        // The label shows one decimal, so 2.5 appears as 2.5X. Above 1x it stays shown and any
        // pending hide is cancelled; at 1x it hides after 3 s.
        scaleTxt.setText(String.format("%.1fX", scale));
        if (scale > 1f) {
            cancelHideScaleTxtTimer();
            scaleTxt.setVisibility(VISIBLE);
        } else {
            startHideScaleTxtTimer();
        }
    }

    private void startHideScaleTxtTimer() {
        // The previous timer is cancelled first, so only the latest hide runs.
        cancelHideScaleTxtTimer();
        hideScaleTxtTimer = new Timer();
        // The Handler binds to the calling thread's looper, so the timer thread posts the hide
        // back to that thread.
        final Handler handler = new Handler();
        hideScaleTxtTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        scaleTxt.setVisibility(GONE);
                    }
                });
            }
        }, 3000);
    }

    private void cancelHideScaleTxtTimer() {
        if (hideScaleTxtTimer != null) {
            // A cancelled Timer cannot schedule again, so the reference is dropped.
            hideScaleTxtTimer.cancel();
            hideScaleTxtTimer = null;
        }
    }

    /**
     * Reports success or failure of a stream start; textId is a string resource describing the
     * error.
     */
    public interface OnStreamingStatusChangedListener {
        void onStreamingSuccess();

        void onStreamingError(int textId);
    }

    /**
     * Called from the start thread when start or resume completes, or when launch fails.
     */
    public interface OnStreamSizeChangeListener {
        void onComplete();

        void onError();
    }
}
