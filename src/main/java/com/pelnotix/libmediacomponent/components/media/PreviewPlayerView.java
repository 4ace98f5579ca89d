/*
 * Combines a preview surface and a bar overlay into one widget that hosts set up from XML and
 * through setters. Construction reads the auto-hide and render type attributes, inflates the
 * player layout and sets the surface's render mode. It then swaps a placeholder view for a
 * PreviewControlView built from the same attributes. Taps on the surface toggle the bars. The bar
 * setters forward to the controller, and the surface setters forward to the preview view.
 * setStream hands a stream player to the surface, and startPreview and stopPreview drive it unless
 * the render type is external.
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

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 预览组件
 */
public class PreviewPlayerView extends FrameLayout {
    private final String TAG = "PreviewPlayerView";
    private MPreviewView previewView;
    private PreviewControlView controller;
    /**
     * This comes from the auto_hide_bar attribute and becomes the controller's auto-hide flag.
     */
    private boolean needToHideBars = true;
    private boolean hideBars = false;
    /**
     * This is read once at construction. setRenderType changes the surface's mode but not this
     * field, so startPreview and stopPreview still follow the attribute.
     */
    private int renderType = PreviewRenderType.APP_RENDER;
    private MediaStreamPlayer mediaStreamPlayer;
    private boolean alwaysHideBars = false;
    private RelativeLayout previewLayout;
    /**
     * Created by setHideControlBarTimer and set to null on cancel, so no timer thread runs before.
     */
    Timer hideControlBarTimer;


    public PreviewPlayerView(@NonNull Context context) {
        this(context,null);
    }

