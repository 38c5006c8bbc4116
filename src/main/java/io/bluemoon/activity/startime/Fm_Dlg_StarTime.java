/*
 * A dialog built from one of two argument bundles: one newInstance stores a StarTimeDTO under
 * StarTimeDTO.NAME, the other stores a MessageDTO under its class name. onCreateView reads both
 * keys and checks which one is present. The star-time case formats the hour and a zero-padded
 * minute into the description. The message case uses the post's star time text and rank. Each case
 * may pick a tag preset id for the star image, and the confirm button dismisses the dialog.
 */
package io.bluemoon.activity.startime;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.DialogFragmentBase;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.StarTimeDTO;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.ImageUtil;

/**
 * Tells what star time is: for a member's coming star time, when it is; for a post written in a
 * star time, which place it took.
 */
public class Fm_Dlg_StarTime extends DialogFragmentBase {

    public static Fm_Dlg_StarTime newInstance(FandomBaseActivity activity, StarTimeDTO starTimeDTO) {
        Bundle args = new Bundle();
        args.putParcelable(StarTimeDTO.NAME, starTimeDTO);
        Fm_Dlg_StarTime dlg = new Fm_Dlg_StarTime();
        dlg.setArguments(args);
        return dlg;
    }

    public static Fm_Dlg_StarTime newInstance(FandomBaseActivity activity, MessageDTO messageDTO) {
        Bundle args = new Bundle();
        args.putParcelable(MessageDTO.class.getName(), messageDTO);
        Fm_Dlg_StarTime dlg = new Fm_Dlg_StarTime();
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_star_time, container, false);
        TextView tvText = (TextView) v.findViewById(R.id.tvText);
        ImageView ivStar = (ImageView) v.findViewById(R.id.ivStar);
        // A key that was not set reads back as null, which is how the branch below tells the two
        // cases apart.
        StarTimeDTO starTimeDTO = getArguments().getParcelable(StarTimeDTO.NAME);
        MessageDTO messageDTO = getArguments().getParcelable(MessageDTO.class.getName());
        // 0 means no star image. It stays 0 when neither DTO is present or the message has no
        // preset ids, and then the image load is skipped.
        int tagPresetID = 0;
        // The StarTimeDTO is checked first. With neither DTO, the text stays as the layout has it.
        if (starTimeDTO != null) {
            tagPresetID = starTimeDTO.tagPresetID;
            // e.g. a printed hour of 9 and a minute of 2 give "9:02".
            tvText.setText(getString(R.string.starTimeDesc, starTimeDTO.getHourToPrint() + ":" + String.format("%02d", starTimeDTO.getMin())));
        } else if (messageDTO != null) {
            // Only the first preset id is used for the image, even when the post lists several.
            if (messageDTO.starTimeArtistTagPresetIDs != null && messageDTO.starTimeArtistTagPresetIDs.length > 0) {
                tagPresetID = messageDTO.starTimeArtistTagPresetIDs[0];
            }
            tvText.setText(getString(R.string.starTimeRankDesc, messageDTO.starTimeText, messageDTO.starTimeRank));
        }
        if (tagPresetID != 0) GlideHelper.displayStar(getActivity(), tagPresetID, ImageUtil.IMAGE_SIZE._200x200, ivStar);
        v.findViewById(R.id.butConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }
}
