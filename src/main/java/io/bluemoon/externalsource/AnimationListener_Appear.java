/*
 * Pairs with an entrance animation. Setting VISIBLE as the animation starts lets a view kept
 * hidden until then play its whole entrance. End and repeat do nothing.
 */
package io.bluemoon.externalsource;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the view when its animation starts.
 */
public class AnimationListener_Appear implements Animation.AnimationListener {
    private final View view;

    public AnimationListener_Appear(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
