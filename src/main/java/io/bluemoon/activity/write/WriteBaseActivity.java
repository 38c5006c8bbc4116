/*
 * Runs the compose screen. onCreate builds the item list and the commit and add-image buttons,
 * then adds the screen's default items. addItem and removeItem change the list and report the body
 * count through onItemCountChange. The add-image button uploads through FileUploader and adds each
 * returned image that has a url. commit gathers the body items into messageDTO and sends the
 * request, keeping the button disabled until the request thread ends.
 */
package io.bluemoon.activity.write;

import android.os.Bundle;
import android.support.v7.recyclerview.RecyclerArrayAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.db.dto.Content;
import io.bluemoon.db.dto.ContentGameBio;
import io.bluemoon.db.dto.ContentImage;
import io.bluemoon.db.dto.ContentLink;
import io.bluemoon.db.dto.ContentMentionedText;
import io.bluemoon.db.dto.ContentSchedule;
import io.bluemoon.db.dto.ContentVoice;
import io.bluemoon.db.dto.ContentYoutube;
import io.bluemoon.db.dto.ImageInfoDTO;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.fileuploader.FileUploader;
import io.bluemoon.fileuploader.FileUploaderListener;
import io.bluemoon.helper.RequestDataHelper;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.StringUtil;

import java.util.ArrayList;

/**
 * Base of the compose screens. The body being written is a list of Content items (text, images,
 * a link, a video, a schedule, a voice, a game bio) in lvItems; a screen may put a header of its
 * own (a title) above them. Commit puts the items into messageDTO, asks the screen's
 * messageCommitCheck, sends getApi() and returns RESULT_OK when the server took it.
 */
public abstract class WriteBaseActivity extends FandomBaseActivity implements View.OnClickListener {
    /**
     * Its contents are rebuilt from the body on each commit; subclasses fill their own fields of
     * it.
     */
    protected MessageDTO messageDTO = new MessageDTO();
    protected int isStreaming = 0;
    /**
     * Hint of the text items, read as they are drawn.
     */
    protected int strIdContentTextHint = R.string.writeContentHint;

    protected RecyclerView lvItems;
    protected ItemAdapter lvItemsAdapter;
    private TextView butCommit;
    private View tvEssential;

    public WriteBaseActivity() {
        super(R.layout.activity_write);
    }

    /**
     * The request that commits messageDTO; called after messageCommitCheck passed.
     */
    protected abstract String getApi();

    /**
     * Items the screen starts with; null for none.
     */
    protected abstract ArrayList<Content> getDefaultItems();

    /**
     * The screen's own checks before commit; false keeps the screen open.
     */
    protected boolean messageCommitCheck() {
        return true;
    }

    protected void onItemCountChange(int itemCount) {
    }

    public int getCommitButtonText() {
        return R.string.writeCommit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.writePost);

        lvItems = (RecyclerView) findViewById(R.id.lvItems);
        lvItems.setLayoutManager(new LinearLayoutManager(this));
        lvItemsAdapter = new ItemAdapter();
        lvItems.setAdapter(lvItemsAdapter);

        butCommit = (TextView) findViewById(R.id.butCommit);
        // The label is read once here, so subclasses change it by overriding getCommitButtonText.
        butCommit.setText(getCommitButtonText());
        butCommit.setOnClickListener(this);
        findViewById(R.id.butAddImage).setOnClickListener(this);
        tvEssential = findViewById(R.id.tvEssential);

        // Runs after the adapter exists, because addItem uses it.
        ArrayList<Content> defaultItems = getDefaultItems();
        if (defaultItems != null) {
            for (Content c : defaultItems) {
                addItem(c);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.butCommit) {
            commit();
        } else if (viewId == R.id.butAddImage) {
            FileUploader.get().upload(this, getArtistID(), FileUploader.UploadImgType.Default, true, true, new FileUploaderListener() {
                @Override
                public void OnCompleted(ImageInfoDTO imageInfoDTO) {
                    // A null result, or one with an empty url, adds nothing.
                    if (imageInfoDTO != null && !StringUtil.isEmpty(imageInfoDTO.url))
                        addItem(new ContentImage(imageInfoDTO));
                }

                @Override
                public void OnCompleted(ImageInfoDTO[] imageInfoDTOs) {
                    if (imageInfoDTOs != null) {
                        for (ImageInfoDTO image : imageInfoDTOs) {
                            // Each image goes through the single-image path, so the same null and
                            // empty-url rule holds; three returned images give three ContentImage
                            // items in order.
                            OnCompleted(image);
                        }
                    }
                }
            });
        }
    }

