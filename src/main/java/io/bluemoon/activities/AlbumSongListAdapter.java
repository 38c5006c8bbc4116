/*
 * Binds album songs to listitem_album_song rows and uses the owning album's image as the thumbnail
 * on every row. Each row caches its child views in a ViewHolder tag, hides the link section, shows
 * the song and singer names, and alternates its background by position parity. The list is kept by
 * reference, so clear also empties the caller's list.
 */
package io.bluemoon.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.db.dto.AlbumDTO;
import io.bluemoon.db.dto.AlbumSongDTO;
import io.bluemoon.utils.GlideHelper;

import java.util.ArrayList;
import java.util.List;

public class AlbumSongListAdapter extends BaseAdapter{


	private Context context;
	public List<AlbumSongDTO> list;
	public AlbumDTO albumDTO;

	public AlbumSongListAdapter(Context context, ArrayList<AlbumSongDTO> arrayList, AlbumDTO albumDTO) {
		this.context = context;
		this.list = arrayList;
		this.albumDTO = albumDTO;
	}
	
	public void clear(){
		// Only empties the list; no change notification is sent from here.
		list.clear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row IDs are positions, not song identifiers.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_album_song, parent, false);

			viewHolder = new ViewHolder();

			viewHolder.llAlbumSongLink = (LinearLayout) convertView.findViewById(R.id.llAlbumSongLink);

			viewHolder.ivAlbumSongThumnail = (ImageView) convertView.findViewById(R.id.ivAlbumSongThumnail);
			viewHolder.tvAlbumSongTitle = (TextView) convertView.findViewById(R.id.tvAlbumSongTitle);
			viewHolder.tvAlbumSongSinger = (TextView) convertView.findViewById(R.id.tvAlbumSongSinger);


			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A null entry skips binding, so that row keeps whatever content the recycled view already
		// held.
		if((viewHolder!=null)&&(list.get(position)!=null)){

			// Thumbnail
			String link = albumDTO.imageLink;

			// Every row loads albumDTO.imageLink, so all rows show the same album art.
			GlideHelper.display(context,link,viewHolder.ivAlbumSongThumnail);

			viewHolder.llAlbumSongLink.setVisibility(View.GONE);

			// Song Title
			viewHolder.tvAlbumSongTitle.setText(list.get(position).songName);

			// Singer Name
			viewHolder.tvAlbumSongSinger.setText(list.get(position).singerName);

			// Odd positions get lv_item1_selector and even ones get lv_item2_selector; for
			// example, position 3 uses item1. Both branches set a background, so a recycled view
			// never keeps the wrong stripe.
			if(position % 2 == 1){
				convertView.setBackgroundResource(R.drawable.lv_item1_selector);
			}else{
				convertView.setBackgroundResource(R.drawable.lv_item2_selector);
			}
		}

		return convertView;
	}


	public class ViewHolder{
		LinearLayout llAlbumSongLink;
		ImageView ivAlbumSongThumnail;
		TextView tvAlbumSongTitle;
		TextView tvAlbumSongSinger;
		
	}
	
	
}
