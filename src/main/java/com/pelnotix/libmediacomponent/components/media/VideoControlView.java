/*
 * Drives the playback controls laid over a video: it inflates a controller layout, applies styling
 * from XML attributes, and turns taps into start, pause, resume, stop and seek calls on a
 * MediaStreamPlayer and an MPreviewView. Progress reaches the seek bar from two sources,
 * rendered-frame timestamps from the preview view and progress callbacks from the player. Both are
 * posted as messages to one Handler, which also handles loading, buffering and completion events.
 * Positions are kept in seek-bar units of hundredths of a second. setRenderView and setStream must
 * be called before playback, and videoPbMode turns from idle to play only once streaming succeeds.
 */
package com.pelnotix.libmediacomponent.components.media;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.icatchtek.basecomponent.customcomponent.MProgressWheel;
import com.icatchtek.basecomponent.prompt.MyProgressDialog;
import com.icatchtek.basecomponent.prompt.MyToast;
import com.icatchtek.basecomponent.utils.AnimationUtil;
import com.pelnotix.libmediacomponent.R;
import com.pelnotix.libmediacomponent.components.media.interfaces.IVideoControlView;
import com.pelnotix.libmediacomponent.components.media.type.VideoPbMode;
import com.pelnotix.libmediacomponent.engine.listener.FramePtsChangedListener;
import com.pelnotix.libmediacomponent.engine.streaming.EventListener;
import com.pelnotix.libmediacomponent.engine.streaming.MediaStreamPlayer;
import com.pelnotix.libmediacomponent.engine.streaming.type.PlayState;
import com.pelnotix.libmediacomponent.engine.streaming.type.StreamMessage;
import com.pelnotix.libmediacomponent.utils.AudioFocusUtil;
import com.pelnotix.libmediacomponent.utils.ConvertTools;
import com.pelnotix.libmediacomponent.utils.log.MediaLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps a small playback state machine in videoPbMode (idle, play, pause) and a set of flags that
 * gate how incoming progress and buffering events may change the seek bar, the loading wheel and
 * the bars.
 */
public class VideoControlView extends FrameLayout implements IVideoControlView {
    private static final String TAG = "VideoControlView";
    /**
     * These are the loading states carried in arg1 of EVENT_CACHE_STATE_CHANGED.
     */
    private static final int CACHE_LOADING = 1;
    private static final int CACHE_LOADED = 2;

    public static final int DEFAULT_SHOW_TIMEOUT_MS = 5000;
    /**
     * Not read anywhere in this class.
     */
    private static final int MAX_UPDATE_INTERVAL_MS = 1000;
    /**
     * Moves from IDLE to PLAY only inside the streaming-success callback of startVideoPb, then
     * between PLAY and PAUSE through playOnClick, and back to IDLE in stopVideoPb.
     */
    private VideoPbMode videoPbMode = VideoPbMode.MODE_VIDEO_IDLE;
    private boolean isFullScreen = false;
    /**
     * Gate for both progress sources: while false, neither frame pts nor player progress may move
     * the seek bar. It is cleared while the user drags the thumb and on stop, and set again after
     * a seek, on resume, on CACHE_LOADED and in initUI.
     */
    private boolean needUpdateSeekBar = true;
    private boolean cacheFlag = false;
    /**
     * While true, buffering-percent events are written onto the loading wheel as text;
     * startVideoPb and CACHE_LOADING set it, CACHE_LOADED clears it.
     */
    private Boolean waitForCaching = false;
    /**
     * Latest play position in seconds from either progress source; it stays -1 until the first
     * accepted update.
     */
    private double currentTime = -1;
    /**
     * Seek bar maximum in hundredths of a second, set by initUI; the end-of-clip checks in seeking
     * and buffering compare against it.
     */
    private int videoDuration = 0;
    /**
     * Seek-bar position, in the same units, that the worker thread in seekToCurrentPosition passes
     * to the player.
     */
    private int lastSeekBarPosition;
    private String fileName;
    /**
     * Factor from seconds to seek-bar units: 12.34 s becomes 1234 and progress 1234 becomes 12
     * whole seconds for display.
     */
    private static final int ENLARGE_RATE = 100;
    private ImageButton fullScreenImgbtn;
    private ImageView download;
    private ImageView delete;
    private ImageView moreBtn;
    private TextView timeLapsedTxv;
    private TextView timeDurationTxv;
    private SeekBar seekBar;
    private ImageButton play;
    private ImageButton stop;
    private ImageView back;
    private ImageView playCircleImv;
    private MProgressWheel progressWheel;
    private LinearLayout topBar;
    private LinearLayout bottomBar;
    private TextView videoNameTxv;
    private TextView spaceTxv;
    private MediaStreamPlayer mediaStreamPlayer;
    private MPreviewView mPreviewView;
    /**
     * Created with the no-argument Handler constructor during construction, so it is bound to the
     * looper of the thread that builds the view; every event from the player, the preview view and
     * the timer reaches the widgets through it.
     */
    private VideoPbHandler handler = new VideoPbHandler();
    private Context context;
    private boolean autoHideBar = true;
    private boolean alwaysHideBars = false;
    private boolean alwaysHideTopBars = false;

