package com.briratec.app.util;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Generic utility functions for views
 *
 */
public class ViewUtils {


    /**
     * Instantly set the alpha of a view to 0
     * @param v
     */
    public static void setAlphaToZero(View v) {
        // A zero-length animation with fill-after applies the final alpha at once; the view's own
        // alpha property is left unchanged.
        AlphaAnimation alphaAnimationZero = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimationZero.setDuration(0);
        alphaAnimationZero.setFillAfter(true);
        v.startAnimation(alphaAnimationZero);
    }

    /**
     * Instantly set the alpha of a view to 1
     * @param v
     */
    public static void setAlphaToOne(View v) {
        // Replaces any animation already running on the view, including a pending fade to zero.
        AlphaAnimation alphaAnimationOne = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimationOne.setDuration(0);
        alphaAnimationOne.setFillAfter(true);
        v.startAnimation(alphaAnimationOne);
    }
}