    /**
     * 1 marks that the body still needs an image, 0 that it does not.
     */
    public void setEssentialMode(int mode) {
        // Any mode other than 1 hides the notice.
        tvEssential.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
    }

    public void addItem(Content c) {
        if (c == null)
            return;
        lvItemsAdapter.add(c);
        // Scrolls to the last row so the new item is in view; getItemCount counts every row, while
        // onItemCountChange gets getBodyCount, the body items only.
        lvItems.scrollToPosition(lvItemsAdapter.getItemCount() - 1);
        onItemCountChange(lvItemsAdapter.getBodyCount());
    }

    private void removeItem(Content c) {
        lvItemsAdapter.remove(c);
        onItemCountChange(lvItemsAdapter.getBodyCount());
    }

    /**
     * Empty texts and links still loading are left out; a body with nothing left is refused.
     */
    private void commit() {
        // Cleared first so that a commit retried after a failure does not add the items twice;
        // contentsCountExceptText is reset along with it.
        messageDTO.getContents().clear();
        messageDTO.contentsCountExceptText = 0;
        // Example: a body of a blank text "  ", an image and a link still loading sends only the
        // image; a body of only the blank text is refused by the size check below.
        for (Content c : lvItemsAdapter.getArrBody()) {
            if (c instanceof ContentMentionedText && StringUtil.isEmpty(((ContentMentionedText) c).getText().trim()))
                continue;
            if (c instanceof ContentLink && ((ContentLink) c).load)
                continue;
            messageDTO.addContent(c);
        }
        if (messageDTO.getContents().size() == 0) {
            DialogUtil.getInstance().showToast(this, R.string.insertContent);
            return;
        }
        if (!messageCommitCheck())
            return;
        // Set after the checks, just before sending.
        messageDTO.artistID = getArtistID();

        // The button stays off while the request runs, so a second tap cannot send the post twice.
        butCommit.setEnabled(false);
        DialogUtil.getInstance().showProgressDialog(this, R.string.committing);
        RequestData.get().request(getApi(), true, true, true, new RequestDataListener() {
            @Override
            public void OnDownloadComplete(String result, String rawJson) {
                // On success the caller gets RESULT_OK and the screen closes; otherwise the screen
                // stays open with its items for another try.
                if (RequestDataHelper.isSuccess(result)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    DialogUtil.getInstance().showToast(WriteBaseActivity.this, R.string.inputFail);
                }
            }

            @Override
            public void OnThreadEnd() {
                // Posted through the activity's handler; the dialog and the button are restored
                // whether the request succeeded or not.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().dismissProgressDialog();
                        butCommit.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * The body items; a header a screen adds (view type 302) keeps its own holder.
     */
    public class ItemAdapter extends RecyclerArrayAdapter<Content> {
        /**
         * Set by VH_Item.bind to the most recently bound link row.
         */
        public VH_Item lastLink_Viewholder;

        public int getContentCount(Class<? extends Content> cls) {
            int count = 0;
            // Counts instances, so subclasses of cls count too; a body of two ContentImage items
            // and one text gives 2 for ContentImage.class.
            for (Content c : arrBody) {
                if (cls.isInstance(c))
                    count++;
            }
            return count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(WriteBaseActivity.this);
            // View type 1010 gets the editable text row; every other type gets VH_Item.
            if (viewType == 1010)
                return new VH_Text(inflater.inflate(R.layout.listitem_write_text, parent, false));
            return new VH_Item(inflater.inflate(R.layout.listitem_write_item, parent, false));
        }

        @Override
        public void onBindBodyViewHolder(RecyclerView.ViewHolder vh, int position) {
            Content c = getItem(position);
            // The cast to ContentMentionedText relies on text items being the only ones given the
            // VH_Text row.
            if (vh instanceof VH_Text) {
                ((VH_Text) vh).bind((ContentMentionedText) c);
            } else {
                ((VH_Item) vh).bind(c);
            }
        }
    }

    class VH_Text extends RecyclerView.ViewHolder {
        EditText etContent;
        ContentMentionedText content;

        VH_Text(View itemView) {
            super(itemView);
            etContent = (EditText) itemView.findViewById(R.id.etContent);
            etContent.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit is written straight into the bound content, so commit reads the
                    // current text without asking the view.
                    if (content != null)
                        content.setText(s.toString());
                }
            });
        }

        void bind(ContentMentionedText c) {
            // content is set to null before setText because setText fires afterTextChanged;
            // without this, a recycled holder would write the new item's text into the item it
            // showed before.
            content = null;
            etContent.setHint(strIdContentTextHint);
            etContent.setText(c.getText());
            content = c;
        }
    }

    /**
     * Any item but text: a picture, a line of text, and a button that takes the item out.
     */
    public class VH_Item extends RecyclerView.ViewHolder {
        ImageView ivItem;
        TextView tvItem;
        View pbLoading;
        View butDelete;

        VH_Item(View itemView) {
            super(itemView);
            ivItem = (ImageView) itemView.findViewById(R.id.ivItem);
            tvItem = (TextView) itemView.findViewById(R.id.tvItem);
            pbLoading = itemView.findViewById(R.id.pbLoading);
            butDelete = itemView.findViewById(R.id.butDelete);
        }

        void bind(final Content c) {
            // Reset on each bind, because a recycled holder may still show a link row's spinner or
            // a hidden image.
            pbLoading.setVisibility(View.GONE);
            ivItem.setVisibility(View.VISIBLE);
            String image = null;
            String text = null;
            if (c instanceof ContentImage) {
                image = ((ContentImage) c).imageInfoDTO.url;
            } else if (c instanceof ContentYoutube) {
                image = ((ContentYoutube) c).thumLink;
                text = ((ContentYoutube) c).getYoutubeLink();
            } else if (c instanceof ContentSchedule) {
                // A schedule with no scheduleDTO shows no text.
                text = ((ContentSchedule) c).scheduleDTO == null ? null : ((ContentSchedule) c).scheduleDTO.title;
            } else if (c instanceof ContentVoice) {
                image = ((ContentVoice) c).artistImage;
                text = ((ContentVoice) c).voiceContent;
            } else if (c instanceof ContentGameBio) {
                text = ((ContentGameBio) c).name;
            }
            // Links ignore the image and text chosen above; show draws them instead.
            if (c instanceof ContentLink) {
                lvItemsAdapter.lastLink_Viewholder = this;
                show((ContentLink) c);
            } else {
                if (image == null)
                    ivItem.setVisibility(View.GONE);
                else
                    GlideHelper.display(WriteBaseActivity.this, image, ivItem);
                tvItem.setText(text);
            }
            // The listener captures this bind's item, so a recycled holder removes the item it
            // shows now.
            butDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeItem(c);
                }
            });
        }

        /**
         * Draws a link item, with the spinner while its page is still being read.
         */
        public void show(ContentLink c) {
            pbLoading.setVisibility(c.load ? View.VISIBLE : View.GONE);
            // While loading, the row shows the url; once loaded, it shows the title.
            tvItem.setText(c.load ? c.url : c.title);
            // No picture is shown while loading or when the page had no image url.
            if (c.load || StringUtil.isEmpty(c.imgUrl)) {
                ivItem.setVisibility(View.GONE);
            } else {
                ivItem.setVisibility(View.VISIBLE);
                GlideHelper.display(WriteBaseActivity.this, c.imgUrl, ivItem);
            }
        }
    }
}
