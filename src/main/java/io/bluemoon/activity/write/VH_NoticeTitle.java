/*
 * Header holder for notice composers: it finds the title field and two checks, copies the event
 * check into isEventCheck whenever the user toggles it, and shows the interstitial check only when
 * asked.
 */
package io.bluemoon.activity.write;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.daltator.fandomMainLibrary.R;

/**
 * Header of the notice composers: the title, the event check and, for holders of the privilege,
 * the interstitial notice check.
 */
class VH_NoticeTitle extends RecyclerView.ViewHolder {
    EditText etTitle;
    CheckBox cbEvent;
    CheckBox cbInterstitialNotice;
    /**
     * Follows cbEvent through its listener, so the composer can read the choice without touching
     * the view.
     */
    boolean isEventCheck;

    static VH_NoticeTitle create(WriteBaseActivity activity, RecyclerView parent) {
        return new VH_NoticeTitle(LayoutInflater.from(activity).inflate(R.layout.listitem_write_notice_title, parent, false));
    }

    private VH_NoticeTitle(View itemView) {
        super(itemView);
        etTitle = (EditText) itemView.findViewById(R.id.etTitle);
        cbEvent = (CheckBox) itemView.findViewById(R.id.cbEvent);
        cbInterstitialNotice = (CheckBox) itemView.findViewById(R.id.cbInterstitialNotice);
        cbEvent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isEventCheck = isChecked;
            }
        });
    }

    void showButInterstitialNotice() {
        // The only place in this class that makes the check visible; callers decide who holds the
        // privilege.
        cbInterstitialNotice.setVisibility(View.VISIBLE);
    }
}
