/*
 * Embeds a video preview view and a control-bar overlay in one frame layout built from a layout
 * resource. Construction reads two XML attributes, auto-hide of the bars and render type, inflates
 * the layout and swaps a placeholder view for a newly built controller. Most public methods
 * forward to the controller or the preview and do nothing when the layout lacks that child.
 * setStream hands the same stream player to both children, and startPreview then gives the
 * controller the preview as its render view before starting playback.
 */
package com.pelnotix.libmediacomponent.components.media;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnotix.libmediacomponent.R;
import com.pelnotix.libmediacomponent.components.media.type.PreviewRenderType;
import com.pelnotix.libmediacomponent.engine.streaming.MediaStreamPlayer;
import com.pelnotix.libmediacomponent.utils.log.MediaLog;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerView extends FrameLayout {
    private final String        TAG                         = "PreviewPlayerView";
    private MPreviewView        previewView;
    private VideoControlView    controller;
    private RelativeLayout      previewViewLayout;
    /**
     * Auto-hide setting from the XML attribute, true when absent; it is passed to the controller
     * once, when the controller is built.
     */
    private boolean            needToHideBars              = true;
    /**
     * Set to true on the UI thread once the hide timer has made the controller GONE.
     */
    private boolean             hideBars                   = false;
    /**
     * APP_RENDER is the default render type; only SDK_RENDER switches the preview to SDK
     * rendering.
     */
    private int                 renderType                 = PreviewRenderType.APP_RENDER;
    /**
     * Last stream passed to setStream; the children receive the same instance.
     */
    private MediaStreamPlayer mediaStreamPlayer;
    /**
     * Records the last value given to setAlwaysHideBars, even when there is no controller to
     * forward it to.
     */
    private boolean             alwaysHideBars             = false;
    /**
     * Replaced on every schedule and set to null on cancel, so it is null before the first
     * schedule and after a cancel.
     */
    Timer                       hideControlBarTimer;

    public VideoPlayerView(@NonNull Context context) {
        this(context, null);
    }

    public VideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Attributes are read before inflation so the preview's render mode and the controller's
     * auto-hide flag can be set as soon as each child exists.
     */
    private void initView(Context context, AttributeSet attrs){
        int controllerLayoutId = R.layout.video_player_view;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VideoPlayerView);

            // The finally block recycles the TypedArray even if reading an attribute throws.
            try {
                needToHideBars = typedArray.getBoolean(R.styleable.VideoPlayerView_video_auto_hide_bar, true);
                renderType = typedArray.getInt(R.styleable.VideoPlayerView_video_render_type, PreviewRenderType.APP_RENDER);
            }
            finally {
                typedArray.recycle();
            }
        }

        // Inflating with this view as root adds the layout's children directly, which is what lets
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(controllerLayoutId, this);
        previewView = findViewById(R.id.preview_view);
        // A layout without a preview view leaves previewView null, and every preview-forwarding
        // method then does nothing.
        if (previewView != null){
            previewView.setSdkRender(renderType == PreviewRenderType.SDK_RENDER);
        }

        // swap the layout placeholder for the real controller view
        View controllerPlaceholder = findViewById(R.id.controller_placeholder);
        if (controllerPlaceholder != null) {
            // The controller gets the same AttributeSet, so it reads its own styleable attributes
            // from this view's XML tag.
            controller = new VideoControlView(context, attrs, 0);
            controller.setId(R.id.preview_controller);
            controller.setAutoHideBar(needToHideBars);
            // Copying the placeholder's layout params and reinserting at the same child index
            // keeps the controller in the placeholder's slot, size and drawing order.
            controller.setLayoutParams(controllerPlaceholder.getLayoutParams());
            ViewGroup parent = (ViewGroup) controllerPlaceholder.getParent();
            int index = parent.indexOfChild(controllerPlaceholder);
            parent.removeView(controllerPlaceholder);
            parent.addView(controller, index);
        } else {
            // Without a placeholder there is no controller, so every controller-forwarding method
            // becomes a no-op and isFullScreen reports false.
            controller = null;
        }
        // A tap anywhere on the player that no child consumes asks the controller to show or hide
        // its top bar.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaLog.d(TAG, "VideoPlayerview onClick ");
                if (controller != null) {
                    controller.showOrHideTopBar(true);
                }
            }
        });
    }

    public void enableZoom(boolean enable) {
        if (previewView!=null)
            previewView.setEnableZoom(enable);
    }

    public void setFullScreenStatus(boolean isFullScreen) {
        if (controller!=null)
            controller.setFullScreenStatus(isFullScreen);
    }

    /**
     * Reports false when there is no controller, whatever the actual screen mode.
     */
    public boolean isFullScreen() {
        if (controller!=null) {
            return controller.isFullScreen();
        }
        return false;
    }

    public void setContainerBackground(int resId) {
        if (previewView!=null)
            previewView.setContainerBackground(resId);
    }

    public void setAutoHideBar(boolean hide){
        if (controller!=null){
            controller.setAutoHideBar(hide);
        }
    }

    public void setAlwaysHideBar(boolean hide) {
        if (controller != null) {
            controller.setAlwaysHideBar(hide);
        }
    }

    public void setTopBarVisibility(int Visibility){
        if (controller!=null)
            controller.setTopBarVisibility(Visibility);
    }

    public void setButtomBarVisibility(int Visibility){
        if (controller!=null)
            controller.setBottomBarVisibility(Visibility);
    }

    /**
     * Changes only the preview's SDK-render flag at once; the renderType field keeps the value
     * read from XML.
     */
    public void setRenderType(int renderType){
        if (previewView!=null){
            previewView.setSdkRender(renderType == PreviewRenderType.SDK_RENDER);
        }
    }

    public void setSurfaceType(int surfaceType){
        if (previewView!=null){
            previewView.setSurfaceType(surfaceType);
        }
    }

    public void setTopBarBackground(int resId) {
        if (controller!=null)
            controller.setTopBarBackground(resId);
    }

    public void setButtomBarBackground(int resId) {
        if (controller!=null)
            controller.setBottomBarBackground(resId);
    }

    public void setTopBarHeight(int height) {
        if (controller!=null)
            controller.setTopBarHeight(height);
    }

    public void setButtomBarHeight(int height) {
        if (controller!=null)
            controller.setButtomBarHeight(height);
    }

    public void setFullscreenEnterIcon(int resId) {
        if (controller!=null)
            controller.setFullscreenEnterIcon(resId);
    }

    public void setFullscreenExitIcon(int resId) {
        if (controller!=null)
            controller.setFullscreenExitIcon(resId);
    }

    public void setBackIcon(int resId) {
        if (controller!=null)
            controller.setBackIcon(resId);
    }

    public void setTitleColor(int colorId) {
        if (controller!=null)
            controller.setTitleColor(colorId);
    }

    public void setTitle(String title) {
        if (controller!=null)
            controller.setTitle(title);
    }

    public void setPlayIcon(int resId) {
        if (controller!=null)
            controller.setPlayIcon(resId);
    }

    public void setCircePlayIcon(int resId) {
        if (controller!=null)
            controller.setCircePlayIcon(resId);
    }

    public void setPauseIcon(int resId) {
        if (controller!=null)
            controller.setPauseIcon(resId);
    }

    public void setDownloadIcon(int resId) {
        if (controller!=null)
            controller.setDownloadIcon(resId);
    }

    public void setDeleteIcon(int resId) {
        if (controller!=null)
            controller.setDeleteIcon(resId);
    }

    public void setTimeColor(int colorId) {
        if (controller!=null)
            controller.setTimeColor(colorId);
    }

    public void setSeekbarProgressDrawable(int drawableId) {
        if (controller!=null)
            controller.setSeekbarProgressDrawable(drawableId);
    }

    public void setDownloadBtnVisibility(int visibility){
        if (controller!=null)
            controller.setDownloadBtnVisibility(visibility);
    }

    public void setDeleteBtnVisibility(int visibility){
        if (controller!=null)
            controller.setDeleteBtnVisibility(visibility);
    }

    public void setFullScreenImgbtnVisibility(int Visibility) {
        if (controller!=null){
            controller.setFullScreenImgbtnVisibility(Visibility);
        }
    }

    /**
     * Stored locally first, so the value is kept even when the controller is missing.
     */
    public void setAlwaysHideBars(boolean alwaysHideBars){
        this.alwaysHideBars = alwaysHideBars;
        if (controller!=null)
            controller.setAlwaysHideBars(alwaysHideBars);
    }

    public void setAlwaysHideTopBars(boolean alwaysHide){
        if (controller!=null)
            controller.setAlwaysHideTopBars(alwaysHide);
    }

    /**
     * Unlike the other forwarders, this one calls previewView without first checking it for null.
     */
    public void setStream(MediaStreamPlayer mediaStreamPlayer) {
        this.mediaStreamPlayer = mediaStreamPlayer;
        previewView.setStream(mediaStreamPlayer);
        if (controller != null) {
            controller.setStream(mediaStreamPlayer);
        }
    }

    /**
     * The render view is passed again on each start, before playback begins, so the controller
     * always draws into this view's preview.
     */
    public void startPreview(){
        if (controller!=null){
            controller.setRenderView(previewView);
            controller.startVideoPb();
        }
    }

    public void stopPreview(){
        if (controller!=null){
            controller.stopVideoPb();
        }
    }

    public void setFullScreenModeChangedListener(VideoControlView.OnFullScreenModeChangedListener fullScreenModeChangedListener) {
        if (controller!=null)
            controller.setFullScreenModeChangedListener(fullScreenModeChangedListener);
    }

    public void setControlBarClickListener(VideoControlView.OnControlBarClickListener onControlBarClickListener) {
        if (controller!=null)
            controller.setOnControlBarClickListener(onControlBarClickListener);
    }

    /**
     * Cancelling first leaves at most one pending hide; for example, two calls one second apart
     * hide the controller three seconds after the second call.
     */
    private void setHideControlBarTimer(){
        if (controller==null)
            return;
        cancelHideControlBarTimer();
        hideControlBarTimer = new Timer();
        // TimerTask runs on the Timer's own background thread, so the visibility change is posted
        // to the controller's UI thread rather than done here.
        hideControlBarTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                controller.post(new Runnable() {
                    @Override
                    public void run() {
                        controller.setVisibility(View.GONE);
                        hideBars = true;
                    }
                });
            }
        },3000);
    }

    /**
     * The field is nulled after cancel, so calling this twice, or before any schedule, is
     * harmless.
     */
    private void cancelHideControlBarTimer(){
        if (hideControlBarTimer != null) {
            hideControlBarTimer.cancel();
            hideControlBarTimer = null;
        }
    }

    /**
     * A negative delay drops the runnable without running it; zero posts it to the next pass of
     * the UI message queue.
     */
    private void postDelayedRunnable(Runnable runnable, long delay) {
        if (delay >= 0L) {
            postDelayed(runnable, delay);
        }
    }
}
