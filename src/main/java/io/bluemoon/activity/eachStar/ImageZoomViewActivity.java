/*
 * Shows one image full screen in a pinch-zoom view. setThrowArgument stores the "url" argument,
 * and onCreate reads it, so the argument must be delivered before onCreate for the load to have an
 * address.
 */
package io.bluemoon.activity.eachStar;

import android.os.Bundle;
import android.view.View;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.utils.GlideHelper;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * One zoomable image from a web page, given by the extra "url"; GIFs play as Glide loads them.
 */
public class ImageZoomViewActivity extends FandomBaseActivity {

    /**
     * Holds the "url" argument, or null when the arguments carry no such key.
     */
    private String url;

    public ImageZoomViewActivity() {
        super(R.layout.activity_image_zoom);
    }

    @Override
    public void setThrowArgument(Bundle args) {
        super.setThrowArgument(args);
        url = args.getString("url");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base onCreate has already ended the activity, no views are looked up and no load
        // starts.
        if (isFinishing()) {
            return;
        }
        ImageViewTouch ivFullImage = (ImageViewTouch) findViewById(R.id.ivFullImage);
        ivFullImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        View pbLoding = findViewById(R.id.pbLoding);
        // The loading view is handed to GlideHelper together with the image view.
        GlideHelper.display(this, url, ivFullImage, pbLoding);
    }
}
