/*
 * Feeds a pinned-header list with albums grouped into sections: the albums sit in one flat list,
 * and sectionCount gives how many consecutive entries belong to each section, in order. Every
 * per-section position becomes a flat index by adding the counts of all earlier sections. The
 * constructor precomputes these offsets for the headers, while item lookups recompute them. Rows
 * reuse a ViewHolder kept in the view tag, and each header shows the localized type of the first
 * album in its section.
 */
package io.bluemoon.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.db.dto.AlbumDTO;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.values.Values;

import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class PinnedAlbumListViewAdapter extends SectionedBaseAdapter {
    private List<AlbumDTO> list = null;
    private Context context = null;
    /**
     * Entries must sum to at most list.size(), since every lookup indexes list with the running
     * total plus the position.
     */
    Integer[] sectionCount;
    /**
     * Flat index of the first album of each section; for example counts {3, 2, 4} give {0, 3, 5}.
     */
    int[] sectionPosForHeaderView;

    public class ViewHolder {
        ImageView ivAlbum;
        TextView tvAlbumName;
        TextView tvArtistName;
        TextView tvTitleSong;
        TextView tvAlbumReleaseDay;
    }

    public PinnedAlbumListViewAdapter(Context context, List<AlbumDTO> dtos, Integer[] sectionCount) {
        this.context = context;
        this.list = dtos;
        this.sectionCount = sectionCount;

        // The array has at least one slot, so the write to index 0 works even with no sections.
        // Java zeroes new arrays, so each slot i starts at 0 and then gains the counts of sections
        // 0 to i-1.
        sectionPosForHeaderView = new int[sectionCount.length == 0 ? 1 : sectionCount.length];
        sectionPosForHeaderView[0] = 0;
        for (int i = 0; i < sectionCount.length; i++) {
            for (int j = 0; j < i; j++) {
                sectionPosForHeaderView[i] += sectionCount[j];
            }
        }
    }

    @Override
    public int getSectionCount() {
        return sectionCount.length;
    }

    @Override
    public int getCountForSection(int section) {
        return sectionCount[section];
    }

    @Override
    public Object getItem(int section, int position) {
        int temp = 0;
        // Sum of the earlier sections; with counts {3, 2, 4}, section 2 position 1 maps to 3 + 2 +
        // 1 = 6.
        for (int i = 0; i < section; i++) {
            temp += sectionCount[i];
        }

        return list.get(position + temp);
    }

    @Override
    public long getItemId(int section, int position) {
        // Returns the position within its section, so the same id appears in different sections.
        return position;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        int temp = 0;
        for (int i = 0; i < section; i++) {
            temp += sectionCount[i];
        }

        // From here on, position is the flat list index, not the position within the section.
        position += temp;

        // A null convertView means a new row is inflated and its ViewHolder built; a recycled row
        // brings its holder back through the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_album, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivAlbum = (ImageView) convertView.findViewById(R.id.ivAlbum);
            viewHolder.tvAlbumName = (TextView) convertView
                    .findViewById(R.id.tvAlbumName);

            viewHolder.tvArtistName = (TextView) convertView
                    .findViewById(R.id.tvAlbumArtistName);

            viewHolder.tvTitleSong = (TextView) convertView
                    .findViewById(R.id.tvAlbumTitleSong);

            viewHolder.tvAlbumReleaseDay = (TextView) convertView
                    .findViewById(R.id.tvAlbumReleaseDay);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        if (viewHolder != null) {
            if (list.get(position) != null) {
                String url = list.get(position).imageLink;

                GlideHelper.display(context, url, viewHolder.ivAlbum);

                viewHolder.tvAlbumName.setText(list.get(position).albumName);
                viewHolder.tvArtistName.setText(list.get(position).albumArtist);
                viewHolder.tvTitleSong.setText(list.get(position).albumTitleSong);
                viewHolder.tvAlbumReleaseDay.setText(list.get(position).albumReleaseDate);

                // Parity uses the flat index, so the alternating backgrounds carry on across
                // section boundaries instead of restarting in each section.
                if (position % 2 == 1) {
                    convertView.setBackgroundResource(R.drawable.lv_item1_selector);
                } else {
                    convertView.setBackgroundResource(R.drawable.lv_item2_selector);
                }
            }
        }

        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        TextView tvAlbumHeader;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_album_header, parent, false);
            tvAlbumHeader = (TextView) convertView.findViewById(R.id.tvAlbumHeader);

            convertView.setTag(tvAlbumHeader);
        } else {
            tvAlbumHeader = (TextView) convertView.getTag();
        }

        // The label comes from the first album of the section only, via its precomputed flat
        // index.
        int position = sectionPosForHeaderView[section];

        if (tvAlbumHeader != null) {
            String albumTypeString = albumTypeToString(context, list.get(position).albumType);
            tvAlbumHeader.setText(albumTypeString);
        }

        return convertView;
    }

    /**
     * Compares albumType against five entries of Values.ALBUM_TYPE and returns the matching string
     * resource. A value that matches none of them keeps the single-album label set before the
     * checks.
     */
    public String albumTypeToString(Context context, String albumType) {
        int stringID = R.string.singleAlbum;

        if (albumType.equals(Values.ALBUM_TYPE[2])) {
            stringID = R.string.singleAlbum;
        } else if (albumType.equals(Values.ALBUM_TYPE[3])) {
            stringID = R.string.ownBandAlbum;
        } else if (albumType.equals(Values.ALBUM_TYPE[4])) {
            stringID = R.string.partcompilAlbum;
        } else if (albumType.equals(Values.ALBUM_TYPE[0])) {
            stringID = R.string.regularAlbum;
        } else if (albumType.equals(Values.ALBUM_TYPE[1])) {
            stringID = R.string.irregularAlbum;
        }

        return context.getString(stringID);
    }
}
