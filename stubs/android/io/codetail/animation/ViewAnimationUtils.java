package io.codetail.animation;

import android.animation.Animator;
import android.view.View;

/**
 * Stand-in for the CircularReveal library (no registry here serves it): hands on to the
 * framework's circular reveal.
 */
public class ViewAnimationUtils {

    public static Animator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
    }
}