    /**
     * Icon for the play button while idle or paused; setPlayIcon only replaces this id and the
     * button changes on the next state change.
     */
    private int playBtnImgRes = R.drawable.media_video_btn_play;
    /**
     * Icon for the play button while playing, applied by initUI and resumeVideoPb.
     */
    private int pauseBtnImgRes = R.drawable.media_video_btn_pause;
    private int fullScreenExitResId = R.drawable.media_video_btn_full_screen_exit;
    private int fullScreenEnterResId = R.drawable.media_video_btn_full_screen;
    /**
     * Listeners below are optional; each call site checks for null first.
     */
    private OnFullScreenModeChangedListener fullScreenModeChangedListener = null;
    private PreviewControlView.VisibilityListener visibilityListener = null;
    private OnControlBarClickListener onControlBarClickListener = null;
    /**
     * At most one pending auto-hide task exists, because startHideBarTimer cancels the previous
     * timer before creating a new one.
     */
    private Timer hideBarTimer;

    /**
     * Registers a frame-pts listener on the preview view. Each rendered frame, while playing and
     * not dragging, is converted to seek-bar units and sent as arg1 of MESSAGE_UPDATE_VIDEOPB_BAR,
     * so the widget is touched only on the handler's thread.
     */
    public void setRenderView(MPreviewView mPreviewView) {
        this.mPreviewView = mPreviewView;
        this.mPreviewView.addFramePtsChangedListener(new FramePtsChangedListener() {
            @Override
            public void onFramePtsChanged(double pts) {
                if(videoPbMode ==  VideoPbMode.MODE_VIDEO_PLAY && needUpdateSeekBar){
                    currentTime = pts;
                    // The cast truncates: a pts of 12.345 s becomes 1234. The handler repeats the
                    // mode and flag check, since either may change before the message is
                    // delivered.
                    handler.obtainMessage(StreamMessage.MESSAGE_UPDATE_VIDEOPB_BAR, (int) (currentTime * ENLARGE_RATE), 0).sendToTarget();
                }
            }
        });
    }

    public void setOnControlBarClickListener(OnControlBarClickListener onControlBarClickListener) {
        this.onControlBarClickListener = onControlBarClickListener;
    }

    public void setFullScreenModeChangedListener(OnFullScreenModeChangedListener fullScreenModeChangedListener){
        this.fullScreenModeChangedListener = fullScreenModeChangedListener;
    }

    public VideoControlView(Context context) {
        this(context, null);
    }

    public VideoControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * initUI, pauseVideoPb, resumeVideoPb and the seek worker call mediaStreamPlayer without a
     * null check, so this must be called before any of them run.
     */
    public void setStream(MediaStreamPlayer mediaStreamPlayer){
        this.mediaStreamPlayer = mediaStreamPlayer;
        setPlayerEventListener();
    }

    /**
     * Translates player callbacks into handler messages so the UI reacts on the handler's thread.
     * Nothing is registered when no player has been set.
     */
    private void setPlayerEventListener() {
        if (mediaStreamPlayer != null){
            mediaStreamPlayer.setEventListener(new EventListener() {
                @Override
                public void onLoadingChanged(int isLoading) {
                    // isLoading travels as arg1 and is compared with CACHE_LOADING and
                    // CACHE_LOADED; any other value is ignored by the handler.
                    handler.obtainMessage(StreamMessage.EVENT_CACHE_STATE_CHANGED, isLoading, 0).sendToTarget();
                }

                @Override
                public void onPlaybackError(String errorCode) {

                }

                @Override
                public void onPlaybackStateChanged(PlayState playState) {
                    // Only the END state is forwarded; every other state change is dropped.
                    if (playState == PlayState.END){
                        handler.obtainMessage(StreamMessage.EVENT_VIDEO_PLAY_COMPLETED, 0, 0).sendToTarget();
                    }
                }

                @Override
                public void onPlayProgressChanged(double currentTime) {
                    // The double travels boxed in obj, because arg1 and arg2 hold only ints; the
                    // handler unboxes it.
                    handler.obtainMessage(StreamMessage.EVENT_VIDEO_PLAY_PTS, currentTime).sendToTarget();
                }

                @Override
                public void onBufferingProgressChanged(int bufferedPercent, int bufferedSeconds) {
                    // Percent goes in arg1 for the wheel text and buffered seconds in arg2 for the
                    // secondary progress.
                    handler.obtainMessage(StreamMessage.EVENT_CACHE_PROGRESS_NOTIFY, bufferedPercent, bufferedSeconds).sendToTarget();
                }
            });
        }
    }

    /**
     * Reads styling from the VideoPlayerView attributes, inflates the controller layout into this
     * view, looks up its widgets and wires their listeners. A layout given through
     * video_controller_layout_id may leave out widgets, so most setters and every listener hookup
     * skip a missing view.
     */
    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        int controllerLayoutId = R.layout.video_control_view;
        // A visibility of 0 is View.VISIBLE, so bars and buttons show unless the XML says
        // otherwise.
        int topBarVisibility = 0;
        int buttomBarVisibility = 0;
        // -1 marks an attribute as not given; each one is applied below only when it differs from
        // -1.
        int topBarBackgroundRes = -1;
        int buttomBarBackgroundRes = -1;
        int topBarHeight = -1;
        int buttomBarHeight = -1;
        int fullscreenEnterIcon = -1;
        int fullscreenExitIcon = -1;
        int backIcon = -1;
        int titleColor = -1;
        int titleRes = -1;
        int playIcon = -1;
        int circePlayIcon = -1;
        int pauseIcon = -1;
        int downloadIcon = -1;
        int deleteIcon = -1;
        int timeColor = -1;
        int seekbarProgressDrawable = -1;
        int downloadBtnVisibility = 0;
        int deleteBtnVisibility = 0;
        int fullScreenImgbtnVisibility = 0;

