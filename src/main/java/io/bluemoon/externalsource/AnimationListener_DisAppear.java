/*
 * Pairs with an exit animation. The view stays visible while the animation plays, and GONE at the
 * end also frees its layout space. Start and repeat do nothing.
 */
package io.bluemoon.externalsource;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the view when its animation ends.
 */
public class AnimationListener_DisAppear implements Animation.AnimationListener {
    private final View view;

    public AnimationListener_DisAppear(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
