package io.bluemoon.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.bluemoon.utils.DimUtil;

/**
 * An empty row of a given height and background, used as a list's footer space.
 */
public class VH_EmptyBox extends RecyclerView.ViewHolder {

    private VH_EmptyBox(View itemView) {
        super(itemView);
    }

    /**
     * parent may be null; the row gets its own layout params.
     */
    public static VH_EmptyBox create(LayoutInflater inflater, ViewGroup parent, int heightDp, int bgRes) {
        // A plain View is built in code, so parent is never used and may be null.
        View v = new View(inflater.getContext());
        // RecyclerView layout params keep the given height when the row is attached.
        v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) DimUtil.getPxByDp(inflater.getContext(), heightDp)));
        v.setBackgroundResource(bgRes);
        return new VH_EmptyBox(v);
    }
}
