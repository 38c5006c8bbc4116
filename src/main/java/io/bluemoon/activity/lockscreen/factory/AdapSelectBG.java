/*
 * Shows lock screen background images from the cache in a two-column grid, with cells sized to the
 * screen's aspect ratio and a check or trash icon from the base adapter's flags. The cell size is
 * computed once and set on the image's layout params when a row view is first inflated.
 */
package io.bluemoon.activity.lockscreen.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daltator.fandomMainLibrary.R;
import com.makeramen.FRoundedImageView;

import io.bluemoon.db.dto.LockScreenImgDTO;
import io.bluemoon.externalsource.FileCache;
import io.bluemoon.utils.DimUtil;
import io.bluemoon.utils.GlideHelper;

import java.io.File;

public class AdapSelectBG extends AdapSelectBase
{
	public AdapSelectBG( Context context, FileCache.CacheFolder cacheFolder )
	{
		// The base is given the LockScreenBG folder, and getView looks up files in that folder.
		super( context, FileCache.CacheFolder.LockScreenBG );
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		ViewHolder viewHolder;
		if( convertView == null )
		{
			LayoutInflater inflater = ( LayoutInflater )context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		    convertView = inflater.inflate( R.layout.listitem_lsf_select_bg, parent, false );
		    viewHolder = new ViewHolder();
		    viewHolder.ivLsBG = ( FRoundedImageView )convertView.findViewById( R.id.ivLsBG );
		    viewHolder.ivLsBG.setScaleType( ImageView.ScaleType.CENTER_CROP );
		    ((FrameLayout.LayoutParams)viewHolder.ivLsBG.getLayoutParams()).width = getWidth();
		    ((FrameLayout.LayoutParams)viewHolder.ivLsBG.getLayoutParams()).height = getHeight();
		    viewHolder.ivLsImg_Check = ( ImageView )convertView.findViewById( R.id.ivLsImg_Check );
		    convertView.setTag( viewHolder );
		}
		else viewHolder = ( ViewHolder )convertView.getTag();
		LockScreenImgDTO dto = list.get( position );
		if( viewHolder != null && dto != null )
		{
			File file = FileCache.getInstance( context ).getFile( cacheFolder, dto.getFilename() );
			// The icon and image are set only when the cached file is present.
			if( file.exists() )
			{
				boolean flag = getFlag( position );
				showFlag( viewHolder.ivLsImg_Check, flag );
				GlideHelper.display( context, file, viewHolder.ivLsBG );
			}
		}
		return convertView;
	}
	
	int itemWidth = 0;
	int itemHeight = 0;
	public int getWidth()
	{
	    if( itemWidth == 0 )
        {   
            int sw = DimUtil.getScreenWidth( context );
            // The total margin is 28 dp, taken off the width before splitting into two columns.
            // For example, a 1080 px screen at 3x density gives an 84 px margin and (1080 - 84) /
            // 2 = 498 px.
            int margin = (int)DimUtil.getPxByDp( context, 7 * 4 );
            
            itemWidth = ( sw - margin ) / 2;            
        }
        return itemWidth;
		
	}
	// 화면 비율에 맞춘 높이
	public int getHeight()
	{
	    if( itemHeight == 0 )
	    {
	        int sw = DimUtil.getScreenWidth( context );
	        float sh = DimUtil.getScreenHeight( context );
	        int margin = (int)DimUtil.getPxByDp( context, 7 * 4 );
            
    	    int gw = ( sw - margin ) / 2;

    	    // This keeps the screen's height-to-width ratio. A 1080 x 1920 screen with a 498 px
    	    // cell gives 1920 / 1080 * 498, about 885.3, truncated to 885.
    	    itemHeight = (int)((sh / sw) * gw);
	    }
	    return itemHeight;
	}
	public class ViewHolder
	{
		FRoundedImageView ivLsBG;
		ImageView ivLsImg_Check;
	}

}
