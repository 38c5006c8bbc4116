/*
 * Reads display metrics from the given context, or from the application context saved by init, and
 * derives density, screen width and height in pixels, and dp-to-px conversion from them.
 */
package io.bluemoon.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dp/px conversion.
 */
public class DimUtil {
    private static Context context;

    public static void init(Context ctx) {
        // Only the application context is kept, not ctx itself, so a passed activity is not held
        // by the static field.
        context = ctx.getApplicationContext();
    }

    /**
     * A null context falls back to the one given to init.
     */
    public static DisplayMetrics getDisplayMetrics(Context ctx) {
        return (ctx != null ? ctx : context).getResources().getDisplayMetrics();
    }

    public static float getDensity(Context ctx) {
        return getDisplayMetrics(ctx).density;
    }

    public static float getPxByDp(Context ctx, float dp) {
        // For example, 16 dp at density 2.0 gives 32.0 px; the result is not rounded.
        return dp * getDensity(ctx);
    }

    public static int getScreenWidth(Context ctx) {
        return getDisplayMetrics(ctx).widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        return getDisplayMetrics(ctx).heightPixels;
    }
}
