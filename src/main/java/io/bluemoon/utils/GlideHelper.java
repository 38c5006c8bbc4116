/*
 * Wraps Glide requests for image views. Each display overload and displayGif first checks
 * ActivityUtil.isDestroyed on the context and only then starts a load. The profile and star
 * helpers build an address and pass it to the string overload of display, while get returns an
 * unstarted request builder for the caller to finish. ProgressHider makes a progress view visible
 * when it is built and hides it on either Glide callback. Further helpers build a fade-in
 * animation, write a bitmap to a temp cache file and return its uri, and clear Glide's memory
 * cache.
 */
package io.bluemoon.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import io.bluemoon.externalsource.FileCache;

import java.io.File;

/**
 * Image loading over Glide. Nothing is loaded for an activity that is finishing or destroyed.
 */
public class GlideHelper {

    public static void display(Context context, String url, ImageView iv) {
        if (!ActivityUtil.isDestroyed(context)) {
            Glide.with(context).load(url).into(iv);
        }
    }

    public static void display(Context context, File file, ImageView iv) {
        if (!ActivityUtil.isDestroyed(context)) {
            Glide.with(context).load(file).into(iv);
        }
    }

    /**
     * Shows progress until the image is in or has failed.
     */
    public static void display(Context context, String url, ImageView iv, View progress) {
        if (!ActivityUtil.isDestroyed(context)) {
            Glide.with(context).load(url).listener(new ProgressHider(progress)).into(iv);
        }
    }

    /**
     * Loads the animated image kept beside the still image at url, showing the still one until
     * it arrives.
     */
    public static void displayGif(Context context, String url, ImageView iv, View progress) {
        if (!ActivityUtil.isDestroyed(context)) {
            // thumbnail shows the still image at url while the animated one loads; the
            // ProgressHider is attached only to the main request, so progress hides when that one
            // succeeds or fails.
            Glide.with(context).load(CommonUtil.getGifUrl(url)).thumbnail(Glide.with(context).load(url))
                    .listener(new ProgressHider(progress)).into(iv);
        }
    }

    public static void displayProfile_L(Context context, String imgPath, ImageView iv) {
        display(context, LocalUtil.getFullProfileImgPath(imgPath, LocalUtil.Size.Large), iv);
    }

    public static void displayProfile_M(Context context, String imgPath, ImageView iv) {
        display(context, LocalUtil.getFullProfileImgPath(imgPath, LocalUtil.Size.Medium), iv);
    }

    public static void displayStar(Context context, int tagPresetID, ImageUtil.IMAGE_SIZE size, ImageView iv) {
        display(context, ImageUtil.getStarPfImageLink(tagPresetID, size), iv);
    }

    /**
     * There is no destroyed check here, unlike display; the caller adds options and calls into.
     */
    public static DrawableRequestBuilder<String> get(Context context, String url) {
        return Glide.with(context).load(url);
    }

    public static DrawableRequestBuilder<Integer> get(Context context, int resId) {
        return Glide.with(context).load(resId);
    }

    public static Animation getAniFadein(int durationMs, Animation.AnimationListener listener) {
        // Fades from fully transparent to fully opaque over durationMs.
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(durationMs);
        animation.setAnimationListener(listener);
        return animation;
    }

    /**
     * Saves the bitmap in the temp cache folder and gives the file's uri.
     */
    public static Uri getUriFromBitmap(Context context, Bitmap bitmap) {
        // The file is named after the current time in milliseconds, inside the Temp cache folder.
        File file = FileCache.getInstance(context).getFile(FileCache.CacheFolder.Temp, "" + System.currentTimeMillis());
        BitmapUtil.SaveBitmapToFileCache(bitmap, file);
        return Uri.fromFile(file);
    }

    public static void clearMemory(Context context) {
        Glide.get(context).clearMemory();
    }

    /**
     * Both callbacks return false, so Glide still puts the loaded image or error drawable on the
     * target itself.
     */
    private static class ProgressHider implements RequestListener<String, GlideDrawable> {
        private final View progress;

        ProgressHider(View progress) {
            this.progress = progress;
            // progress is optional; with a null view this listener changes nothing.
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            hide();
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            hide();
            return false;
        }

        private void hide() {
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
    }
}
