/*
 * Holds a custom tab header view and colors its title for the selected or deselected state. init
 * inflates the header, installs it on the tab, copies the tab's text and caches both colors, and
 * selected and deselected then only apply one of those colors.
 */
package io.bluemoon.activity.userpage;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;

public class VH_Tab extends RecyclerView.ViewHolder {
    TextView tvTitle;

    int selectedColor;
    int deselectedColor;

    public VH_Tab(View itemView) {
        super(itemView);
        tvTitle = (TextView)itemView.findViewById(R.id.tvTitle);
    }



    /**
     * The tab's text is copied once at creation, so later changes to the tab text do not reach
     * this title.
     */
    public static VH_Tab init(FandomBaseActivity activity, TabLayout.Tab tab){
        View v = activity.getLayoutInflater().inflate(R.layout.tabitem_userpage, null);
        tab.setCustomView(v);
        VH_Tab vh = new VH_Tab(v);
        vh.tvTitle.setText(tab.getText());
        vh.selectedColor = activity.getResources().getColor(R.color.mainColor);
        vh.deselectedColor = activity.getResources().getColor(R.color.ar_main_text_color_bright1);
        return vh;
    }

    public void selected(){
        tvTitle.setTextColor(selectedColor);
    }

    public void deselected(){
        tvTitle.setTextColor(deselectedColor);
    }
}
