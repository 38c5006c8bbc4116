/*
 * Turns an array of string resource ids into Fm_Dlg_Listview rows, one text row per id in array
 * order. The item and the id of each row are the resource id itself, so a click handler never maps
 * a position back to its meaning.
 */
package io.bluemoon.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

/**
 * Rows of plain text for Fm_Dlg_Listview; a row's id is its string resource id, so click handlers
 * compare ids with R.string constants.
 */
public class ListviewDlgAdapter extends BaseAdapter {
    /**
     * The caller's array is kept as given, not copied, so later changes to it change the rows.
     */
    private final int[] arrTitleIDs;
    private final LayoutInflater inflater;

    public ListviewDlgAdapter(Context context, int[] arrTitleIDs) {
        this.arrTitleIDs = arrTitleIDs;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arrTitleIDs.length;
    }

    @Override
    public Integer getItem(int position) {
        return arrTitleIDs[position];
    }

    @Override
    public long getItemId(int position) {
        // The int is widened to long. DialogBase.showMenu passes this id straight to its
        // MenuListener.
        return arrTitleIDs[position];
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = inflater.inflate(R.layout.listitem_dlg_text, parent, false);
        // The flag is true only for the final row.
        Fm_Dlg_Listview.setListItemBG(view, position == getCount() - 1);
        ((TextView) view.findViewById(R.id.tvText)).setText(arrTitleIDs[position]);
        return view;
    }
}
