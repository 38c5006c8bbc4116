/*
 * Base adapter for a grid of selectable lock screen images, holding the items plus two
 * per-position flag lists, one for selection and one for marking deletion. The mode decides which
 * list getFlag, setFlag and showFlag use, so switching modes changes what every cell shows without
 * touching the items. Subclasses supply getView, find each item's cached file in cacheFolder, and
 * call getFlag and showFlag to draw its icon.
 */
package io.bluemoon.activity.lockscreen.factory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.db.dto.LockScreenImgDTO;
import io.bluemoon.externalsource.FileCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 선택가능한 이미지를 로딩하기 위한 어댑터BaseClass
 *
 */
public class AdapSelectBase extends BaseAdapter
{
    Context context;
    List<LockScreenImgDTO> list = new ArrayList<LockScreenImgDTO>(); 
    /**
     * These lists run parallel to list by index. removeAll drops entries at the same index in all
     * three, while add appends a select flag but no delete flag.
     */
    ArrayList<Boolean> arrSelectFlag = new ArrayList<Boolean>();
    ArrayList<Boolean> arrDeleteFlag = new ArrayList<Boolean>();
    FileCache.CacheFolder cacheFolder;
    LockScreenFactoryActivity.Mode mode = LockScreenFactoryActivity.Mode.Select;
    
    public AdapSelectBase( Context context, FileCache.CacheFolder cacheFolder )
    {
        this.context = context;
        this.cacheFolder = cacheFolder;
    }

    public void add( LockScreenImgDTO lockScreenImgDTO )
    {
        list.add( lockScreenImgDTO );
        // New items start selected.
        arrSelectFlag.add( true );
    }
    
    public void addAll( ArrayList<LockScreenImgDTO> arr, ArrayList<Boolean> flag )
    {
        list.addAll( arr );
        arrSelectFlag.addAll( flag );
        // Delete flags are rebuilt with one false per entry of flag, which is the batch just
        // added, not one per item in list.
        arrDeleteFlag.clear();
        for( int i = 0; i < flag.size(); ++i )
            arrDeleteFlag.add( false );
    }
    
    public void clear()
    {
        list.clear();
        arrSelectFlag.clear();
        arrDeleteFlag.clear();
    }
    
    public void setMode( LockScreenFactoryActivity.Mode mode )
    {
        // Entering Delete mode clears every delete mark, leaving one false per select flag.
        if( mode == LockScreenFactoryActivity.Mode.Delete )
        {
            arrDeleteFlag.clear();
            for( int i = 0; i < arrSelectFlag.size(); ++i )
                arrDeleteFlag.add( false );
        }
        this.mode = mode;
    }
    
    /**
     * Removes the matching items from list together with their select and delete flags.
     */
    public void removeAll( ArrayList<LockScreenImgDTO> itemRemoveList )
    {
        // Walking from the end means remove(i) shifts only indexes already visited. For example,
        // with [A, B, C] and [B] to remove, index 2 is kept, then B and its flags at index 1 are
        // dropped. Matching uses the items' equals.
        for( int i = list.size() - 1; i >= 0; --i )
        {
            if( !itemRemoveList.contains( list.get( i ) ) )
                continue;
            list.remove( i );
            if( i < arrSelectFlag.size() )
                arrSelectFlag.remove( i );
            if( i < arrDeleteFlag.size() )
                arrDeleteFlag.remove( i );
        }
    }
    
    public int size()
    {
        return list.size();
    }
    
    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public LockScreenImgDTO getItem( int position )
    {
        return list.get( position );
    }

    public boolean getFlag( int position )
    {
        // In Select mode past the end of the select flags, this falls through to the delete flags.
        // With no flag at that position the result is false.
        if( mode == LockScreenFactoryActivity.Mode.Select && position < arrSelectFlag.size() )
            return arrSelectFlag.get( position );
        else
        {
            if( position < arrDeleteFlag.size() )
                return arrDeleteFlag.get( position );
        }
        return false;
    }
    
    /**
     * Unlike getFlag there is no bounds check, so an out-of-range position throws
     * IndexOutOfBoundsException. It returns the previous value, as ArrayList.set does.
     */
    public boolean setFlag( int position, boolean b )
    {
        if( mode == LockScreenFactoryActivity.Mode.Select )
            return arrSelectFlag.set( position, b );
        else
            return arrDeleteFlag.set( position, b );
    }
    
    @Override
    public long getItemId( int position )
    {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        return convertView;
    }
    
    /**
     * Select mode shows a checked or unchecked box, and any other mode shows an active or plain
     * trash can.
     */
    void showFlag( ImageView iv, boolean b )
    {
        if( mode == LockScreenFactoryActivity.Mode.Select )
        {
            if( b )
                iv.setImageResource( R.drawable.but_check_b_c_selector );
            else
                iv.setImageResource( R.drawable.but_check_g_c_selector );            
        }
        else
        {
            if( b )
                iv.setImageResource( R.drawable.but_trashcan_c_act_selector );
            else
                iv.setImageResource( R.drawable.but_trashcan_c_selector );
        }
    }
}
