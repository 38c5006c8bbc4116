/*
 * Row holder for link posts: create places the preview card in the common frame, and show fills
 * the title, description and image, then wires the card to open the link's url in WebViewActivity.
 */
package io.bluemoon.activity.timelinebase.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.timelinebase.TimeLineBaseActivity;
import io.bluemoon.activity.webview.WebViewActivity;
import io.bluemoon.db.dto.ContentLink;
import io.bluemoon.utils.GlideHelper;

/**
 * A row with a link preview; a tap opens the link.
 */
public class VH_TimeLineLink extends VH_TimeLineCommon {
    public View vLink;
    TextView tvLinkTitle, tvLinkDesc;
    ImageView ivLinkImage;

    public VH_TimeLineLink(View v) {
        super(v);
        vLink = v.findViewById(R.id.vLink);
        tvLinkTitle = (TextView) v.findViewById(R.id.tvLinkTitle);
        tvLinkDesc = (TextView) v.findViewById(R.id.tvLinkDesc);
        ivLinkImage = (ImageView) v.findViewById(R.id.ivLinkImage);
    }

    public static VH_TimeLineLink create(TimeLineBaseActivity activity, ViewGroup parent) {
        return new VH_TimeLineLink(inflate(parent, R.layout.listitem_timeline_link));
    }

    public void show(final TimeLineBaseActivity activity, final ContentLink link) {
        // The card is made visible on each bind, so a recycled row shows it whatever state it was
        // left in.
        vLink.setVisibility(View.VISIBLE);
        tvLinkTitle.setText(link.title);
        tvLinkDesc.setText(link.desc);
        GlideHelper.display(activity, link.imgUrl, ivLinkImage);
        // A new listener on each bind captures this bind's link, so a recycled holder opens the
        // current post's url rather than an earlier one.
        vLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.startActivity(activity, link.url, true);
            }
        });
    }
}
