/*
 * Binds a post and its comments into one list: content headers through bindContent, comment rows
 * through onBindBodyViewHolder, and image links for preloading through getPreLoadLink.
 * RecyclerArrayPreLoadAdapter supplies the header and body lists and removal. Subclasses supply
 * the page loading, the image tap handling and what happens after a comment is deleted. Deleting
 * and blocking each run after a confirmation dialog and then remove rows here; blocking also
 * passes the comment to redrawManager.
 */
package io.bluemoon.base;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.recyclerview.IViewType;
import android.support.v7.recyclerview.RecyclerArrayPreLoadAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.timelinebase.RedrawManager;
import io.bluemoon.activity.webview.WebViewActivity;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.db.dto.CommentDTO;
import io.bluemoon.db.dto.ContentEdited;
import io.bluemoon.db.dto.ContentGameBio;
import io.bluemoon.db.dto.ContentImage;
import io.bluemoon.db.dto.ContentLink;
import io.bluemoon.db.dto.ContentMentionedText;
import io.bluemoon.db.dto.ContentSchedule;
import io.bluemoon.db.dto.ContentVoice;
import io.bluemoon.db.dto.ContentYoutube;
import io.bluemoon.dialog.DialogBase;
import io.bluemoon.helper.CommentHelper;
import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.LinkUtil;
import io.bluemoon.viewholder.ViewHolderComment;

import java.util.ArrayList;

/**
 * A post shown whole: its Content items are headers (between the holders the screen adds) and its
 * comments the body. A comment's more button deletes one's own comment, or blocks its writer.
 */
public abstract class AdapterJsonContentWithComment extends RecyclerArrayPreLoadAdapter<IViewType> {

    private final FandomBaseActivity activity;
    private final RedrawManager redrawManager;
    private final LayoutInflater inflater;

