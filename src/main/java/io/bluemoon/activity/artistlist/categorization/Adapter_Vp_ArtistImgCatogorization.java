/*
 * Pages through artist images full screen, one zoomable image per page, and asks the owning
 * activity for more data as the user nears the end of the loaded items.
 */
package io.bluemoon.activity.artistlist.categorization;

import android.annotation.SuppressLint;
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

public class Adapter_Vp_ArtistImgCatogorization extends ArrayPagerAdapter<ArtistImageDTO> {
    private ArtistPictureCategorizationActivity activity;
    LayoutInflater inflater;

    public Adapter_Vp_ArtistImgCatogorization(ArtistPictureCategorizationActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    @SuppressLint("InflateParams")
    public View instantiateItem(ViewGroup container, int position) {
        // With 30 items, positions 21 and up satisfy position > 20, so the activity is asked to
        // load more whenever isCanGetData reports true.
        if (position > getCount() - 10 && activity.vpRequestBundle.isCanGetData()) {
            activity.startUnCatogorizedVpRefresh();
        }

        // Inflated without a parent because the page is attached to the container by hand below.
        View vParent = inflater.inflate(R.layout.vpitem_imageview, null);

        ImageViewTouch imageView = (ImageViewTouch) vParent.findViewById(R.id.ivFullImage);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        ProgressBar progressBar = (ProgressBar) vParent.findViewById(R.id.pbFullImage);

        ArtistImageDTO dto = getItem(position);
        // The page is added to the container only when both the image view and the item exist, yet
        // it is returned either way.
        if (imageView != null && dto != null) {
            // animated images go through the GIF loader
            if (dto.hasFrame) {
                GlideHelper.displayGif(activity, dto.url, imageView, progressBar);
            } else {
                GlideHelper.display(activity, dto.url, imageView, progressBar);
            }
            container.addView(vParent);
        }

        return vParent;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the page view that instantiateItem returned as this page's key.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity, since the key object is the page view itself.
        return view == object;
    }
}