        //deal attrs
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VideoPlayerView);
            try {
                controllerLayoutId = typedArray.getResourceId(R.styleable.VideoPlayerView_video_controller_layout_id, controllerLayoutId);
                topBarVisibility = typedArray.getInt(R.styleable.VideoPlayerView_video_topbar_visibility, 0);
                buttomBarVisibility = typedArray.getInt(R.styleable.VideoPlayerView_video_buttombar_visibility, 0);
                topBarBackgroundRes = typedArray.getResourceId(R.styleable.VideoPlayerView_video_topbar_background, -1);
                buttomBarBackgroundRes = typedArray.getResourceId(R.styleable.VideoPlayerView_video_buttombar_background, -1);
                topBarHeight = typedArray.getDimensionPixelSize(R.styleable.VideoPlayerView_video_topbar_height, -1);
                buttomBarHeight = typedArray.getDimensionPixelSize(R.styleable.VideoPlayerView_video_buttombar_height, -1);
                fullscreenEnterIcon = typedArray.getResourceId(R.styleable.VideoPlayerView_video_fullscreen_enter_icon, -1);
                fullscreenExitIcon = typedArray.getResourceId(R.styleable.VideoPlayerView_video_fullscreen_exit_icon, -1);
                backIcon = typedArray.getResourceId(R.styleable.VideoPlayerView_video_back_icon, -1);
                // Colours are read as raw ints, so an opaque white colour, which is also -1, is
                // treated as not given and skipped.
                titleColor = typedArray.getInt(R.styleable.VideoPlayerView_video_title_color, -1);
                titleRes = typedArray.getResourceId(R.styleable.VideoPlayerView_video_title, -1);
                playIcon = typedArray.getResourceId(R.styleable.VideoPlayerView_video_play_icon, -1);
                circePlayIcon = typedArray.getResourceId(R.styleable.VideoPlayerView_video_circe_play_icon, -1);
                pauseIcon = typedArray.getResourceId(R.styleable.VideoPlayerView_video_pause_icon, -1);
                downloadIcon = typedArray.getResourceId(R.styleable.VideoPlayerView_video_download_icon, -1);
                deleteIcon = typedArray.getResourceId(R.styleable.VideoPlayerView_video_delete_icon, -1);
                timeColor = typedArray.getInt(R.styleable.VideoPlayerView_video_time_color, -1);
                seekbarProgressDrawable = typedArray.getResourceId(R.styleable.VideoPlayerView_video_seekbar_drawable, -1);
                downloadBtnVisibility = typedArray.getInt(R.styleable.VideoPlayerView_video_download_btn_visibility, 0);
                deleteBtnVisibility = typedArray.getInt(R.styleable.VideoPlayerView_video_delete_btn_visibility, 0);
                fullScreenImgbtnVisibility = typedArray.getInt(R.styleable.VideoPlayerView_video_fullScreen_img_btn_visibility, 0);
            } finally {
                // Recycled in finally so the TypedArray is returned even if reading an attribute
                // throws.
                typedArray.recycle();
            }
        }
        //inflate controller view
        LayoutInflater.from(context).inflate(controllerLayoutId, this);
        timeLapsedTxv = findViewById(R.id.media_pb_time_lapsed);
        timeDurationTxv = findViewById(R.id.media_pb_time_duration);
        seekBar = findViewById(R.id.media_pb_seekBar);
        play = findViewById(R.id.media_play_imgbtn);
        stop = findViewById(R.id.media_stop_btn);
        back = findViewById(R.id.media_top_bar_back);
        download = findViewById(R.id.media_top_bar_download);
        delete = findViewById(R.id.media_top_bar_delete);
        moreBtn = findViewById(R.id.media_top_bar_more);
        topBar = findViewById(R.id.media_top_bar_layout);
        bottomBar = findViewById(R.id.media_play_bottom_layout);
        videoNameTxv = findViewById(R.id.media_top_bar_title);
        spaceTxv = findViewById(R.id.tv_space);
        fullScreenImgbtn = findViewById(R.id.media_fullscreen_imgbtn);
        playCircleImv = findViewById(R.id.media_play_imgv);
        progressWheel = findViewById(R.id.media_pb_spinner);

        // The visibility passes through setTopBarVisibility, which only distinguishes VISIBLE from
        // everything else.
        setTopBarVisibility(topBarVisibility);
        setBottomBarVisibility(buttomBarVisibility);
        if(topBarBackgroundRes != -1){
            setTopBarBackground(topBarBackgroundRes);
        }
        if(buttomBarBackgroundRes != -1){
            setBottomBarBackground(buttomBarBackgroundRes);
        }
        if(topBarHeight != -1){
            setTopBarHeight(topBarHeight);
        }
        if(buttomBarHeight != -1){
            setButtomBarHeight(buttomBarHeight);
        }
        if(fullscreenEnterIcon != -1){
            setFullscreenEnterIcon(fullscreenEnterIcon);
        }
        if(fullscreenExitIcon != -1){
            setFullscreenExitIcon(fullscreenExitIcon);
        }
        if(backIcon != -1){
            setBackIcon(backIcon);
        }
        if(titleColor != -1){
            setTitleColor(titleColor);
        }
        if(titleRes != -1){
            // The title attribute is a string resource, resolved here to text.
            setTitle(context.getString(titleRes));
        }
        if(playIcon != -1){
            setPlayIcon(playIcon);
        }
        if(circePlayIcon != -1){
            setCircePlayIcon(circePlayIcon);
        }
        if (pauseIcon != -1){
            setPauseIcon(pauseIcon);
        }
        if (downloadIcon != -1){
            setDownloadIcon(downloadIcon);
        }
        if (deleteIcon != -1){
            setDeleteIcon(deleteIcon);
        }
        if (timeColor != -1){
            setTimeColor(timeColor);
        }
        if (seekbarProgressDrawable != -1){
            setSeekbarProgressDrawable(seekbarProgressDrawable);
        }
        setDownloadBtnVisibility(downloadBtnVisibility);
        setDeleteBtnVisibility(deleteBtnVisibility);
        setFullScreenImgbtnVisibility(fullScreenImgbtnVisibility);


        // The play button and the centre play image share playOnClick, so either one starts,
        // pauses or resumes.
        if (play != null){
            play.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playOnClick();
                }
            });
        }
        if (playCircleImv != null){
            playCircleImv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playOnClick();
                }
            });
        }
        if (stop != null){
            stop.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopVideoPb();
                }
            });
        }
        if (download != null){
            download.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onControlBarClickListener != null){
                        onControlBarClickListener.onDownloadClick();
                    }
                }
            });
        }
        if (delete != null){
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onControlBarClickListener != null){
                        onControlBarClickListener.onDeleteClick();
                    }
                }
            });
        }
        if (moreBtn != null){
            moreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onControlBarClickListener != null){
                        onControlBarClickListener.onMoreClick();
                    }
                }
            });
        }
        if (back != null){
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onControlBarClickListener != null){
                        onControlBarClickListener.onBackClick();
                    }
                }
            });
        }
        if (fullScreenImgbtn != null){
            fullScreenImgbtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped before the icon is swapped and the listener is told, so
                    // both see the new state.
                    isFullScreen = !isFullScreen;
                    updateFullScreenButtonForState(fullScreenImgbtn, isFullScreen);
                    if(fullScreenModeChangedListener != null){
                        fullScreenModeChangedListener.onFullScreenModeChanged(isFullScreen);
                    }
                }
            });
        }
        if (seekBar != null){

            // Seeking stays off until initUI enables it after streaming succeeds; no duration is
            // known before then.
            seekBar.setEnabled(false);
            seekBar.setClickable(false);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Runs for programmatic changes too, since fromUser is ignored, so the
                    // lapsed-time text follows both progress sources and drags alike.
                    updateLapseTime(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Touching the thumb stops progress events from moving it while the user
                    // drags.
                    updateLastSeekPosition();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Releasing the thumb hands the chosen position to the player.
                    seekToCurrentPosition();
                }
            });
        }
    }

    /**
     * Integer division to whole seconds: progress 1234 shows 12 seconds.
     */
    public void updateLapseTime(int progress) {
        setTimeLapsedValue(ConvertTools.secondsToMinuteOrHours(progress/ENLARGE_RATE));
    }

    public void updateLastSeekPosition(){
        needUpdateSeekBar = false;
        lastSeekBarPosition = getSeekBarProgress();
    }

    /**
     * Clamps the dragged position away from the end, updates the lapsed time, then seeks on a
     * worker thread so the blocking seek stays off this thread. Every widget change from the
     * worker goes through handler.post.
     */
    public void seekToCurrentPosition() {
        int curProgress = getSeekBarProgress();
        // Within 5 s (500) of the end, seeking is switched off so no further drags are accepted.
        if (videoDuration - curProgress < 500) {
            seekBar.setClickable(false);
            seekBar.setEnabled(false);
        }
        // Within 2 s the target is pulled back to 2 s before the end. With videoDuration 5990, a
        // release at 5850 seeks to 5790, which is 57.9 s; a release at 3000 seeks to 30.0 s
        // unchanged.
        if (videoDuration - curProgress < 200) {
            lastSeekBarPosition = videoDuration - 200;
            setSeekBarProgress(lastSeekBarPosition);
        } else {
            lastSeekBarPosition = curProgress;
        }
        setTimeLapsedValue(ConvertTools.secondsToMinuteOrHours(lastSeekBarPosition / ENLARGE_RATE));
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyProgressDialog.showProgressDialog(context,R.string.meida_text_processing);
                    }
                });
                // Dividing by 1.0 first makes the division floating point, so 5790 becomes 57.9
                // rather than 57.
                int result = mediaStreamPlayer.seek(lastSeekBarPosition / 1.0 / ENLARGE_RATE);
                // A result of 0 counts as success; the worker then waits 200 ms before progress
                // updates are re-enabled.
                if (result == 0) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    handler.post(new Runnable() {
                        public void run() {
                            // On failure the bar is set to lastSeekBarPosition and a failure toast
                            // is shown.
                            setSeekBarProgress(lastSeekBarPosition );
                            MyToast.show(context,R.string.media_failed);
                        }
                    });
                }
                // Updates resume after either outcome, before the dialog is closed.
                needUpdateSeekBar = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyProgressDialog.closeProgressDialog();
                    }
                });
            }
        }).start();
    }

    /**
     * Updates the state and icon without calling the full-screen listener, unlike a tap on the
     * button.
     */
    public void setFullScreenStatus(boolean isFullScreen){
        this.isFullScreen = isFullScreen;
        updateFullScreenButtonForState(fullScreenImgbtn, isFullScreen);
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    @Override
    public void setFullScreenImgbtnVisibility(int visibility) {
        if (fullScreenImgbtn != null){
            fullScreenImgbtn.setVisibility(visibility);
        }
    }

    /**
     * Read only when the auto-hide timer fires, so a change takes effect at the next timeout.
     */
    public void setAutoHideBar(boolean hide){
        autoHideBar = hide;
    }

    /**
     * Hides only the top and bottom bars; setAlwaysHideBars sets the same flag but also hides the
     * centre play image. Clearing the flag does not show the bars again.
     */
    public void setAlwaysHideBar(boolean hide){
        alwaysHideBars = hide;
        if(alwaysHideBars){
            setTopBarVisibility(GONE);
            setBottomBarVisibility(GONE);
        }
    }
    @Override
    public void setTopBarVisibility(int visibility) {
        if(topBar == null){
            return;
        }
        if(visibility == VISIBLE){
            AnimationUtil.with().topMoveToViewLocation(topBar, 300);
        }else{
            AnimationUtil.with().moveToViewTop(topBar, 300);
        }

    }

    @Override
    public int getTopBarVisibility() {
        if(topBar == null){
            return GONE;
        }
        return  topBar.getVisibility();
    }

    @Override
    public void setBottomBarVisibility(int visibility) {
        if(bottomBar == null){
            return;
        }
        if(visibility == VISIBLE){
            AnimationUtil.with().bottomMoveToViewLocation(bottomBar, 300);
        }else{
            AnimationUtil.with().moveToViewBottom(bottomBar, 300);
        }
    }

    @Override
    public int getBottomBarVisibility() {
        if(bottomBar == null){
            return GONE;
        }
        return bottomBar.getVisibility();
    }

    @Override
    public void setTopBarBackground(int resId) {
        if(topBar == null){
            return;
        }
        topBar.setBackgroundResource(resId);
    }

    @Override
    public void setBottomBarBackground(int resId) {
        if(bottomBar == null){
            return;
        }
        bottomBar.setBackgroundResource(resId);
    }

    @Override
    public void setTopBarHeight(int height) {
        if(topBar == null){
            return;
        }
        ViewGroup.LayoutParams lp = topBar.getLayoutParams();
        lp.height = height;
        topBar.setLayoutParams(lp);
    }

    @Override
    public void setButtomBarHeight(int height) {
        if(bottomBar == null){
            return;
        }
        ViewGroup.LayoutParams lp = bottomBar.getLayoutParams();
        lp.height = height;
        bottomBar.setLayoutParams(lp);
    }

    @Override
    public void setFullscreenEnterIcon(int resId) {
        if (resId >0){
            fullScreenEnterResId = resId;
            updateFullScreenButtonForState(fullScreenImgbtn, isFullScreen);
        }
    }

    @Override
    public void setFullscreenExitIcon(int resId) {
        if (resId >0) {
            fullScreenExitResId = resId;
            updateFullScreenButtonForState(fullScreenImgbtn, isFullScreen);
        }
    }

    @Override
    public void setBackIcon(int resId) {
        if(back != null){
            back.setImageResource(resId);
        }
    }

    @Override
    public void setTitleColor(int colorId) {
        // The value is passed to setTextColor as a colour, not looked up as a resource.
        if (videoNameTxv != null){
            videoNameTxv.setTextColor(colorId);
        }
    }

    @Override
    public void setPlayCircleImageViewVisibility(int visibility) {
        if(playCircleImv == null){
            return;
        }
        playCircleImv.setVisibility(visibility);
    }

    @Override
    public void setTimeLapsedValue(String value) {
        if(timeLapsedTxv == null){
            return;
        }
        timeLapsedTxv.setText(value);
    }

    @Override
    public void setTimeDurationValue(String value) {
        if(timeDurationTxv == null){
            return;
        }
        timeDurationTxv.setText(value);
    }

    @Override
    public void setSeekBarProgress(int value) {
        if(seekBar == null){
            return;
        }
        seekBar.setProgress(value);
    }

    @Override
    public void setSeekBarMaxValue(int value) {
        if(seekBar == null){
            return;
        }
        seekBar.setMax(value);
    }

    @Override
    public int getSeekBarProgress() {
        if(seekBar == null){
            return 0;
        }
        return seekBar.getProgress();
    }

    @Override
    public void setSeekBarSecondProgress(int value) {
        if(seekBar == null){
            return;
        }
        seekBar.setSecondaryProgress(value);
    }

    @Override
    public void setPlayBtnBackground(int resid) {
        if(play == null){
            return;
        }
        play.setImageResource(resid);
    }

    @Override
    public void showLoadingCircle(boolean needShow) {
        if(progressWheel == null){
            return;
        }
        if (needShow){
            progressWheel.setVisibility(VISIBLE);
            progressWheel.setText("0%");
            progressWheel.startSpinning();
        }else{
            progressWheel.stopSpinning();
            progressWheel.setVisibility(GONE);
        }

    }

    @Override
    public void setLoadPercent(int value) {
        if(progressWheel == null){
            return;
        }
        if(progressWheel.getVisibility() != View.VISIBLE){
            progressWheel.setVisibility(View.VISIBLE);
        }
        String temp = value + "%";
        progressWheel.setText(temp);
    }

    @Override
    public void setTitle(String filePath) {
        if(videoNameTxv == null){
            return;
        }
        videoNameTxv.setText(filePath);
    }

    @Override
    public void setPlayIcon(int resId) {
        playBtnImgRes = resId;
    }

    @Override
    public void setCircePlayIcon(int resId) {
        if(playCircleImv != null){
            playCircleImv.setImageResource(resId);
        }
    }

    @Override
    public void setPauseIcon(int resId) {
        pauseBtnImgRes = resId;
    }

    @Override
    public void setDownloadIcon(int resId) {
        if(download != null){
            download.setImageResource(resId);
        }
    }

    @Override
    public void setMoreIcon(int resId) {
        if(moreBtn != null){
            moreBtn.setImageResource(resId);
        }
    }

    @Override
    public void setDeleteIcon(int resId) {
        if(delete != null){
            delete.setImageResource(resId);
        }
    }

    @Override
    public void setTimeColor(int colorId) {
        if(timeDurationTxv != null){
            timeDurationTxv.setTextColor(colorId);
        }
        if(timeLapsedTxv != null){
            timeLapsedTxv.setTextColor(colorId);
        }
        setSpaceTxvColor(colorId);

    }

    @Override
    public void setSeekbarProgressDrawable(int drawableId) {
        // Ids of 0 or below are ignored.
        if(seekBar != null && drawableId > 0){
            seekBar.setProgressDrawable(context.getDrawable(drawableId));
        }
    }

    @Override
    public void setDownloadBtnVisibility(int visibility) {
        if(download != null){
            download.setVisibility(visibility);
        }
    }

    @Override
    public void setMoreBtnVisibility(int visibility) {
        if(moreBtn != null){
            moreBtn.setVisibility(visibility);
        }
    }

    @Override
    public void setDeleteBtnVisibility(int visibility) {
        if(delete != null){
            delete.setVisibility(visibility);
        }
    }

    @Override
    public void setTimeLapsedTxvColor(int resId) {
        if(timeLapsedTxv == null){
            return;
        }
        timeLapsedTxv.setTextColor(resId);
    }

    @Override
    public void setTimeDurationTxvColor(int resId) {
        if(timeDurationTxv == null){
            return;
        }
        timeDurationTxv.setTextColor(resId);
    }

    @Override
    public void setVideoNameTxvColor(int resId) {
        if(videoNameTxv == null){
            return;
        }
        videoNameTxv.setTextColor(resId);
    }

    @Override
    public void setSpaceTxvColor(int resId) {
        if(spaceTxv == null){
            return;
        }
        spaceTxv.setTextColor(resId);
    }

    /**
     * Shows the exit icon while full screen and the enter icon otherwise; a missing button is
     * skipped.
     */
    private void updateFullScreenButtonForState(@Nullable ImageView fullScreenButton, boolean isFullScreen) {
        if (fullScreenButton == null){
            return;
        }
        if (isFullScreen){
            fullScreenButton.setImageResource(fullScreenExitResId);
        }else{
            fullScreenButton.setImageResource(fullScreenEnterResId);
        }
    }

    /**
     * Maps one tap onto the state machine: idle starts, paused resumes and playing pauses.
     */
    private void playOnClick(){
        if (videoPbMode == VideoPbMode.MODE_VIDEO_IDLE) {
            startVideoPb();
        } else if (videoPbMode == VideoPbMode.MODE_VIDEO_PAUSE) {
            resumeVideoPb();
        } else if (videoPbMode == VideoPbMode.MODE_VIDEO_PLAY) {
            pauseVideoPb();
        }
    }

    /**
     * Runs every player, preview and seek event on the looper the handler was built on. The
     * message ids come from StreamMessage and each case checks the current mode before changing
     * widgets.
     */
    private class VideoPbHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // play time from rendered frame
                case StreamMessage.MESSAGE_UPDATE_VIDEOPB_BAR:
                    if(videoPbMode ==  VideoPbMode.MODE_VIDEO_PLAY && needUpdateSeekBar){
                        setSeekBarProgress(msg.arg1);
                    }
                    break;
                // loading state changed
                case StreamMessage.EVENT_CACHE_STATE_CHANGED:
                    // Loading events before playback starts, or after stop, are dropped; return
                    // ends handling here just as break would.
                    if (videoPbMode == VideoPbMode.MODE_VIDEO_IDLE) {
                        return;
                    }
                    if (msg.arg1 == CACHE_LOADING) {
                        showLoadingCircle(true);
                        waitForCaching = true;
                    } else if(msg.arg1 == CACHE_LOADED){
                        showLoadingCircle(false);
                        waitForCaching = false;
                        // The end of loading also re-enables progress updates.
                        needUpdateSeekBar = true;
                    }
                    break;
                // buffering progress
                case StreamMessage.EVENT_CACHE_PROGRESS_NOTIFY:
                    if (videoPbMode == VideoPbMode.MODE_VIDEO_IDLE) {
                        return;
                    }
                    if (waitForCaching) {
                        setLoadPercent(msg.arg1);
                    }
                    // arg2 (the buffered seconds) is scaled by 100 into seek bar
                    // units for the secondary progress. Once the cache reaches within 2 s (200) of
                    // videoDuration, seeking is switched off.
                    int cacheDuration = msg.arg2 * ENLARGE_RATE;
                    // With videoDuration 5990, 58 buffered seconds give 5800, which reaches 5790
                    // and turns seeking off; 50 seconds give 5000 and leave it on.
                    setSeekBarSecondProgress(cacheDuration);
                    if (cacheDuration >= videoDuration - 200) {
                        // cached up to the end, disable seeking
                        seekBar.setClickable(false);
                        seekBar.setEnabled(false);
                    }
                    break;
                // playback completed
                case StreamMessage.EVENT_VIDEO_PLAY_COMPLETED:
                    MediaLog.i(TAG, "receive EVENT_VIDEO_PLAY_COMPLETED");
                    // Seeking is switched off on completion in any mode, but stop, timer cancel
                    // and audio-focus release run only when the mode was PLAY.
                    seekBar.setEnabled(false);
                    seekBar.setClickable(false);
                    if (videoPbMode == VideoPbMode.MODE_VIDEO_PLAY) {
                        stopVideoPb();
                        cancelHideBarTimer();
                        AudioFocusUtil.getInstance().releaseAudioFocus();
                    }
                    break;
                // play progress from player
                case StreamMessage.EVENT_VIDEO_PLAY_PTS:
                    // This is the player-side progress in seconds. It is converted to hundredths
                    // the same way as the frame pts in setRenderView, so both sources drive the
                    // bar on the same scale.
                    double pts = (double)msg.obj;
                    // Same gate as the frame path, so a drag in progress is never overwritten by
                    // player progress.
                    if (videoPbMode == VideoPbMode.MODE_VIDEO_PLAY && needUpdateSeekBar) {
                        currentTime = pts;
                        setSeekBarProgress((int) (currentTime * ENLARGE_RATE));
                    }
                    break;
            }
        }
    }

    public interface OnFullScreenModeChangedListener{
        void onFullScreenModeChanged(boolean isFullScreen);
    }
    public interface OnControlBarClickListener{

        void onDownloadClick();

        void onDeleteClick();

        void onBackClick();

        void onMoreClick();
    }

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    /**
     * Registers a streaming-status listener, then starts the preview. Until success is reported,
     * the mode stays IDLE, so progress from either source is ignored; success switches to PLAY and
     * sets up the bar through initUI on the play button's thread. Nothing happens without a render
     * view, and each call adds another listener.
     */
    public void startVideoPb() {
        if (mPreviewView != null) {
            mPreviewView.addOnStreamingStatusChangedListener(new MPreviewView.OnStreamingStatusChangedListener() {
                @Override
                public void onStreamingSuccess() {
                    play.post(new Runnable() {
                        @Override
                        public void run() {
                            videoPbMode = VideoPbMode.MODE_VIDEO_PLAY;
                            initUI();
                        }
                    });
                }

                @Override
                public void onStreamingError(int errorResId) {
                    play.post(new Runnable() {
                        @Override
                        public void run() {
                            // Streaming errors only show a toast; the mode stays IDLE.
                            MyToast.show(context, errorResId);
                        }
                    });
                }
            });

            mPreviewView.startPreview();
            startHideBarTimer();
            // Set before any buffering events arrive, so their percentages land on the loading
            // wheel.
            waitForCaching = true;
            needUpdateSeekBar = true;
        }
    }

    /**
     * If the player does not return 0, the mode and icons stay as they were, so the next tap tries
     * to resume again.
     */
    private void resumeVideoPb() {
        MediaLog.i(TAG, "mode == MODE_VIDEO_PAUSE");
        if(mediaStreamPlayer.resume() != 0){
            MediaLog.i(TAG, "failed to resumePlayback");
            return;
        }
        needUpdateSeekBar = true;
        //change play/pause img
        setPlayBtnBackground(pauseBtnImgRes);
        setPlayCircleImageViewVisibility(GONE);
        videoPbMode = VideoPbMode.MODE_VIDEO_PLAY;
    }

    private void pauseVideoPb() {
        MediaLog.i(TAG, "begin pause the playing");
        // A non-zero result leaves the mode at PLAY and the icons unchanged.
        if(mediaStreamPlayer.pause() != 0){
            MediaLog.i(TAG, "failed to pausePlayback");
            return;
        }
        //change play/pause img
        setPlayBtnBackground(playBtnImgRes);
        setPlayCircleImageViewVisibility(VISIBLE);
        videoPbMode = VideoPbMode.MODE_VIDEO_PAUSE;

    }

    /**
     * When already idle, only the primary and secondary progress are zeroed. Otherwise the preview
     * is stopped, progress updates are blocked, the mode returns to IDLE and resetUI restores the
     * idle controls.
     */
    public void stopVideoPb() {
        if(videoPbMode == VideoPbMode.MODE_VIDEO_IDLE){
            setSeekBarProgress(0);
            setSeekBarSecondProgress(0);
            MediaLog.d(TAG, "setProgress = 0");
            return;
        }
        if (mPreviewView != null) {
            mPreviewView.stopPreview();
        }
        needUpdateSeekBar = false;
        cacheFlag = false;
        videoPbMode = VideoPbMode.MODE_VIDEO_IDLE;
        resetUI();
    }

    private void release(){
    }

    /**
     * Runs once streaming succeeds: it reads the duration, sets the labels and seek-bar range,
     * shows the pause icon and the loading wheel, and enables seeking. The wheel keeps spinning
     * until a CACHE_LOADED event hides it.
     */
    public void initUI() {
        needUpdateSeekBar = true;
        int tempDuration;
        // The cast truncates, so 60.7 s shows as 60 seconds while videoDuration becomes 6060.
        tempDuration = (int) mediaStreamPlayer.getDuration();
        MediaLog.d(TAG, "getDuration :" + tempDuration);
        // The duration is kept in hundredths of a second, minus 10 (0.1 s), and becomes the seek
        // bar maximum. A 60.0 s clip gives 5990. The displayed duration is the plain truncated
        // seconds.
        videoDuration = (int) (mediaStreamPlayer.getDuration() * ENLARGE_RATE - 10);

        setTimeDurationValue(ConvertTools.secondsToMinuteOrHours(tempDuration));

        setTimeLapsedValue(ConvertTools.secondsToMinuteOrHours(0));

        setSeekBarMaxValue(videoDuration);

        //change play/pause img
        setPlayBtnBackground(pauseBtnImgRes);

        setPlayCircleImageViewVisibility(GONE);

        showLoadingCircle(true);

        seekBar.setEnabled(true);
        seekBar.setClickable(true);
    }

    /**
     * Puts the controls back to the idle look: time zero, play icon, centre play image, no wheel,
     * seeking off, empty progress, and both bars asked to show.
     */
    public void resetUI(){
        needUpdateSeekBar = false;

        setTimeLapsedValue(ConvertTools.secondsToMinuteOrHours(0));
        setPlayBtnBackground(playBtnImgRes);
        setPlayCircleImageViewVisibility(VISIBLE);
        showLoadingCircle(false);
        seekBar.setEnabled(false);
        seekBar.setClickable(false);
        setSeekBarProgress(0);
        setSeekBarSecondProgress(0);
        setTopBarVisibility(VISIBLE);
        setBottomBarVisibility(VISIBLE);
    }

    /**
     * A single click toggles: if either bar is visible both are hidden and the timer is cancelled;
     * otherwise the bottom bar, and the top bar unless alwaysHideTopBars is set, are shown and the
     * auto-hide timer restarts. Any other click hides both bars, and nothing changes while
     * alwaysHideBars is set.
     */
    public void showOrHideTopBar(boolean isSingleClick) {
        if(alwaysHideBars){
            return;
        }
        if(isSingleClick){
            if(getTopBarVisibility() == VISIBLE || getBottomBarVisibility() == VISIBLE){
                setTopBarVisibility(GONE);
                setBottomBarVisibility(GONE);
                cancelHideBarTimer();
            }else{
                if(!alwaysHideTopBars){
                    setTopBarVisibility(VISIBLE);
                }
                setBottomBarVisibility(VISIBLE);
                startHideBarTimer();
            }
        }else{
            setTopBarVisibility(GONE);
            setBottomBarVisibility(GONE);
            cancelHideBarTimer();
        }
    }

    /**
     * Shares the alwaysHideBars flag with setAlwaysHideBar; setting it here also hides the centre
     * play image.
     */
    public void setAlwaysHideBars(boolean alwaysHideBars) {
        this.alwaysHideBars = alwaysHideBars;
        if(this.alwaysHideBars){
            showDetailBar(false);
        }
    }

    /**
     * Only blocks the top bar from being shown again through showOrHideTopBar; the bottom bar
     * still toggles.
     */
    public void setAlwaysHideTopBars(boolean alwaysHideBars) {
        alwaysHideTopBars = alwaysHideBars;
        if(alwaysHideTopBars){
            setTopBarVisibility(GONE);
        }
    }

    /**
     * Moves both bars and the centre play image together, without looking at the mode or the
     * always-hide flags.
     */
    public void showDetailBar(boolean show) {
        if(!show){
            setBottomBarVisibility(GONE);
            setTopBarVisibility(GONE);
            setPlayCircleImageViewVisibility(GONE);
        }else{
            setBottomBarVisibility(VISIBLE);
            setTopBarVisibility(VISIBLE);
            setPlayCircleImageViewVisibility(VISIBLE);
        }
    }

    /**
     * Cancelling first keeps a single pending hide. Timer runs its task on its own thread, so the
     * task only posts to the handler and the bars are changed on the handler's thread.
     */
    private void startHideBarTimer(){
        cancelHideBarTimer();
        hideBarTimer = new Timer();
        hideBarTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After 3 s the bars hide only if auto-hide is on and video is still
                        // playing. In pause or idle they stay visible.
                        if(autoHideBar && videoPbMode == VideoPbMode.MODE_VIDEO_PLAY){
                            setTopBarVisibility(GONE);
                            setBottomBarVisibility(GONE);
                        }

                    }
                });
            }
        },3000);
    }

    /**
     * Nulling the field after cancel makes repeated calls harmless and lets startHideBarTimer
     * create a new Timer.
     */
    private void cancelHideBarTimer(){
        if(hideBarTimer != null){
            hideBarTimer.cancel();
            hideBarTimer = null;
        }
    }


}
