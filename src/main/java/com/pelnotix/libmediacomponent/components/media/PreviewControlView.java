/*
 * Builds an overlay with a top bar, a bottom bar, a full-screen toggle and a size label over a
 * preview. It is set up from the PreviewPlayerView styleable attributes and afterwards through
 * setters. Construction reads the attributes, inflates the controller layout into this view, finds
 * each child by id and applies only the attributes that were set. The toggle flips isFullScreen,
 * swaps its icon and reports the new mode. The size label pops up perviewSizeList and reports the
 * chosen index and text. showOrHideTopBar drives the bars, honouring the always-hide flags and
 * starting or cancelling a one-shot timer that hides both bars after 3000 ms.
 */
package com.pelnotix.libmediacomponent.components.media;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.icatchtek.basecomponent.utils.AnimationUtil;
import com.pelnotix.libmediacomponent.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PreviewControlView extends FrameLayout {
    @SuppressWarnings("unused")
    public static final int DEFAULT_SHOW_TIMEOUT_MS = 5000;
    private static final int MAX_UPDATE_INTERVAL_MS = 1000;
    private boolean isFullScreen = false;
    private Context context;
    private ImageView fullScreenButton;
    private RelativeLayout topBar;
    private RelativeLayout bottomBar;
    private ImageView back;
    private TextView titleTxv;
    private TextView sizeTxv;

    /**
     * updateFullScreenButtonForState picks between these two icons from isFullScreen: exit while
     * full-screen, enter otherwise.
     */
    private int fullScreenExitResId = R.drawable.media_video_btn_full_screen_exit;
    private int fullScreenEnterResId = R.drawable.media_video_btn_full_screen;

    /**
     * These are the entries for the size popup. A position in this list is the index reported to
     * the size listener, and the list is read again on every tap.
     */
    private List<String> perviewSizeList;


    /**
     * autoHideBar decides whether showing the bars by a tap starts the hide timer. alwaysHideBars
     * makes showOrHideTopBar return at once. alwaysHideTopBars keeps a tap from showing the top
     * bar while the bottom bar still toggles.
     */
    private boolean autoHideBar = true;
    private boolean alwaysHideBars = false;
    private boolean alwaysHideTopBars = false;
    private OnFullScreenModeChangedListener fullScreenModeChangedListener = null;
    private PreviewSizeChangedListener previewSizeChangedListener = null;

    private VisibilityListener visibilityListener;
    /**
     * This holds the pending auto-hide timer, or null when none is pending. startHideBarTimer
     * cancels the old one before creating a new one, so it never leaves two pending.
     */
    private Timer hideBarTimer;

    public void setFullScreenModeChangedListener(OnFullScreenModeChangedListener fullScreenModeChangedListener) {
        this.fullScreenModeChangedListener = fullScreenModeChangedListener;
    }

    public void setPreviewSizeChangedListener(PreviewSizeChangedListener previewSizeChangedListener) {
        this.previewSizeChangedListener = previewSizeChangedListener;
    }

    public void setPerviewSizeList(List<String> perviewSizeList) {
        this.perviewSizeList = perviewSizeList;
    }

    public PreviewControlView(Context context) {
        this(context, null);
    }

    public PreviewControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        int controllerLayoutId = R.layout.preview_control_view;
        this.context = context;


        // The defaults make an absent attribute change nothing. Visibility 0 is View.VISIBLE, and
        // -1 marks a resource, size or colour as unset so its setter is skipped below.
        int topBarVisibility = 0;
        int buttomBarVisibility = 0;
        int topBarBackgroundRes = -1;
        int buttomBarBackgroundRes = -1;
        int topBarHeight = -1;
        int buttomBarHeight = -1;
        int fullscreenEnterIcon = -1;
        int fullscreenExitIcon = -1;
        int backIcon = -1;
        int titleColor = -1;
        int titleRes = -1;
        int fullScreenImgbtnVisibility = 0;




        if (attrs != null) {
            // This reads the same styleable that PreviewPlayerView uses, so attributes on the
            // player's XML tag reach this view when the player passes its attrs on.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PreviewPlayerView);
            try {
                // A custom layout replaces the default one, but it must keep the ids looked up
                // below. Each setter returns early when its view is missing, so any part without
                // its id silently does nothing.
                controllerLayoutId = typedArray.getResourceId(R.styleable.PreviewPlayerView_controller_layout_id, controllerLayoutId);

                topBarVisibility = typedArray.getInt(R.styleable.PreviewPlayerView_preview_topbar_visibility, 0);
                buttomBarVisibility = typedArray.getInt(R.styleable.PreviewPlayerView_preview_buttombar_visibility, 0);
                // Drawables and the title are read as resource ids and heights as dimensions in
                // pixels; an unset one keeps the -1 default.
                topBarBackgroundRes = typedArray.getResourceId(R.styleable.PreviewPlayerView_preview_topbar_background, -1);
                buttomBarBackgroundRes = typedArray.getResourceId(R.styleable.PreviewPlayerView_preview_buttombar_background, -1);
                topBarHeight = typedArray.getDimensionPixelSize(R.styleable.PreviewPlayerView_preview_topbar_height, -1);
                buttomBarHeight = typedArray.getDimensionPixelSize(R.styleable.PreviewPlayerView_preview_buttombar_height, -1);
                fullscreenEnterIcon = typedArray.getResourceId(R.styleable.PreviewPlayerView_preview_fullscreen_enter_icon, -1);
                fullscreenExitIcon = typedArray.getResourceId(R.styleable.PreviewPlayerView_preview_fullscreen_exit_icon, -1);
                backIcon = typedArray.getResourceId(R.styleable.PreviewPlayerView_preview_back_icon, -1);
                titleColor = typedArray.getInt(R.styleable.PreviewPlayerView_preview_title_color, -1);
                titleRes = typedArray.getResourceId(R.styleable.PreviewPlayerView_preview_title, -1);
                fullScreenImgbtnVisibility = typedArray.getInt(R.styleable.PreviewPlayerView_preview_fullScreen_img_btn_visibility, 0);

            } finally {
                // Recycling in finally returns the TypedArray even if one of the lookups throws.
                typedArray.recycle();
            }
        }

        // Inflating with this view as root attaches the layout's children to this FrameLayout,
        // which is why the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(controllerLayoutId, this);
        fullScreenButton = findViewById(R.id.preview_fullscreen_switch);
        back = findViewById(R.id.media_top_bar_back);
        titleTxv = findViewById(R.id.media_top_bar_title);
        topBar = findViewById(R.id.media_top_bar_layout);
        bottomBar = findViewById(R.id.media_bottom_layout);
        sizeTxv = findViewById(R.id.preview_size_txv);

        // Initial visibility goes through the animated setters rather than setVisibility, so even
        // at construction the bars are moved by AnimationUtil.
        setTopBarVisibility(topBarVisibility);
        setBottomBarVisibility(buttomBarVisibility);


        if (topBarBackgroundRes != -1)
            setTopBarBackground(topBarBackgroundRes);

        if (buttomBarBackgroundRes != -1)
            setBottomBarBackground(buttomBarBackgroundRes);

        if (topBarHeight != -1)
            setTopBarHeight(topBarHeight);

        if (buttomBarHeight != -1)
            setButtomBarHeight(buttomBarHeight);

        if (fullscreenEnterIcon != -1)
            setFullscreenEnterIcon(fullscreenEnterIcon);

        if (fullscreenExitIcon != -1)
            setFullscreenExitIcon(fullscreenExitIcon);

        if (backIcon != -1)
            setBackIcon(backIcon);

        if (titleColor != -1)
            setTitleColor(titleColor);

        // titleRes is a string resource id, and it is resolved to text here.
        if (titleRes != -1)
            setTitle(context.getString(titleRes));

        // This is applied unconditionally; the default 0 leaves the toggle VISIBLE.
        setFullScreenImgbtnVisibility(fullScreenImgbtnVisibility);
        if (fullScreenButton != null) {
            fullScreenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap flips the stored state and the icon before the listener is told, so
                    // the listener receives the mode that is already showing. A host that rejects
                    // it must call setFullScreenStatus to restore the icon.
                    isFullScreen = !isFullScreen;
                    updateFullScreenButtonForState(fullScreenButton, isFullScreen);
                    if (fullScreenModeChangedListener != null)
                        fullScreenModeChangedListener.onFullScreenModeChanged(isFullScreen);
                }
            });
        }
        if (sizeTxv != null) {
            // A tap on the size label offers the sizes; the one chosen shows on the label.
            sizeTxv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no list a tap does nothing; an empty list adds no items.
                    if (perviewSizeList == null)
                        return;
                    // A new popup anchored to the label is built on every tap, so a list replaced
                    // through setPerviewSizeList shows up on the next tap.
                    PopupMenu popupMenu = new PopupMenu(getContext(), sizeTxv);
                    for (int i = 0; i < perviewSizeList.size(); i++)
                        popupMenu.getMenu().add(0, i, i, perviewSizeList.get(i));
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The label shows the chosen text before the listener runs, whatever
                            // the listener then does.
                            sizeTxv.setText(item.getTitle());
                            if (previewSizeChangedListener != null)
                                previewSizeChangedListener.onPreviewSizeChanged(item.getItemId(), item.getTitle().toString());
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            });
        }

    }

    /**
     * This sets the mode and icon from outside without calling the full-screen listener, so a
     * listener that calls it does not trigger itself again.
     */
    public void setFullScreenStatus(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
        updateFullScreenButtonForState(fullScreenButton, isFullScreen);
    }

    /**
     * With false, bars shown by a tap stay until the next tap.
     */
    public void setAutoHideBar(boolean hide) {
        autoHideBar = hide;
    }

    /**
     * Turning the flag on hides both bars at once. Turning it off shows nothing until the next
     * tap.
     */
    public void setAlwaysHideBar(boolean hide) {

        alwaysHideBars = hide;
        //是否始终隐藏底栏以及顶栏
        if (alwaysHideBars) {
            setBottomBarVisibility(View.GONE);
            setTopBarVisibility(View.GONE);
        }
    }

    /**
     * Turning the flag on hides the top bar at once. The bottom bar keeps toggling on taps.
     */
    public void setAlwaysHideTopBar(boolean hide) {

        alwaysHideTopBars = hide;
        //是否始终隐藏顶栏
        if (alwaysHideTopBars) {
            setTopBarVisibility(View.GONE);
        }
    }

    public void setSizeBtnVisibility(int visibility) {
        if (sizeTxv != null)
            sizeTxv.setVisibility(visibility);
    }

    /**
     * Any value other than VISIBLE takes the hide path, so INVISIBLE and GONE act alike. The value
     * is never passed to setVisibility, so what getTopBarVisibility later reads is whatever
     * AnimationUtil leaves on the view.
     */
    public void setTopBarVisibility(int visibility) {
        if (topBar == null)
            return;
        if (visibility == View.VISIBLE) {


            AnimationUtil.with().topMoveToViewLocation(topBar, 300);
        } else {

            AnimationUtil.with().moveToViewTop(topBar, 300);
        }
    }

    /**
     * A layout without a top bar reports GONE, so showOrHideTopBar treats a missing bar as hidden.
     */
    public int getTopBarVisibility() {
        if (topBar == null) {
            return View.GONE;
        }

        return topBar.getVisibility();
    }

    public void setBottomBarVisibility(int visibility) {
        if (bottomBar == null)
            return;
        if (visibility == View.VISIBLE) {


            AnimationUtil.with().bottomMoveToViewLocation(bottomBar, 300);
        } else {

            AnimationUtil.with().moveToViewBottom(bottomBar, 300);
        }
    }

    public int getBottomBarVisibility() {
        if (bottomBar == null) {
            return View.GONE;
        }

        return bottomBar.getVisibility();
    }

    public void setTopBarBackground(int resId) {
        if (topBar == null)
            return;

        topBar.setBackgroundResource(resId);
    }

    public void setBottomBarBackground(int resId) {
        if (bottomBar == null)
            return;

        bottomBar.setBackgroundResource(resId);
    }

    public void setTopBarHeight(int height) {
        if (topBar == null)
            return;
        // The existing layout params are changed and set back so the new height triggers a
        // relayout. The height is in pixels.
        ViewGroup.LayoutParams lp = topBar.getLayoutParams();
        lp.height = height;
        topBar.setLayoutParams(lp);
    }

    public void setButtomBarHeight(int height) {
        if (bottomBar == null)
            return;
        ViewGroup.LayoutParams lp = bottomBar.getLayoutParams();
        lp.height = height;
        bottomBar.setLayoutParams(lp);
    }

    public void setFullscreenEnterIcon(int resId) {
        // A negative id is ignored. The new icon is only stored, and it appears the next time the
        // toggle's icon is refreshed.
        if (resId < 0)
            return;
        fullScreenEnterResId = resId;
    }

    public void setFullscreenExitIcon(int resId) {
        // Only a positive id is taken. The toggle is refreshed at once, so the new exit icon shows
        // immediately while in full-screen.
        if (resId > 0) {
            fullScreenExitResId = resId;
            updateFullScreenButtonForState(fullScreenButton, isFullScreen);
        }

    }

    public void setBackIcon(int resId) {
        if (back != null) {
            back.setImageResource(resId);
            updateFullScreenButtonForState(fullScreenButton, isFullScreen);
        }
    }

    public void setTitleColor(int colorId) {
        if (titleTxv != null) {

            // setTextColor takes a packed ARGB colour, so pass a colour value rather than a colour
            // resource id.
            titleTxv.setTextColor(colorId);
        }
    }

    public void setTitle(String filePath) {
        if (titleTxv == null)
            return;


        titleTxv.setText(filePath);
    }

    public void setFullScreenImgbtnVisibility(int visibility) {
        if (fullScreenButton != null) {


            fullScreenButton.setVisibility(visibility);
        }
    }

    //切换全屏状态图标显示
    private void updateFullScreenButtonForState(@Nullable ImageView fullScreenButton, boolean isFullScreen) {
        // The null check lets callers pass the field straight through even when the layout has no
        // toggle.
        if (fullScreenButton == null)
            return;
        if (isFullScreen)
            fullScreenButton.setImageResource(fullScreenExitResId);
        else
            fullScreenButton.setImageResource(fullScreenEnterResId);
    }


    /**
     * With true, a click toggles both bars; with false, it always hides them. Showing them starts
     * a 3000 ms auto-hide while auto-hide is on, and hiding them cancels it.
     */
    public void showOrHideTopBar(boolean isSingleClick) {
        //是否始终隐藏底栏以及顶栏,如果需要始终隐藏直接返回
        if (alwaysHideBars) {
            return;
        }
        if (isSingleClick) {
            // Either bar showing counts as shown. For example, with the top bar always hidden, a
            // tap still hides a visible bottom bar.
            if (getTopBarVisibility() == View.VISIBLE || getBottomBarVisibility() == View.VISIBLE) {
                setTopBarVisibility(View.GONE);
                setBottomBarVisibility(View.GONE);
                // This cancels the pending auto-hide so no hide remains queued once the bars are
                // already hidden.
                cancelHideBarTimer();
            } else {
                //是否始终不显示顶栏，
                if (!alwaysHideTopBars)
                    setTopBarVisibility(View.VISIBLE);

                setBottomBarVisibility(View.VISIBLE);
                if (autoHideBar)
                    startHideBarTimer();
            }
        } else {
            setTopBarVisibility(View.GONE);
            setBottomBarVisibility(View.GONE);
            cancelHideBarTimer();
        }

    }

    //3秒后自动隐藏顶栏和底栏
    private void startHideBarTimer() {
        // Cancelling first makes repeated shows restart the 3000 ms count instead of stacking
        // timers.
        cancelHideBarTimer();

        hideBarTimer = new Timer();
        hideBarTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's background thread, so the hide is posted to this
                // view's UI thread, where views may be changed.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setTopBarVisibility(View.GONE);
                        setBottomBarVisibility(View.GONE);
                    }
                });
            }
        }, 3000);
    }

    /**
     * The field is nulled because a cancelled Timer cannot schedule again; the next start must
     * create a fresh one.
     */
    private void cancelHideBarTimer() {
        if (hideBarTimer != null) {
            hideBarTimer.cancel();
            hideBarTimer = null;
        }
    }

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    /**
     * The listener receives the new mode after a toggle tap, once the icon already shows it.
     */
    public interface OnFullScreenModeChangedListener {
        void onFullScreenModeChanged(boolean isFullScreen);
    }

    /**
     * index is the position in the list given to setPerviewSizeList, and sizeStr is that entry's
     * text.
     */
    public interface PreviewSizeChangedListener {
        void onPreviewSizeChanged(int index, String sizeStr);
    }


}
