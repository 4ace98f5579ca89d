/*
 * Audio player view that inflates a layout with top and bottom bars, a seek bar, time labels and
 * two play buttons, then drives a MediaPlayerAdpater through IPlayerApi. Callbacks from the player
 * set the duration label and seek-bar maximum, move the seek bar and switch the play icon, and the
 * last reported state gates what play, pause and resume do. While the user drags the seek bar,
 * position updates are suppressed, and the player seeks on release. Callers set the url, call
 * start to load and auto-play, and call release or stop to free the player.
 */
package com.pelnotix.libmediacomponent.components.media.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.icatchtek.basecomponent.customcomponent.MProgressWheel;
import com.pelnotix.libmediacomponent.R;
import com.pelnotix.libmediacomponent.utils.ConvertTools;
import com.pelnotix.libmediacomponent.utils.log.MediaLog;

public class AudioPlayerView extends FrameLayout {

    private static final String           TAG                     = AudioPlayerView.class.getSimpleName();
    private ImageButton play;
    private ImageButton fullScreenImgbtn;
    private TextView timeLapsedTxv;
    private TextView timeDurationTxv;
    private SeekBar seekBar;
    private ImageView back;
    private ImageView download;
    private ImageView delete;
    private ImageView moreBtn;
    private LinearLayout                  topBar;
    private LinearLayout bottomBar;
    private ImageView playCircleImv;
    private TextView videoNameTxv;
    private MProgressWheel progressWheel;
    private TextView spaceTxv;
    private String url;
    /**
     * False only between the start and end of a user drag, so player position reports cannot move
     * the thumb under the finger.
     */
    private boolean needUpdateSeekBar       = true;
    private boolean cacheFlag               = false;
    private Boolean waitForCaching               = false;
    private double currentTime              = -1;
    private int videoDuration               = 0;

    /**
     * Seek-bar position in the player's millisecond units, captured when a drag starts and again
     * when it ends.
     */
    private int                           lastSeekBarPosition;
    /**
     * Holds the last state the player reported; -1 matches no state, so playControl, pause and
     * resume ignore calls until the first report.
     */
    private int                          playState               = -1;
    private IPlayerApi                    playerApi;
    private OnPrepareCompletedListener    prepareCompletedListener;

    public AudioPlayerView(Context context) {
        this(context, null);
    }

    public AudioPlayerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AudioPlayerView(Context context, AttributeSet attrs, int defaultStyleAttr) {
        super(context, attrs, defaultStyleAttr);
        initView(context, attrs);
    }

    /**
     * Views are bound before initPlayer runs, because the player's callbacks write to them.
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.media_audio_player_view_layout, this);
        timeLapsedTxv = findViewById(R.id.media_pb_time_lapsed);
        timeDurationTxv = findViewById(R.id.media_pb_time_duration);
        seekBar = findViewById(R.id.media_pb_seekBar);
        play = findViewById(R.id.media_play_imgbtn);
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

        if (seekBar!=null)
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    updateLapseTime(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    updateLastSeekPosition();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    seekToCurrentPosition();
                }
            });

        // The small play button and the large centred image toggle playback the same way.
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                playControl();
            }
        });

        playCircleImv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                playControl();
            }
        });

        initPlayer();

    }

    // a paused or completed player can be (re)started
    public void playControl() {
        // Any other state (reset, or before the first report) ignores the tap.
        if (playState == MediaPlayerAdpater.STATE_PLAYING) {
            playerApi.pause();
        } else if (playState == MediaPlayerAdpater.STATE_PAUSED || playState == MediaPlayerAdpater.STATE_COMPLETED) {
            playerApi.play();
        }
    }

    /**
     * Acts only while playing; in any other state the call is ignored.
     */
    public void pause(){
        if (playState == MediaPlayerAdpater.STATE_PLAYING) {
            playerApi.pause();
        }
    }

    /**
     * Resumes only from pause, not from completion, unlike playControl.
     */
    public void resume() {
        if (playState == MediaPlayerAdpater.STATE_PAUSED) {
            playerApi.play();
        }
    }

    /**
     * Only the last path segment is shown as the title, for example "music/clips/song.mp3" shows
     * "song.mp3", while a url with no slash is shown whole.
     */
    public void setUrl(String url) {
        this.url = url;
        String name = "";
        if (url.contains("/")) {
            String[] temps = url.split("/");
            name = temps[temps.length-1];
        } else {
            name = url;
        }
        videoNameTxv.setText(name);
    }

