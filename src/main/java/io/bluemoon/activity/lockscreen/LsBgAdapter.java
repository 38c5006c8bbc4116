/*
 * Pages through lock-screen background images stored in the file cache, loading each into a
 * full-size ImageView through GlideHelper. With two or more images it reports a very large page
 * count and wraps positions, so the pager appears to loop.
 */
package io.bluemoon.activity.lockscreen;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import io.bluemoon.db.dto.LockScreenImgDTO;
import io.bluemoon.externalsource.FileCache;
import io.bluemoon.utils.GlideHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LsBgAdapter extends PagerAdapter{
	private Context context;
	private List<LockScreenImgDTO> list;
	
	
	public LsBgAdapter(Context context, ArrayList<LockScreenImgDTO> arrayList) {
		super();
		this.context = context;
		this.list = arrayList;
	}
	
	public int getRealCount(){
		return list.size();
	}
	
	@Override
	public int getCount() {
		// Reports 100_000 pages for more than one image. With zero or one image the real count is
		// used, so a single picture cannot be swiped.
		return getRealCount() > 1? 100_000 : getRealCount();
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		FrameLayout.LayoutParams pm = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		iv.setLayoutParams(pm);

		if(getRealCount()>0){
			// Maps a virtual page to a real image: with 3 images, page 7 shows image 7 % 3 = 1.
			int tempPosition = position % getRealCount();
			LockScreenImgDTO dto = list.get(tempPosition);
			if(dto != null && iv != null){
				File file = FileCache.getInstance(context).getFile(FileCache.CacheFolder.LockScreenBG, dto.getFilename());
				GlideHelper.display(context, file, iv);
				container.addView(iv);
			}
		}
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		// instantiateItem returns the view itself as the page key, so comparing by identity is
		// enough.
		return v == obj;
	}

}
