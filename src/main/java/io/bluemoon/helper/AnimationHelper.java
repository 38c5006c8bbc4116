/*
 * Animates a view's layout height between zero and a height given in dp: showing grows it from 0
 * and hiding shrinks it to 0, then sets it GONE. One instance is shared through getInstance. It
 * holds a single ValueAnimator, so each call ends any animation still running before it starts its
 * own.
 */
package io.bluemoon.helper;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import io.bluemoon.utils.CommonUtil;

public class AnimationHelper {

    /**
     * Created on the first getInstance call and reused after that.
     */
    public static AnimationHelper mInstance = null;

    Context context;
    /**
     * The last animator started, kept so the next call can end it while it is still running.
     */
    ValueAnimator scaleAnimator;

    public AnimationHelper(Context context) {
        this.context = context;
    }

    /**
     * Only the first call builds the instance, so the context passed to any later call is not
     * used.
     */
    public static AnimationHelper getInstance(Context context){
        if (mInstance == null)
            mInstance = new AnimationHelper(context);
        return mInstance;
    }

    /**
     * Does nothing below Honeycomb, where ValueAnimator does not exist. It also does nothing for
     * visible values other than VISIBLE or GONE, so INVISIBLE is ignored. Both branches run for
     * 500 ms between 0 and the dp height after CommonUtil.dp2px converts it to pixels.
     */
    public void showVisibilityScaleAnimation(final View v, int heightDp, int visible){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final int height = (int)CommonUtil.dp2px(context, heightDp);
            if (visible == View.VISIBLE) {
                v.setVisibility(View.VISIBLE);
                // end() jumps the previous animator to its final value before a new one takes over
                // the same height.
                if (scaleAnimator != null && scaleAnimator.isRunning())
                    scaleAnimator.end();
                scaleAnimator = ValueAnimator.ofInt(0, height);
                scaleAnimator.setDuration(500);
                scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ViewGroup.LayoutParams param = v.getLayoutParams();
                        // ofInt makes the animated value an Integer, which replaces the layout
                        // height on every frame.
                        param.height = (int) animation.getAnimatedValue();
                        v.setLayoutParams(param);
                        v.invalidate();
                    }
                });
                scaleAnimator.start();
            } else if (visible == View.GONE) {
                if (scaleAnimator != null && scaleAnimator.isRunning())
                    scaleAnimator.end();
                scaleAnimator = ValueAnimator.ofInt(height, 0);
                scaleAnimator.setDuration(500);
                scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        ViewGroup.LayoutParams param = v.getLayoutParams();
                        param.height = (int) animation.getAnimatedValue();
                        v.setLayoutParams(param);
                        v.invalidate();
                        // Only the last frame reaches exactly 0, so the view is hidden once it has
                        // fully collapsed.
                        if (animation.getAnimatedValue().equals(0))
                            v.setVisibility(View.GONE);
                    }
                });
                scaleAnimator.start();
            }
        }
    }
}
