/*
 * Adds a comment bar to the bottom of the host activity's content view and posts comments to the
 * server for whichever parent ID was last set. A constructor inflates the bar hidden and wires its
 * input so the send button is enabled only while the trimmed text is non-empty; a tap on the
 * button goes to sendComment. setParentID or show must run before sending, or the parent ID sent
 * is 0. Mentions come from a static list shared by every instance, so a mention added through one
 * helper applies to comments sent from any other until clearStaticMention. requestCommentList
 * pages the parent's comments separately, through RequestArrayData and the given bundle.
 */
package io.bluemoon.helper;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;
import com.linkedin.android.spyglass.ui.MentionsEditText;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.common.network.RequestArrayData;
import io.bluemoon.common.network.RequestArrayDataSelectingListener;
import io.bluemoon.common.network.RequestBundle;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.CommentDTO;
import io.bluemoon.db.dto.Content;
import io.bluemoon.db.dto.ContentMentionedText;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.JSonMessageUtil;

import java.util.ArrayList;

/**
 * The comment bar of a screen that shows comments of one parent (a post, a picture...). It sits
 * at the bottom of the activity, hidden until show(). Posting sends the text as a comment of the
 * parent; an "@name" of a user added by addStaticLocalMention goes with it as a mention. It also
 * loads the parent's comments into a list.
 */
public class CommentHelper {

    /**
     * Called after the server accepts a comment, once the input has been cleared and the keyboard
     * hidden.
     */
    public interface AddCommentListener {
        void onSuccess();
    }

    /**
     * Static, so it is shared by all CommentHelper instances and outlives any one screen;
     * addStaticLocalMention keeps at most one entry per userID in it.
     */
    private static final ArrayList<ContentMentionedText.Mention> staticMentions = new ArrayList<>();

    public MentionsEditText etComment;
    public View butInput;
    private final FandomBaseActivity activity;
    private final CommentDTO.MessageType messageType;
    private final AddCommentListener listener;
    private final View vCommentBar;
    /**
     * Sent as the comment's parent; it stays 0 until setParentID or show is called.
     */
    private long parentID;

    public CommentHelper(FandomBaseActivity activity, CommentDTO.MessageType messageType, AddCommentListener listener) {
        this(activity, activity.getClass().getName(), messageType, listener);
    }

    public CommentHelper(Fragment fragment, CommentDTO.MessageType messageType, AddCommentListener listener) {
        this((FandomBaseActivity) fragment.getActivity(), fragment.getClass().getName(), messageType, listener);
    }

