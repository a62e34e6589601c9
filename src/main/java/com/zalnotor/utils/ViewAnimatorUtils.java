package com.zalnotor.utils;

import android.view.animation.AnimationUtils;
import android.widget.ViewAnimator;

public class ViewAnimatorUtils {
    /**
     * Shows the given child with a fade; nothing happens when it is already displayed.
     */
    public static void switchViewWithAnimation(ViewAnimator viewAnimator, int child) {
        if (viewAnimator.getDisplayedChild() == child) {
            return;
        }
        viewAnimator.setInAnimation(AnimationUtils.loadAnimation(viewAnimator.getContext(), android.R.anim.fade_in));
        viewAnimator.setOutAnimation(AnimationUtils.loadAnimation(viewAnimator.getContext(), android.R.anim.fade_out));
        viewAnimator.setDisplayedChild(child);
    }
}
