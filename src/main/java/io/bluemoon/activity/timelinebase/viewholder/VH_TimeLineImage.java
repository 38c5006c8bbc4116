/*
 * Row holder for image and video posts: it only finds the image, the centre icon and the loading
 * view inside the common frame, and leaves filling them to other code.
 */
package io.bluemoon.activity.timelinebase.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.timelinebase.TimeLineBaseActivity;

/**
 * A row with the post's first image or video thumbnail.
 */
public class VH_TimeLineImage extends VH_TimeLineCommon {
    /**
     * Public so that code outside the holder can set these views; nothing in this class fills
     * them.
     */
    public ImageView ivImage, ivCenterIcon;
    public View pbLoading;

    public VH_TimeLineImage(View v) {
        super(v);
        ivImage = (ImageView) v.findViewById(R.id.ivImage);
        ivCenterIcon = (ImageView) v.findViewById(R.id.ivCenterIcon);
        pbLoading = v.findViewById(R.id.pbLoading);
    }

    public static VH_TimeLineImage create(TimeLineBaseActivity activity, ViewGroup parent) {
        return new VH_TimeLineImage(inflate(parent, R.layout.listitem_timeline_image));
    }
}
