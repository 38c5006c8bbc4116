package io.bluemoon.utils;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

/**
 * Shows a talk's heat: its number, on a colour that rises with it.
 */
public class TalkUtil {

    public static void drawHeat(int heat, Resources res, View vHeat, TextView tvHeat) {
        int color;
        // A heat of 100 or more is high, 10 to 99 is middle, and anything below 10 (negatives
        // included) is low.
        if (heat >= 100) {
            color = R.color.talkHeatHigh;
        } else if (heat >= 10) {
            color = R.color.talkHeatMiddle;
        } else {
            color = R.color.talkHeatLow;
        }
        // color holds a resource id, which getColor turns into the actual colour.
        vHeat.setBackgroundColor(res.getColor(color));
        tvHeat.setText(String.valueOf(heat));
    }
}
