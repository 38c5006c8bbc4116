/*
 * Looks up two fixed colour resources from this library's R class through ContextCompat and
 * returns them as packed ARGB ints for the given context.
 */
package io.bluemoon.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.daltator.fandomMainLibrary.R;

/**
 * The material text colours for light backgrounds.
 */
public class ColorUtil {

    public static int getColorPrimaryTextMaterialLight(Context context) {
        return ContextCompat.getColor(context, R.color.primary_text_default_material_light);
    }

    public static int getColorSecondaryTextMaterialLight(Context context) {
        return ContextCompat.getColor(context, R.color.secondary_text_default_material_light);
    }
}
