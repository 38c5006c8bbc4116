/*
 * Row holder for voice clip posts: create wraps the voice card in the common frame and sizes the
 * card and star name through TimelineMessageShowHelper, once per holder.
 */
package io.bluemoon.activity.timelinebase.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.timelinebase.TimeLineBaseActivity;
import io.bluemoon.activity.timelinebase.TimelineMessageShowHelper;

/**
 * A row with a voice clip card: the star, the clip's text and who uploaded it.
 */
public class VH_TimeLineVoice extends VH_TimeLineCommon {
    public View vVoiceView;
    public TextView tvStarName, tvVoiceContent, tvUploader;
    public ImageView ivStar;

    public VH_TimeLineVoice(View v) {
        super(v);
        vVoiceView = v.findViewById(R.id.vVoiceView);
        tvStarName = (TextView) v.findViewById(R.id.tvStarName);
        tvVoiceContent = (TextView) v.findViewById(R.id.tvVoiceContent);
        tvUploader = (TextView) v.findViewById(R.id.tvUploader);
        ivStar = (ImageView) v.findViewById(R.id.ivStar);
    }

    public static VH_TimeLineVoice create(TimeLineBaseActivity activity, ViewGroup parent) {
        VH_TimeLineVoice vh = new VH_TimeLineVoice(inflate(parent, R.layout.listitem_timeline_voice));
        // This runs at creation, not on bind, so the layout params are set once and stay as the
        // holder is recycled.
        TimelineMessageShowHelper.setVoiceLayoutParams(activity, vh.vVoiceView, vh.tvStarName);
        return vh;
    }
}
