/*
 * Holds the views for one fanfic list row, and the view type decides which views are looked up.
 */
package io.bluemoon.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

public class VH_Fanfic extends RecyclerView.ViewHolder {
    public TextView tvTitle;
    public TextView tvAuthor;
    public ImageView ivCover;

    public VH_Fanfic(View itemView, int viewType) {
        super(itemView);

        // Type 0 is an item with cover, title and author. Type -1 is a header with only a title.
        // Any other type leaves all three fields null.
        if (viewType == 0) {
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_fanfic_title);
            tvAuthor = (TextView) itemView.findViewById(R.id.tv_fanfic_author);
        }
        else if (viewType == -1) {
            tvTitle = (TextView) itemView.findViewById(R.id.tv_header_title);
        }
    }
}
