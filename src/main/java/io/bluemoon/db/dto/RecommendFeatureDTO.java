package io.bluemoon.db.dto;

import android.support.v7.recyclerview.IViewType;

/**
 * A card in the timeline suggesting a feature, with a yes button labelled butYseOfstrID.
 */
public class RecommendFeatureDTO implements IViewType {

    public CharSequence descText;
    public int butYseOfstrID;
    /**
     * Set by whoever builds the card; this class never calls it itself.
     */
    public RecommendFeatureListener recommendFeatureListener;

    public interface RecommendFeatureListener {
        void onYesClick();

        void onNoClick();
    }

    @Override
    public int getViewType() {
        return 22;
    }
}