    public AdapterJsonContentWithComment(FandomBaseActivity activity, CommentHelper commentHelper,
                                         RedrawManager redrawManager, RecyclerView recyclerView) {
        super(activity, recyclerView);
        this.activity = activity;
        this.redrawManager = redrawManager;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Called as the comment at this absolute position is bound, to fetch the next page in time.
     */
    public abstract void preLoadComment(int position);

    public abstract void onDeleteComment(CommentDTO commentDTO);

    public abstract View.OnClickListener onImageClicked(ContentImage contentImage);

    @Override
    public String getPreLoadLink(int position) {
        // Headers and body items come from different lists, so isHeader chooses the lookup.
        Object item = isHeader(position) ? getHeaderItem(position) : getItem(position);
        // An image header without imageInfoDTO gives no link; a comment gives its first image's
        // link.
        if (item instanceof ContentImage && ((ContentImage) item).imageInfoDTO != null)
            return ((ContentImage) item).imageInfoDTO.url;
        if (item instanceof CommentDTO)
            return ((CommentDTO) item).getFirstContentImageLink();
        // Text and all other content kinds have nothing to preload.
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Every view type other than comments shares the one content layout, and bindContent shows
        // the parts each kind uses.
        if (viewType == 1021) // CommentDTO
            return new ViewHolderComment(inflater.inflate(R.layout.listitem_comment, parent, false));
        return new VH_Content(inflater.inflate(R.layout.listitem_content, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int absolutePosition) {
        super.onBindViewHolder(vh, absolutePosition);
        // The base binds no text (1010) or image (1011) header; every content header is bound here.
        if (vh instanceof VH_Content)
            bindContent((VH_Content) vh, getHeaderItem(vh.getPosition()));
    }

    @Override
    public void onBindBodyViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Called for every bound comment; the subclass decides whether a fetch is due.
        preLoadComment(position);
        // Every body item is expected to be a comment, and the cast throws for anything else.
        final CommentDTO dto = (CommentDTO) getItem(position);
        ViewHolderComment vh = (ViewHolderComment) holder;

        vh.tvUserID.setText(dto.userName);
        vh.tvRegistTime.setText(DateUtil.calculateRegTimeToNowAtGmt(dto.registTime, activity));
        LinkUtil.autoLink(activity, vh.tvBoardContent, dto.getFirstContentMentionedText(),
                new LinkUtil.HotwordClickListener(activity), null, null, true);
        GlideHelper.displayProfile_M(activity, dto.userImg, vh.ivUser);

        // getFirstImage must not return null here; the image area shows only when there is a url.
        ContentImage image = dto.getFirstImage();
        if (image.imageInfoDTO != null && image.imageInfoDTO.url != null) {
            vh.flAddedItem.setVisibility(View.VISIBLE);
            GlideHelper.display(activity, image.imageInfoDTO.url, vh.ivAddedItem, vh.pbLoading);
            // Set on every bind because rows are recycled between comments.
            vh.flAddedItem.setOnClickListener(onImageClicked(image));
        } else {
            vh.flAddedItem.setVisibility(View.GONE);
        }

        vh.butMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One's own comment gets the delete flow, anyone else's the block flow.
                if (MainUserCtrl.getInstance().isMe(dto.userID))
                    askDelete(dto);
                else
                    askBlock(dto);
            }
        });
    }

    private void askDelete(final CommentDTO dto) {
        // confirmDelete gets the delete URL and runs this runnable afterwards; only then is the
        // row removed and the subclass told.
        DialogBase.confirmDelete(activity, InitUrlHelper.deleteComment(dto), new Runnable() {
            @Override
            public void run() {
                remove(dto);
                onDeleteComment(dto);
            }
        });
    }

    /**
     * The writer's comments leave this list at once; the screen redraws the rest.
     */
    private void askBlock(final CommentDTO dto) {
        DialogBase.confirmBlock(activity, dto.userID, dto.userName, new Runnable() {
            @Override
            public void run() {
                // Loops over a copy because remove changes the body list; every comment with the
                // writer's userID goes, e.g. a list of five comments with three by that writer
                // keeps two.
                for (IViewType item : new ArrayList<IViewType>(getArrBody())) {
                    if (item instanceof CommentDTO && ((CommentDTO) item).userID == dto.userID)
                        remove(item);
                }
                // Passes the comment that started the block.
                redrawManager.notifyAllDataSetChanged(dto);
            }
        });
    }

    private void bindContent(VH_Content vh, Object item) {
        // Both views start hidden because holders are recycled across content kinds; a kind no
        // branch handles binds as an empty row.
        vh.ivContent.setVisibility(View.GONE);
        vh.tvContent.setVisibility(View.GONE);
        // Stays null for kinds with no tap action, which also clears a listener left over from an
        // earlier bind.
        View.OnClickListener onClick = null;

        if (item instanceof ContentMentionedText) {
            vh.tvContent.setVisibility(View.VISIBLE);
            LinkUtil.autoLink(activity, vh.tvContent, (ContentMentionedText) item,
                    new LinkUtil.HotwordClickListener(activity), null, null, true);
        } else if (item instanceof ContentImage) {
            ContentImage c = (ContentImage) item;
            // An image without info shows nothing but still gets the subclass's listener.
            if (c.imageInfoDTO != null)
                showImage(vh, c.imageInfoDTO.url);
            onClick = onImageClicked(c);
        } else if (item instanceof ContentYoutube) {
            final ContentYoutube c = (ContentYoutube) item;
            showImage(vh, c.thumLink);
            onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(c.getYoutubeLink())));
                }
            };
        } else if (item instanceof ContentLink) {
            final ContentLink c = (ContentLink) item;
            showImage(vh, c.imgUrl);
            // Title and description go on two lines; a null part shows as the word null through
            // string concatenation.
            showText(vh, c.title + "\n" + c.desc);
            onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.startActivity(activity, c.url, true);
                }
            };
        } else if (item instanceof ContentVoice) {
            showImage(vh, ((ContentVoice) item).artistImage);
            showText(vh, ((ContentVoice) item).voiceContent);
        } else if (item instanceof ContentGameBio) {
            showImage(vh, ((ContentGameBio) item).profile);
            showText(vh, ((ContentGameBio) item).name + "\n" + ((ContentGameBio) item).desc);
        } else if (item instanceof ContentSchedule && ((ContentSchedule) item).scheduleDTO != null) {
            showText(vh, ((ContentSchedule) item).scheduleDTO.title);
        } else if (item instanceof ContentEdited) {
            showText(vh, activity.getString(R.string.edited) + " " + ((ContentEdited) item).time);
        }
        // Both the row and the image get the same listener, so a tap anywhere acts alike, and null
        // clears both.
        vh.itemView.setOnClickListener(onClick);
        vh.ivContent.setOnClickListener(onClick);
    }

    /**
     * showImage and showText only turn their view on, relying on bindContent having hidden both
     * first.
     */
    private void showImage(VH_Content vh, String url) {
        vh.ivContent.setVisibility(View.VISIBLE);
        GlideHelper.display(activity, url, vh.ivContent);
    }

    private void showText(VH_Content vh, String text) {
        vh.tvContent.setVisibility(View.VISIBLE);
        vh.tvContent.setText(text);
    }

    static class VH_Content extends RecyclerView.ViewHolder {
        final ImageView ivContent;
        final TextView tvContent;

        VH_Content(View v) {
            super(v);
            ivContent = (ImageView) v.findViewById(R.id.ivContent);
            tvContent = (TextView) v.findViewById(R.id.tvContent);
        }
    }
}
