/*
 * Declares what a video control overlay exposes: visibility, background and height for a top and
 * bottom bar, icon resources for its buttons, text and colours for the title and time labels, and
 * seek bar progress state. Only the bar visibilities and the seek bar progress have getters, so
 * those are the only values a caller can read back after setting them.
 */
package com.pelnotix.libmediacomponent.components.media.interfaces;

public interface IVideoControlView {

    void setTopBarVisibility(int visibility);

    int getTopBarVisibility();

    void setBottomBarVisibility(int visibility);

    int getBottomBarVisibility();

    void setTopBarBackground(int color);

    void setBottomBarBackground(int color);

    void setTopBarHeight(int height);

    void setButtomBarHeight(int height);

    void setFullscreenEnterIcon(int resource);

    void setFullscreenExitIcon(int resource);

    void setBackIcon(int resource);

    void setTitleColor(int color);

    void setTitle(String title);

    void setPlayIcon(int resource);

    void setCircePlayIcon(int resource);

    void setPauseIcon(int resource);

    void setDownloadIcon(int resource);

    void setMoreIcon(int resource);

    void setDeleteIcon(int resource);

    void setTimeColor(int color);

    void setSeekbarProgressDrawable(int resource);

    void setDownloadBtnVisibility(int visibility);

    void setMoreBtnVisibility(int visibility);

    void setDeleteBtnVisibility(int visibility);

    void setFullScreenImgbtnVisibility(int visibility);

    void setPlayCircleImageViewVisibility(int visibility);

    void setTimeLapsedValue(String timevalue);

    void setTimeDurationValue(String timevalue);

    void setSeekBarProgress(int value);

    /**
     * The maximum sets the range that the values of setSeekBarProgress and getSeekBarProgress are
     * measured against.
     */
    void setSeekBarMaxValue(int value);

    int getSeekBarProgress();

    void setSeekBarSecondProgress(int value);

    void setPlayBtnBackground(int resource);

    /**
     * Takes a boolean, not the int visibility value the other visibility setters take.
     */
    void showLoadingCircle(boolean visibility);

    void setLoadPercent(int percent);

    void setTimeLapsedTxvColor(int color);

    void setTimeDurationTxvColor(int color);

    void setVideoNameTxvColor(int color);

    void setSpaceTxvColor(int color);
}