    /**
     * The listener is set once here; every later load reports through it.
     */
    private void initPlayer() {
        playerApi = new MediaPlayerAdpater();
        playerApi.setPlaybackInfoListener(new PlaybackInfoListener() {
            @Override
            public void onTotalDuration(int duration) {
                MediaLog.d(TAG, "onTotalDuration duration:"+duration);
                // The seek-bar maximum is set in the same milliseconds as the duration, so a
                // progress value is directly a seek position, for example a 90000 ms clip gives a
                // maximum of 90000 and a label from that same value.
                setTimeDurationValue(ConvertTools.millisecondsToMinuteOrHours(duration));
                setSeekBarMaxValue(duration);
            }

            @Override
            public void onPositionChanged(int position) {
                // Position reports that arrive during a drag are dropped, not queued; the next
                // report after release moves the thumb again.
                if (needUpdateSeekBar) {
                    setSeekBarProgress(position);
                }
            }

            @Override
            public void onStateChanged(int state) {
                MediaLog.d(TAG, "onStateChanged state:"+state);
                // Stored before the switch so playControl, pause and resume read the new state;
                // playing shows the pause icon, every other state the play icon.
                playState = state;
                switch (state) {
                    case MediaPlayerAdpater.STATE_PLAYING:
                        setPlayBtnBackground(R.drawable.media_video_btn_pause);
                        break;
                    case MediaPlayerAdpater.STATE_PAUSED:
                        setPlayBtnBackground(R.drawable.media_video_btn_play);
                        break;
                    case MediaPlayerAdpater.STATE_RESET:
                        setPlayBtnBackground(R.drawable.media_video_btn_play);
                        break;
                    case MediaPlayerAdpater.STATE_COMPLETED:
                        setPlayBtnBackground(R.drawable.media_video_btn_play);
                        break;
                }
            }

            // Only logs; the icon for completion is already set through STATE_COMPLETED.
            @Override
            public void onPlayCompleted() {
                MediaLog.d(TAG, "onPlayCompleted");

            }
        });
    }

    public void release() {
        playerApi.release();
    }

    /**
     * A new listener is made on each call, and it starts playback as soon as loading finishes.
     */
    public void start(){
        prepareCompletedListener = new OnPrepareCompletedListener() {
            @Override
            public void onComplete() {
                playerApi.play();
            }
        };
        playerApi.loadMedia(url, prepareCompletedListener);
    }

    /**
     * Does the same as release; the player is freed rather than paused.
     */
    public void stop(){
        playerApi.release();
    }

    public void updateLapseTime(int progress) {
        setTimeLapsedValue(ConvertTools.millisecondsToMinuteOrHours(progress));
    }

    /**
     * Turning off position updates at drag start keeps the thumb where the user holds it.
     */
    public void updateLastSeekPosition(){
        needUpdateSeekBar = false;
        lastSeekBarPosition = getSeekBarProgress();

    }

    /**
     * The seek is sent before updates are turned back on, so a position report from before the
     * seek is less likely to pull the thumb back.
     */
    public void seekToCurrentPosition(){
        lastSeekBarPosition = getSeekBarProgress();
        setTimeLapsedValue(ConvertTools.millisecondsToMinuteOrHours(lastSeekBarPosition));
        playerApi.seekTo(lastSeekBarPosition);
        needUpdateSeekBar = true;
    }

    public void setPlayCircleImageViewVisibility(int visibility) {
        if (playCircleImv == null) {
            return;
        }
        playCircleImv.setVisibility(visibility);
    }

    public void setTimeLapsedValue(String value){
        if (timeLapsedTxv == null){
            return;
        }
        timeLapsedTxv.setText(value);
    }

    public void setTimeDurationValue(String value) {
        if (timeDurationTxv == null) {
            return;
        }
        timeDurationTxv.setText(value);
    }

    public void setSeekBarProgress(int value) {
        if (seekBar == null) {
            return;
        }
        seekBar.setProgress(value);
    }

    public void setSeekBarMaxValue(int value) {
        if (seekBar == null) {
            return;
        }
        seekBar.setMax(value);
    }

    /**
     * Returns 0 when the layout has no seek bar, so a release then seeks to the start.
     */
    public int getSeekBarProgress() {
        if (seekBar == null) {
            return 0;
        }
        return seekBar.getProgress();
    }

    public void setSeekBarSecondProgress(int value){
        if (seekBar == null){
            return;
        }
        seekBar.setSecondaryProgress(value);
    }

    /**
     * Both play controls show the same icon, so they stay in step whatever the state.
     */
    public void setPlayBtnBackground(int resid) {
        if (play != null) {
            play.setImageResource(resid);
        }
        if (playCircleImv != null) {
            playCircleImv.setImageResource(resid);
        }
    }
}
