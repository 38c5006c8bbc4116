package io.bluemoon.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Timeline row of a Facebook native ad. It is bound like the house ads of IMNativeAdHelper; its
 * type sends none of their impression or click logs.
 */
public class FBNativeAdHelper {

    /**
     * Reuses the house ad's fields and binding; only the type and the view type differ.
     */
    public static class FBNativeAdDTO extends IMNativeAdHelper.IMNativeAdDTO {
        public FBNativeAdDTO() {
            type = "facebook";
        }

        @Override
        public int getViewType() {
            // This is the fixed view type of this row. Keep it apart from the types of other
            // timeline rows.
            return 4;
        }
    }

    public static class VH_FBAd extends IMNativeAdHelper.VH_IMAd {
        private VH_FBAd(Context context, View itemView) {
            super(context, itemView);
        }

        /**
         * The row is inflated with the parent's layout params but not attached; the list attaches
         * it.
         */
        public static VH_FBAd create(Context context, int layoutId, ViewGroup parent) {
            return new VH_FBAd(context, LayoutInflater.from(context).inflate(layoutId, parent, false));
        }
    }
}