    public PreviewPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PreviewPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        int controllerLayoutId = R.layout.preview_player_view;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PreviewPlayerView);
            try {
                // When the attribute is missing, the bars auto-hide.
                needToHideBars = typedArray.getBoolean(R.styleable.PreviewPlayerView_auto_hide_bar, true);
                // SDK_RENDER selects SDK rendering and APP_RENDER the app's decoding.
                // EXTERNAL_RENDER skips setSdkRender and makes startPreview and stopPreview do
                // nothing.
                renderType = typedArray.getInt(R.styleable.PreviewPlayerView_preview_render_type, PreviewRenderType.APP_RENDER);
            } finally {
                typedArray.recycle();
            }
        }
        LayoutInflater.from(context).inflate(controllerLayoutId, this);
        previewView = findViewById(R.id.preview_view);
        // An external render type leaves the surface's render mode as the layout created it.
        if (renderType != PreviewRenderType.EXTERNAL_RENDER) {
            previewView.setSdkRender(renderType == PreviewRenderType.SDK_RENDER);
        }


        //用控制栏替换布局中的占位视图
        View controllerPlaceholder = findViewById(R.id.controller_placeholder);
        if (controllerPlaceholder != null) {
            // The controller gets the same attrs, so bar, icon and title attributes written on
            // this player's XML tag configure it.
            controller = new PreviewControlView(context, attrs);
            controller.setId(R.id.preview_controller);
            controller.setAutoHideBar(needToHideBars);
            // Taking the placeholder's layout params keeps the size and position rules written for
            // it in the layout.
            controller.setLayoutParams(controllerPlaceholder.getLayoutParams());
            ViewGroup parent = ((ViewGroup) controllerPlaceholder.getParent());
            // Inserting at the placeholder's index keeps its place among its siblings, and with it
            // its drawing order.
            int controllerIndex = parent.indexOfChild(controllerPlaceholder);
            parent.removeView(controllerPlaceholder);
            parent.addView(controller, controllerIndex);

        } else {
            // Without a placeholder no controller exists, and every setter that checks for one
            // becomes a no-op.
            controller = null;
        }


        // Taps land on the surface, not on the controller, and each one toggles the bars through
        // showOrHideTopBar(true).
        previewView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaLog.d(TAG, "previewLayout onClick ");

                if (controller != null) {
                        controller.showOrHideTopBar(true);


                }

            }
        });


    }

    /**
     * This changes the toggle icon without calling the full-screen listener.
     */
    public void setFullScreenStatus(boolean isFullScreen) {
        if (controller != null) {

            controller.setFullScreenStatus(isFullScreen);
        }
    }


    public void setContainerBackground(int resId) {
        if (previewView != null)
            previewView.setContainerBackground(resId);
    }

    /**
     * Only later shows are affected; a hide timer that is already pending still fires.
     */
    public void setAutoHideBar(boolean hide) {
        if (controller != null)
            controller.setAutoHideBar(hide);
    }

    public void enableZoom(boolean enable) {
        if (previewView != null)
            previewView.setEnableZoom(enable);
    }

    /**
     * The controller hides both bars at once and ignores taps until the flag is cleared.
     */
    public void setAlwaysHideBar(boolean hide) {
        if (controller != null)
            controller.setAlwaysHideBar(hide);
    }

    /**
     * The top bar is hidden and stays hidden on taps, while the bottom bar still toggles.
     */
    public void setAlwaysHideTopBar(boolean alwaysHide) {
        if (controller != null)
            controller.setAlwaysHideTopBar(alwaysHide);
    }

    /**
     * 显示顶部栏
     *
     * @param Visibility
     */
    public void setTopBarVisibility(int Visibility) {
        // This bypasses the always-hide flags, so an explicit VISIBLE shows the bar even when taps
        // would not.
        if (controller != null)
            controller.setTopBarVisibility(Visibility);
    }

    /**
     * 显示底部栏
     *
     * @param Visibility
     */
    public void setButtomBarVisibility(int Visibility) {
        if (controller != null)
            controller.setBottomBarVisibility(Visibility);
    }

    public void setSizeBtnVisibility(int visibility) {
        if (controller != null)
            controller.setSizeBtnVisibility(visibility);
    }

    /**
     * Only SDK_RENDER turns SDK rendering on. Any other value, including EXTERNAL_RENDER, passes
     * false.
     */
    public void setRenderType(int renderType) {
        if (previewView != null) {
            previewView.setSdkRender(renderType == PreviewRenderType.SDK_RENDER);
        }
    }

    public void setSurfaceType(int surfaceType) {
        if (previewView != null) {
            previewView.setSurfaceType(surfaceType);
        }
    }

    /**
     * 顶栏背景色
     *
     * @param resId
     */
    public void setTopBarBackground(int resId) {
        if (controller != null)
            controller.setTopBarBackground(resId);
    }

    /**
     * 底栏背景色
     *
     * @param resId
     */
    public void setButtomBarBackground(int resId) {
        if (controller != null)
            controller.setBottomBarBackground(resId);
    }

    /**
     * 顶栏高度
     *
     * @param height
     */
    public void setTopBarHeight(int height) {
        if (controller != null)
            controller.setTopBarHeight(height);
    }

    /**
     * 底栏高度
     *
     * @param height
     */
    public void setButtomBarHeight(int height) {
        if (controller != null)
            controller.setButtomBarHeight(height);
    }

    /**
     * 全屏进入时图标
     *
     * @param resId
     */
    public void setFullscreenEnterIcon(int resId) {
        if (controller != null)
            controller.setFullscreenEnterIcon(resId);
    }

    /**
     * 全屏退出时图标
     *
     * @param resId
     */
    public void setFullscreenExitIcon(int resId) {
        if (controller != null)
            controller.setFullscreenExitIcon(resId);
    }

    /**
     * 返回图标
     *
     * @param resId
     */
    public void setBackIcon(int resId) {
        if (controller != null)
            controller.setBackIcon(resId);
    }

    /**
     * 顶栏标题颜色
     *
     * @param colorId
     */
    public void setTitleColor(int colorId) {
        if (controller != null)
            controller.setTitleColor(colorId);
    }

    /**
     * 顶栏标题
     *
     * @param title
     */
    public void setTitle(String title) {
        if (controller != null)
            controller.setTitle(title);
    }

    /**
     * 全屏按钮显示
     *
     * @param visibility
     */
    public void setFullScreenImgbtnVisibility(int visibility) {
        if (controller != null)
            controller.setFullScreenImgbtnVisibility(visibility);
    }

    /**
     * 全屏监听
     *
     * @param fullScreenModeChangedListener
     */
    public void setFullScreenModeChangedListener(PreviewControlView.OnFullScreenModeChangedListener fullScreenModeChangedListener) {
        if (controller != null)
            controller.setFullScreenModeChangedListener(fullScreenModeChangedListener);
    }


    /**
     * 监听预览尺寸
     *
     * @param previewSizeChangedListener
     */
    public void setPreviewSizeChangedListener(PreviewControlView.PreviewSizeChangedListener previewSizeChangedListener) {
        if (controller != null)
            controller.setPreviewSizeChangedListener(previewSizeChangedListener);
    }

    /**
     * 分辨率列表
     *
     * @param perviewSizeList
     */
    public void setPerviewSizeList(List<String> perviewSizeList) {
        // The controller reads the list on every tap of the size label, so it can be set or
        // replaced at any time after construction.
        if (controller != null)
            controller.setPerviewSizeList(perviewSizeList);
    }

    /**
     * This hides the whole controller view, not only its bars. The flag is kept in this view and
     * is separate from the controller's own always-hide flag set through setAlwaysHideBar.
     */
    public void setAlwaysHideBars(boolean alwaysHideBars) {
        this.alwaysHideBars = alwaysHideBars;
        if (alwaysHideBars) {
            controller.setVisibility(View.GONE);
        }
    }

    public void setStream(MediaStreamPlayer mediaStreamPlayer) {
        this.mediaStreamPlayer = mediaStreamPlayer;
        // The surface receives the player directly, and this view also keeps its own reference.
        previewView.setStream(mediaStreamPlayer);
    }

    /**
     * 开始预览
     */
    public void startPreview() {
        // An external renderer never starts the preview view.
        if (renderType != PreviewRenderType.EXTERNAL_RENDER)
            previewView.startPreview();

    }

    /**
     * 停止预览
     */
    public void stopPreview() {
        // This mirrors startPreview: with an external render type the call is skipped.
        if (renderType != PreviewRenderType.EXTERNAL_RENDER)
            previewView.stopPreview();
    }


    /**
     * This hides the whole controller view 3000 ms after the call and replaces any pending timer.
     * The hide is posted through the controller so it runs on the UI thread, and hideBars records
     * that it ran.
     */
    private void setHideControlBarTimer() {
        if (controller != null) {


            cancelHideControlBarTimer();

            hideControlBarTimer = new Timer();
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
            }, 3000);


        }
    }

    /**
     * Cancelling ends the Timer's thread. Nulling the field lets the next call build a new Timer,
     * since a cancelled one cannot schedule again.
     */
    private void cancelHideControlBarTimer() {
        if (hideControlBarTimer != null) {
            hideControlBarTimer.cancel();
            hideControlBarTimer = null;
        }
    }

    private void postDelayedRunnable(Runnable runnable, long delayMs) {
        // A negative delay is dropped instead of being posted. Zero posts the runnable behind the
        // messages already queued.
        if (delayMs >= 0) {
            postDelayed(runnable, delayMs);
        }
    }
}
