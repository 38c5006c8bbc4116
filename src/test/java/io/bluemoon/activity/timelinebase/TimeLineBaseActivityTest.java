/*
 * Drives the main screen under Robolectric against the in-process server held by
 * MainScreenSupport, and checks the results in that server's store tables (messages, comments,
 * reactions, reports). Each test logs in by name and seeds posts through support or direct
 * DownloadHtml calls. It then opens EachStarActivity, either plain or with the detail intent built
 * by openDetail, and polls with waitFor until the expected fragment or view appears. setUp builds
 * a new support and copies the locale's language code into Fm_HomePostList's static field before
 * any screen opens, and tearDown stops the support after each test.
 */
package io.bluemoon.activity.timelinebase;

import static io.bluemoon.activity.eachStar.MainScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.activity.eachStar.Fm_HomePostList;
import io.bluemoon.activity.eachStar.MainScreenSupport;
import io.bluemoon.common.network.DownloadHtml;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.CommentDTO;
import io.bluemoon.db.dto.Content;
import io.bluemoon.db.dto.ContentMentionedText;
import io.bluemoon.db.dto.ContentImage;
import io.bluemoon.db.dto.ImageInfoDTO;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.UserInfoDTO;
import io.bluemoon.dialog.Fm_Dlg_Listview;
import io.bluemoon.utils.JSonMessageUtil;
import io.bluemoon.utils.LocaleUtil;
import io.bluemoon.values.POST_FILTER;

/** A post in the timeline and its detail: comments, likes and who liked, the more-menu, the full image. */
@RunWith(RobolectricTestRunner.class)
public class TimeLineBaseActivityTest {
    /**
     * Rebuilt before every test; its server store is what the assertions read back.
     */
    private MainScreenSupport support;