    /**
     * A host makes one bar; a bar its earlier instance left in the activity is replaced.
     */
    private CommentHelper(FandomBaseActivity activity, String hostName, CommentDTO.MessageType messageType, AddCommentListener listener) {
        this.activity = activity;
        this.messageType = messageType;
        this.listener = listener;
        // The old bar is found by tag under android.R.id.content, so two different host classes in
        // one activity each keep their own bar.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View old = content.findViewWithTag(hostName);
        if (old != null)
            content.removeView(old);
        vCommentBar = LayoutInflater.from(activity).inflate(R.layout.layout_comment_bar, content, false);
        vCommentBar.setTag(hostName);
        // Added hidden; only show() makes it visible.
        vCommentBar.setVisibility(View.GONE);
        content.addView(vCommentBar);

        etComment = (MentionsEditText) vCommentBar.findViewById(R.id.etComment);
        butInput = vCommentBar.findViewById(R.id.butInput);
        // Starts disabled because the field starts empty; the watcher below keeps it in step with
        // the text.
        butInput.setEnabled(false);
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text, e.g. "   ", leaves the button disabled, matching the
                // trimmed check in sendComment.
                butInput.setEnabled(s.toString().trim().length() > 0);
            }
        });
        // A click, also one the screen's comment button passes on, opens the keyboard on it.
        etComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.showKeyboard(CommentHelper.this.activity, etComment);
            }
        });
        butInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
    }

    public void setParentID(long parentID) {
        this.parentID = parentID;
    }

    public void show(long parentID) {
        setParentID(parentID);
        vCommentBar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        CommonUtil.hideKeyboard(activity, etComment);
        vCommentBar.setVisibility(View.GONE);
    }

    /**
     * The post's writer can be mentioned in its comments until clearStaticMention.
     */
    public void addStaticLocalMention(MessageDTO messageDTO) {
        // Duplicates are skipped by userID, so adding the same writer twice keeps the name stored
        // first.
        for (ContentMentionedText.Mention m : staticMentions) {
            if (m.userID == messageDTO.userID)
                return;
        }
        staticMentions.add(new ContentMentionedText.Mention(messageDTO.userID, messageDTO.userName));
    }

    public void clearStaticMention() {
        staticMentions.clear();
    }

    private void sendComment() {
        String text = etComment.getText().toString().trim();
        // Blank text or a failed logon check sends nothing and leaves the button as it was.
        if (text.length() == 0 || !MainUserCtrl.getInstance().logonCheck(activity))
            return;
        ContentMentionedText contentText = new ContentMentionedText(text);
        // Only stored mentions whose "@name" appears in the text are attached; e.g. with Ann
        // stored, "hi @Ann" carries her mention and "hi Ann" does not.
        for (ContentMentionedText.Mention m : staticMentions) {
            if (text.contains("@" + m.name))
                contentText.mentions.add(m);
        }
        ArrayList<Content> contents = new ArrayList<>();
        contents.add(contentText);
        // Disabled while the request runs, so a second tap cannot post the same text again;
        // OnThreadEnd turns it back on.
        butInput.setEnabled(false);
        RequestData.get().request(InitUrlHelper.insertComment(activity.getArtistID(), messageType, parentID,
                JSonMessageUtil.toJson(contents)), new RequestDataListener() {
            @Override
            public void OnDownloadComplete(String result, String rawJson) {
                if (RequestDataHelper.isSuccess(result)) {
                    // Clearing the text on success means the button stays disabled afterwards; on
                    // failure the text stays and the button is enabled again.
                    etComment.setText("");
                    CommonUtil.hideKeyboard(activity, etComment);
                    if (listener != null)
                        listener.onSuccess();
                }
            }

            @Override
            public void OnThreadEnd() {
                // Re-derived from the current text rather than forced on, so a field emptied by a
                // successful post keeps the button disabled.
                butInput.setEnabled(etComment.getText().toString().trim().length() > 0);
            }
        });
    }

    /**
     * Loads the next page of the parent's comments into the bundle's adapter, leaving out users the
     * user has blocked.
     */
    public void requestCommentList(final long msgID, final RecyclerView recyclerView, final RequestBundle<CommentDTO> requestBundle) {
        // The bundle is passed both to build the URL and to the request, which fills it with the
        // page parsed below.
        RequestArrayData.get().request(InitUrlHelper.getCommentList(activity.getArtistID(), messageType, (int) msgID, requestBundle),
                requestBundle, new RequestArrayDataSelectingListener<CommentDTO>() {
                    @Override
                    public Object OnParseData(ArrayList<CommentDTO> arrTemp, String rawJson) {
                        return ParseHelper.getCommentList(arrTemp, rawJson);
                    }

                    @Override
                    public long getLastTargetID(ArrayList<CommentDTO> arrTemp, int arraySize) {
                        // The paging cursor is the commentID of the item at arraySize - 1, so
                        // arraySize must be at least 1.
                        return arrTemp.get(arraySize - 1).commentID;
                    }

                    @Override
                    public boolean isRemoveCondition(CommentDTO item) {
                        // Comments by users stored as denied in the local database are dropped
                        // before they reach the adapter.
                        return DBHandler.getInstance().isDenyUser(item.userID);
                    }

                    @Override
                    public void onRemovedAllData() {
                        // The same request is issued again with the same arguments, and this
                        // repeats for as long as every comment of each page it gets is filtered
                        // out.
                        requestCommentList(msgID, recyclerView, requestBundle);
                    }
                });
    }
}
