package io.bluemoon.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Timeline row of a Cauly native ad. It is bound like the house ads of IMNativeAdHelper; its type
 * sends none of their impression or click logs.
 */
public class CaulyHelper {

    public static CaulyViewHolder getAdViewHolder(Context context, int layoutId, ViewGroup parent) {
        return new CaulyViewHolder(context, LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    public static class CaulyNativeAdDTO extends IMNativeAdHelper.IMNativeAdDTO {
        public CaulyNativeAdDTO() {
            // The "cauly" type tells these rows apart from house ads.
            type = "cauly";
        }

        @Override
        public int getViewType() {
            return 7;
        }
    }

    public static class CaulyViewHolder extends IMNativeAdHelper.VH_IMAd {
        /**
         * Private, so holders are made only through getAdViewHolder.
         */
        private CaulyViewHolder(Context context, View itemView) {
            super(context, itemView);
        }
    }
}
