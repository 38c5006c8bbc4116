/*
 * Header holder for talk composers. create wires the category label to open a list dialog, and
 * picking an entry goes through setCategory, which keeps talkCategory and the label in step.
 * isCheck follows the anonymous check. bindForUpdate fills every field from an existing talk and
 * then locks the anonymous choice.
 */
package io.bluemoon.activity.write;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.db.dto.TalkDTO;
import io.bluemoon.dialog.Fm_Dlg_Listview;

/**
 * Header of the talk composers: the title, the category (chosen from a list) and the anonymous
 * check.
 */
class VH_TalkTitle extends RecyclerView.ViewHolder {
    EditText etTitle;
    TextView tvCategory;
    CheckBox cbAnonymous;
    /**
     * Null until a category is picked or bindForUpdate runs.
     */
    TalkDTO.TalkCategory talkCategory;
    boolean isCheck;

    static VH_TalkTitle create(final WriteBaseActivity activity, RecyclerView parent) {
        final VH_TalkTitle vh = new VH_TalkTitle(LayoutInflater.from(activity).inflate(R.layout.listitem_write_talk_title, parent, false));
        vh.tvCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vh.showCategorySelector(activity);
            }
        });
        return vh;
    }

    private VH_TalkTitle(View itemView) {
        super(itemView);
        etTitle = (EditText) itemView.findViewById(R.id.etTitle);
        tvCategory = (TextView) itemView.findViewById(R.id.tvCategory);
        cbAnonymous = (CheckBox) itemView.findViewById(R.id.cbAnonymous);
        cbAnonymous.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheck = isChecked;
            }
        });
    }

    void showCategorySelector(Activity activity) {
        // titles is built in the enum's order, so a list position indexes the same entry of
        // categories; with three categories, rawPosition 2 gives categories[2].
        final TalkDTO.TalkCategory[] categories = TalkDTO.TalkCategory.values();
        int[] titles = new int[categories.length];
        for (int i = 0; i < categories.length; i++) {
            titles[i] = categories[i].getTitleID();
        }
        // The dialog is shown through the support fragment manager, so activity must be a
        // FragmentActivity for the cast below.
        new Fm_Dlg_Listview.Builder(activity, R.string.talkCategory)
                .setAdapter(titles)
                .setDlgOnItemClickListener(new Fm_Dlg_Listview.DlgOnItemClickListener() {
                    @Override
                    public void onDlgLvItemClick(AdapterView<?> parent, View view, int rawPosition, long id, DialogFragment dialog) {
                        setCategory(categories[rawPosition]);
                        dialog.dismiss();
                    }
                })
                .build().show(((FragmentActivity) activity).getSupportFragmentManager(), "talkCategory");
    }

    /**
     * Fills the header from the talk being edited; whether it is anonymous stays as written.
     */
    void bindForUpdate(Activity activity, TalkDTO talkDTO) {
        etTitle.setText(talkDTO.title);
        setCategory(talkDTO.talkCategory);
        // When this changes the check state, the listener updates isCheck as well;
        // setEnabled(false) afterwards stops the user from changing it.
        cbAnonymous.setChecked(talkDTO.anonymous);
        cbAnonymous.setEnabled(false);
    }

    private void setCategory(TalkDTO.TalkCategory category) {
        talkCategory = category;
        // getTitleID gives a string resource id, so setText shows that resource's text.
        tvCategory.setText(category.getTitleID());
    }
}