    @Before
    public void setUp() throws Exception {
        support = new MainScreenSupport();
        // The field is static, so it is set here before any screen opens; the image test also
        // passes it to insertMessage.
        Fm_HomePostList.languageCode = LocaleUtil.getLanguageCode();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * Reads messageID from the last row of the server's messages table, so at least one post must
     * exist; with none the index becomes -1.
     */
    private long lastPostID() {
        return support.server.store.table("messages").get(support.server.store.table("messages").size() - 1).get("messageID").getAsLong();
    }

    /**
     * Only messageID is set on the DTO; together with extraRun 1 and refreshHeader true, the main
     * screen opens that post's detail as its current step.
     */
    private EachStarActivity openDetail(long messageID) {
        MessageDTO dto = new MessageDTO();
        dto.messageID = messageID;
        Intent intent = new Intent();
        intent.putExtra("extraRun", 1);
        intent.putExtra("parentMessage", dto);
        intent.putExtra("refreshHeader", true);
        return support.openMain(intent);
    }

    /** The timeline's first row, once the hot board shows it. */
    private View firstRow(EachStarActivity main) throws Exception {
        // The lambda returns null while the SCORE list's ListView has no llMessageTop view, so
        // waitFor keeps idling; once one is there it returns the list's first child.
        Fm_HomePostList list = (Fm_HomePostList) main.getFragment(Fm_HomePostList.class);
        return waitFor(() -> list.getTimeLineFm(POST_FILTER.SCORE).lvMessage.findViewById(R.id.llMessageTop) == null ? null
                : list.getTimeLineFm(POST_FILTER.SCORE).lvMessage.getChildAt(0));
    }

    /**
     * Needs the more-menu already opened by a click on butMore; otherwise the first waitFor never
     * finds the listView fragment.
     */
    private void choose(EachStarActivity main, int stringID) throws Exception {
        Fm_Dlg_Listview menu = waitFor(() -> (Fm_Dlg_Listview) main.getSupportFragmentManager().findFragmentByTag("listView"));
        // Position 0 is passed for every entry and the string ID goes in the id argument, so the
        // menu tells delete, report and block apart by that id.
        menu.onItemClick(menu.getListView(), null, 0, stringID);
        DialogFragment confirm = waitFor(() -> (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("default_dlg"));
        confirm.getView().findViewById(R.id.butYes).performClick();
    }

    /**
     * One comment is seeded through insertComment before the detail opens, and a second is sent
     * through the comment box; the count of 2 must then hold in the adapter, in replyCount and in
     * the server table.
     */
    @Test
    public void detailShowsCommentsAndTakesANewOne() throws Exception {
        support.login("writer");
        support.post("a post");
        long id = lastPostID();
        ArrayList<Content> comment = new ArrayList<>();
        comment.add(new ContentMentionedText("first!"));
        // 366928 is the artistID the other tests post under as well; the comment body is the JSON
        // of a list holding one mentioned-text content.
        DownloadHtml.get(support.app, InitUrlHelper.insertComment(366928, CommentDTO.MessageType.Board, id, JSonMessageUtil.toJson(comment)));

        EachStarActivity main = openDetail(id);
        // The instanceof test yields null until the detail fragment is the current step, which
        // keeps waitFor polling.
        Fm_MessageDetailBase detail = waitFor(() -> main.getCurrMainStepFragment() instanceof Fm_MessageDetailBase
                ? (Fm_MessageDetailBase) main.getCurrMainStepFragment() : null);
        // Comments arrive asynchronously, so the size is awaited rather than read once.
        waitFor(() -> detail.lvDetailMsgAdapter.arrBody.size() == 1);
        assertEquals("first!", ((CommentDTO) detail.lvDetailMsgAdapter.arrBody.get(0)).getFirstText());

        detail.commentHelper.etComment.setText("second");
        detail.commentHelper.butInput.performClick();
        waitFor(() -> detail.lvDetailMsgAdapter.arrBody.size() == 2);
        assertEquals(2, detail.mMessageDTO.replyCount);
        assertEquals(2, support.server.store.table("comments").size());
    }

    /**
     * The fan's like must show the likeCount text for 1 and store one reaction; a click on that
     * count opens a list with the fan alone, and after back a second like removes the reaction and
     * hides the count.
     */
    @Test
    public void likeUnlikeAndTheLikeUserList() throws Exception {
        support.login("writer");
        support.post("like me");
        // The last login is the acting user, so the like and the single entry in the like list
        // belong to fan, not to writer.
        UserInfoDTO fan = support.login("fan");
        EachStarActivity main = support.openMain(new Intent());
        View row = firstRow(main);

        row.findViewById(R.id.butLike).performClick();
        TextView likes = (TextView) row.findViewById(R.id.tvLikeCount);
        waitFor(() -> likes.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.likeCount, 1), likes.getText().toString());
        assertEquals(1, support.server.store.table("reactions").size());

        likes.performClick();
        Fm_LikeUserList likeList = waitFor(() -> main.getCurrMainStepFragment() instanceof Fm_LikeUserList
                ? (Fm_LikeUserList) main.getCurrMainStepFragment() : null);
        // Waits until the adapter is set and holds exactly one user, so item 0 read below is that
        // like.
        ListView users = waitFor(() -> {
            ListView lv = (ListView) likeList.getView().findViewById(R.id.lvLikeUser);
            return lv.getAdapter() != null && lv.getAdapter().getCount() == 1 ? lv : null;
        });
        assertEquals(fan.name, ((io.bluemoon.db.dto.LikeUserDTO) users.getAdapter().getItem(0)).name);

        main.onBackPressed();
        // The row is looked up again after back instead of reusing row from before the like list
        // opened.
        View again = firstRow(main);
        again.findViewById(R.id.butLike).performClick();
        waitFor(() -> support.server.store.table("reactions").isEmpty());
        waitFor(() -> ((TextView) again.findViewById(R.id.tvLikeCount)).getVisibility() == View.GONE);
    }

    /**
     * My post is expected as the first row, since deleting it is what drops the table to one
     * message; the remaining first row is then other's post, which is reported and whose author is
     * blocked.
     */
    @Test
    public void moreMenuDeletesOwnPostAndReportsAndBlocksOthers() throws Exception {
        UserInfoDTO other = support.login("other");
        support.post("not mine");
        support.login("me");
        support.post("mine");
        EachStarActivity main = support.openMain(new Intent());
        Fm_HomePostList list = (Fm_HomePostList) main.getFragment(Fm_HomePostList.class);
        // Both rows must be laid out before the menu is used, so the child count is awaited first.
        waitFor(() -> list.getTimeLineFm(POST_FILTER.SCORE).lvMessage.getChildCount() == 2);

        firstRow(main).findViewById(R.id.butMore).performClick();
        choose(main, R.string.delete);
        waitFor(() -> support.server.store.table("messages").size() == 1);
        waitFor(() -> list.getTimeLineFm(POST_FILTER.SCORE).lvMessage.getChildCount() == 1);

        firstRow(main).findViewById(R.id.butMore).performClick();
        choose(main, R.string.report);
        waitFor(() -> support.server.store.table("reports").size() == 1);

        // Blocking is checked in the local DBHandler rather than on the server, and right after
        // choose without any wait.
        assertFalse(DBHandler.getInstance().isDenyUser(other.userIndex));
        firstRow(main).findViewById(R.id.butMore).performClick();
        choose(main, R.string.userBlock);
        assertTrue(DBHandler.getInstance().isDenyUser(other.userIndex));
    }

    /**
     * The post's only content is a 10 by 10 image with a URL on the test server; a click on it in
     * the detail must open Fm_MessageFullImg with the same ContentImage in its arguments.
     */
    @Test
    public void imageOfThePostOpensFullScreen() throws Exception {
        support.login("writer");
        MessageDTO dto = new MessageDTO();
        dto.artistID = 366928;
        dto.addContent(new ContentImage(new ImageInfoDTO(1, support.server.url() + "/files/1.png", false, "#ffffff", 10, 10)));
        // The post is inserted directly with the shared language code and 0, bypassing the write
        // screen, and lastPostID then finds it.
        DownloadHtml.post(support.app, InitUrlHelper.insertMessage(dto, Fm_HomePostList.languageCode, 0), true);

        EachStarActivity main = openDetail(lastPostID());
        Fm_MessageDetailBase detail = waitFor(() -> main.getCurrMainStepFragment() instanceof Fm_MessageDetailBase
                ? (Fm_MessageDetailBase) main.getCurrMainStepFragment() : null);
        View image = waitFor(() -> detail.lvDetailMsg.findViewById(R.id.ivContent));
        image.performClick();
        Fm_MessageFullImg full = waitFor(() -> main.getCurrMainStepFragment() instanceof Fm_MessageFullImg
                ? (Fm_MessageFullImg) main.getCurrMainStepFragment() : null);
        waitFor(() -> full.vFullImageButtons != null && full.vFullImageButtons.getVisibility() == View.VISIBLE);
        assertEquals(support.server.url() + "/files/1.png", ((ContentImage) full.getArguments().getParcelable(ContentImage.CLASS_NAME)).imageInfoDTO.url);
    }
}
