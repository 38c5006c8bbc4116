/*
 * Feeds the report dialog's list from ReportDTO.ReportType, built once in the enum's order. Each
 * row shows a reason's text and its sub-text. Item ids are the text resource ids, so a click
 * handler can tell reasons apart by string id without mapping positions.
 */
package io.bluemoon.dialog;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.db.dto.ReportDTO;

import java.util.ArrayList;

/**
 * The report reasons that have a text, each with its description; a row's id is the reason's text
 * id.
 */
public class AdapDlgReport extends BaseAdapter {
    /**
     * Filled only in the constructor, so positions stay fixed for the adapter's life.
     */
    private final ArrayList<ReportDTO.ReportType> types = new ArrayList<ReportDTO.ReportType>();
    private final LayoutInflater inflater;

    public AdapDlgReport(FragmentActivity activity) {
        inflater = LayoutInflater.from(activity);
        for (ReportDTO.ReportType type : ReportDTO.ReportType.values()) {
            // Resource ids are never 0, so 0 marks a type with no label; such a type gets no row.
            if (type.getTextID() != 0)
                types.add(type);
        }
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public ReportDTO.ReportType getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return types.get(position).getTextID();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses the recycled row when the list passes one and inflates only when it doesn't.
        if (view == null)
            view = inflater.inflate(R.layout.listitem_dlg_report, parent, false);
        // The flag is true only for the final row.
        Fm_Dlg_Listview.setListItemBG(view, position == getCount() - 1);
        ((TextView) view.findViewById(R.id.tvText)).setText(getItem(position).getTextID());
        ((TextView) view.findViewById(R.id.tvSubText)).setText(getItem(position).getSubTextID());
        return view;
    }
}
