/*
 * Row holder for a game bio card: create wraps the card layout in the common timeline frame, and
 * show fills the profile image, a joined name line and the description.
 */
package io.bluemoon.activity.timelinebase.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.timelinebase.TimeLineBaseActivity;
import io.bluemoon.db.dto.ContentGameBio;
import io.bluemoon.utils.GlideHelper;

/**
 * A row with a game bio card: profile, name, star, score and text.
 */
public class VH_TimeLineGameBio extends VH_TimeLineCommon {
    ImageView ivProfile;
    TextView tvName, tvDesc;

    public VH_TimeLineGameBio(View v) {
        super(v);
        ivProfile = (ImageView) v.findViewById(R.id.ivProfile);
        tvName = (TextView) v.findViewById(R.id.tvName);
        tvDesc = (TextView) v.findViewById(R.id.tvDesc);
    }

    /**
     * activity is not read while creating; the parameter matches the create methods of the other
     * row kinds.
     */
    public static VH_TimeLineGameBio create(TimeLineBaseActivity activity, ViewGroup parent) {
        return new VH_TimeLineGameBio(inflate(parent, R.layout.listitem_timeline_gamebio));
    }

    public void show(TimeLineBaseActivity activity, ContentGameBio bio) {
        GlideHelper.display(activity, bio.profile, ivProfile);
        // Joins three fields with " · ", so name "A", artistName "B" and score 90 give the line "A
        // · B · 90".
        tvName.setText(bio.name + " · " + bio.artistName + " · " + bio.score);
        tvDesc.setText(bio.desc);
    }
}
