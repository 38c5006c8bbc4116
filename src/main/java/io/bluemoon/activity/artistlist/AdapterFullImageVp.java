/*
 * Pages full-screen, zoomable artist images in a ViewPager and asks Fm_FullImageVp to load more as
 * the user nears the end. Each page is inflated fresh, loaded through GlideHelper as a GIF or
 * still image with a progress bar, and removed from the container when destroyed.
 */
package io.bluemoon.activity.artistlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.ArrayPagerAdapter;
import io.bluemoon.db.dto.ArtistImageDTO;
import io.bluemoon.utils.GlideHelper;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class AdapterFullImageVp extends ArrayPagerAdapter<ArtistImageDTO> {

    Context context;
    LayoutInflater inflater;
    private Fm_FullImageVp fm;

    public AdapterFullImageVp(Context context, Fm_FullImageVp fm) {
        this.fm = fm;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every page as gone on notifyDataSetChanged, so
        // all pages are rebuilt after the data changes.
        return POSITION_NONE;
    }

    @SuppressLint("InflateParams")
    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // Triggers within the last 49 pages; with 60 items, page 11 onward qualifies, and a list
        // of fewer than 50 triggers on every page.
        if (position > getCount() - 50) {
            if (fm.requestBundle.isCanGetData()) {
                fm.startAutoRefresh();
            }
        }

        // Inflated without a parent, so the layout's root params are not applied; the annotation
        // silences the lint warning about this.
        View vParent = inflater.inflate(R.layout.vpitem_imageview, null);

        ImageViewTouch imageView = (ImageViewTouch) vParent.findViewById(R.id.ivFullImage);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        ProgressBar progressBar = (ProgressBar) vParent.findViewById(R.id.pbFullImage);

        ArtistImageDTO dto = getItem(position);
        if (imageView != null && dto != null) {
            if (dto.hasFrame) {
                GlideHelper.displayGif(context, dto.url, imageView, progressBar);
            } else {
                GlideHelper.display(context, dto.url, imageView, progressBar);
            }

            container.addView(vParent);
        }
        return vParent;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
