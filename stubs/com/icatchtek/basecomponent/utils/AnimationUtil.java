/*
 * Stand-in for the maker's base component library (com.icatchtek.basecomponent), which no
 * registry serves: AnimationUtil slides a bar in or out. The end visibility is set at once, so a
 * caller reading getVisibility() right after sees it.
 */
package com.icatchtek.basecomponent.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
    private static final AnimationUtil INSTANCE = new AnimationUtil();

    public static AnimationUtil with() {
        return INSTANCE;
    }

    /** Slides the view down from above into its place. */
    public void topMoveToViewLocation(View view, long duration) {
        slide(view, -1f, 0f, duration, View.VISIBLE);
    }

    /** Slides the view up out of its place. */
    public void moveToViewTop(View view, long duration) {
        slide(view, 0f, -1f, duration, View.GONE);
    }

    /** Slides the view up from below into its place. */
    public void bottomMoveToViewLocation(View view, long duration) {
        slide(view, 1f, 0f, duration, View.VISIBLE);
    }

    /** Slides the view down out of its place. */
    public void moveToViewBottom(View view, long duration) {
        slide(view, 0f, 1f, duration, View.GONE);
    }

    private void slide(View view, float fromY, float toY, long duration, int endVisibility) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(duration);
        view.startAnimation(animation);
        view.setVisibility(endVisibility);
    }
}
