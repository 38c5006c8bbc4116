/*
 * Shows cached lock screen pivot images in a three-column grid of square cells, each framed by a
 * fixed drawable and carrying a check or trash icon from the base adapter's flags. The side length
 * is computed once from the screen width and applied to the image's layout params when a row view
 * is first inflated.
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

public class AdapSelectPivot extends AdapSelectBase {

    public AdapSelectPivot( Context context )
    {
        super( context, FileCache.CacheFolder.LockScreenPivot );
        
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        ViewHolder viewHolder;
        if( convertView == null )
        {
            LayoutInflater inflater = ( LayoutInflater )context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            convertView = inflater.inflate( R.layout.listitem_lsf_select_pivot, parent, false );
            viewHolder = new ViewHolder();
            viewHolder.ivLsPivot = ( FRoundedImageView )convertView.findViewById( R.id.ivLsPivot );
            viewHolder.ivLsImg_Check = ( ImageView )convertView.findViewById( R.id.ivLsImg_Check );
            viewHolder.ivLsPivot.setForeground( context.getResources().getDrawable( R.drawable.fg_ls_pivot ) );
            viewHolder.ivLsPivot.setBackgroundResource( R.drawable.fg_ls_pivot );
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)viewHolder.ivLsPivot.getLayoutParams();
            params.height = getSize();
            params.width = getSize();
            convertView.setTag( viewHolder );
        }
        else viewHolder = ( ViewHolder )convertView.getTag();
        LockScreenImgDTO dto = list.get( position );
        if( viewHolder != null && dto != null )
        {
            File file = FileCache.getInstance( context ).getFile( cacheFolder, dto.getFilename() );
            // The icon and image are bound only when the cached file exists.
            if( file.exists() )
            {
                boolean flag = getFlag( position );
                showFlag( viewHolder.ivLsImg_Check, flag );
                GlideHelper.display( context, file, viewHolder.ivLsPivot );
            }
        }
        return convertView;
    }
    
    int itemSize = 0;
    public int getSize()
    {
        // The size is computed on first use and reused for every cell after that.
        if( itemSize == 0 )
        {   
            int sw = DimUtil.getScreenWidth( context );
            // The total margin is 18 dp, split across three columns. For example, a 1080 px screen
            // at 3x density gives a 54 px margin and (1080 - 54) / 3 = 342 px per side.
            int margin = (int)DimUtil.getPxByDp( context, 6 * 3 );
            
            itemSize = ( sw - margin ) / 3;            
        }
        return itemSize;
    }
    
    public class ViewHolder
    {
        FRoundedImageView ivLsPivot;
        ImageView ivLsImg_Check;
    }
}
