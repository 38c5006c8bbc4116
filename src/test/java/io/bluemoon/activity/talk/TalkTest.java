/*
 * Drives the talk board through the main screen against the fake server. writeTalk posts a talk
 * directly through the network helpers and returns its ID. openBoard opens the board from the main
 * grid and keeps the activity controller and the board fragment in fields for the tests to use.
 * One test opens a talk and follows its shared short link back to it through the app's deep link.
 * Another writes a talk from the board and sees it listed on return, and a third edits a talk's
 * title.
 */
package io.bluemoon.activity.talk;

import static io.bluemoon.activity.eachStar.MainScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.daltator.fandomMainLibrary.R;
import com.google.gson.JsonObject;

import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.activity.DialogSteps;
import io.bluemoon.activity.ScreenSteps;
import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.activity.eachStar.MainScreenSupport;
import io.bluemoon.activity.write.AddTalkActivity;
import io.bluemoon.activity.write.UpdateTalkActivity;
import io.bluemoon.common.network.DownloadHtml;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.ParseHelper;
import io.bluemoon.db.dto.ContentImage;
import io.bluemoon.db.dto.ContentMentionedText;
import io.bluemoon.db.dto.ImageInfoDTO;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.TalkDTO;
import io.bluemoon.dialog.Fm_Dlg_Listview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The talk board: the list and a talk with its body and its shared link, writing a talk, editing one. */
@RunWith(RobolectricTestRunner.class)
public class TalkTest {
    private MainScreenSupport s;
    /**
     * Set by openBoard; tests that call it use this controller to pause, restart and resume the
     * main screen.
     */
    private ActivityController<EachStarActivity> main;
    /**
     * The board fragment that was current when openBoard ran; its view holds the talk list and the
     * write button.
     */
    private Fm_TalkBoard board;

    @Before
    public void setUp() throws Exception {
        s = new MainScreenSupport();
        s.login("talker");
        SplashBaseActivity.isAppFromSplash = true;
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /**
     * Builds a message with the body text and one image hosted on the fake server, posts it as an
     * INFO talk, and returns the ID in the last row of the talks table, which is the talk just
     * stored.
     */
    private long writeTalk(String title, String body) {
        MessageDTO dto = new MessageDTO();
        dto.artistID = 366928;
        dto.addContent(new ContentMentionedText(body));
        dto.addContent(new ContentImage(new ImageInfoDTO(0, s.server.url() + "/files/none.png", false, "", 1, 1)));
        DownloadHtml.post(s.app, InitUrlHelper.insertTalk(dto, title, false, TalkDTO.TalkCategory.INFO), true);
        return s.server.store.table("talks").get(s.server.store.table("talks").size() - 1).get("talkID").getAsLong();
    }

    private View openBoard() throws Exception {
        // The controller is kept in main so tests can drive its lifecycle; the frame returned
        // below is the view that ScreenSteps.shows searches.
        main = Robolectric.buildActivity(EachStarActivity.class, new Intent(s.app, EachStarActivity.class)).setup().visible();
        MainScreenSupport.openFromGrid(main.get(), R.string.talk);
        board = (Fm_TalkBoard) main.get().getCurrMainStepFragment();
        // The fragment's view may not exist yet right after opening, and polling for it keeps
        // later findViewById calls from running on null.
        waitFor(() -> board.getView() != null);
        return main.get().findViewById(R.id.flMain);
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    /**
     * A RecyclerView creates its row views only during layout, so measuring and laying it out at
     * 1000 by 1000 lets getChildAt return the title and content rows.
     */
    private static RecyclerView items(Activity writer) {
        RecyclerView items = (RecyclerView) writer.findViewById(R.id.lvItems);
        items.measure(0, 0);
        items.layout(0, 0, 1000, 1000);
        return items;
    }

    @Test
    public void boardListsTalksAndOpensOneWhoseSharedLinkOpensItAgain() throws Exception {
        long talkID = writeTalk("Concert tips", "Bring water");
        View screen = openBoard();
        waitFor(() -> ScreenSteps.shows(screen, "Concert tips"));

        ((RecyclerView) board.getView().findViewById(R.id.rvTalk)).getChildAt(0).performClick();
        // Clicking the first row of the list opens the detail fragment, which shows the talk's
        // body.
        waitFor(() -> ScreenSteps.shows(screen, "Bring water"));
        assertTrue(main.get().getCurrMainStepFragment() instanceof Fm_TalkDetail);

        // The share gives the talk's (shortened) link, which leads to the app's deep link to it.
        screen.findViewById(R.id.butShare).performClick();
        DialogSteps.choose(main.get(), R.string.otherApp);
        // Sharing to another app starts a chooser, and the intent it wraps in EXTRA_INTENT carries
        // the link as its text.
        Intent shared = waitFor(() -> shadowOf(main.get()).getNextStartedActivity()).getParcelableExtra(Intent.EXTRA_INTENT);
        String link = shared.getStringExtra(Intent.EXTRA_TEXT);
        // The link's last path segment is the linkID of a row in the links table, whose longUrl
        // holds the deep link in its androidScheme parameter.
        Uri longUrl = Uri.parse(s.server.store.find("links", "linkID", link.substring(link.lastIndexOf('/') + 1)).get("longUrl").getAsString());
        Uri deepLink = Uri.parse(longUrl.getQueryParameter("androidScheme"));
        // The data parameter must read 366928_talk_ followed by the talk ID, for example
        // 366928_talk_7 for talk 7.
        assertEquals("366928_talk_" + talkID, deepLink.getQueryParameter("data"));
        // Starting the main screen from this VIEW intent must land on the talk's detail with its
        // body shown.
        EachStarActivity opened = s.start(new Intent(Intent.ACTION_VIEW, deepLink));
        waitFor(() -> opened.getCurrMainStepFragment() instanceof Fm_TalkDetail && ScreenSteps.shows(opened.findViewById(R.id.flMain), "Bring water"));
    }

    @Test
    public void talkWrittenFromTheBoardIsListed() throws Exception {
        View screen = openBoard();
        board.getView().findViewById(R.id.butWrite).performClick();
        Intent write = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is paused and stopped, as it would be when the writer covers it, so that
        // the restart and resume later can refresh the board.
        main.pause().stop();

        AddTalkActivity writer = open(AddTalkActivity.class, write);
        // The writer opens with its category dialog shown under the tag talkCategory; picking
        // position 1 here must store the second TalkCategory value.
        DialogFragment categories = (DialogFragment) writer.getSupportFragmentManager().findFragmentByTag("talkCategory");
        ListView list = ((Fm_Dlg_Listview) categories).getListView();
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        RecyclerView items = items(writer);
        ((EditText) items.getChildAt(0).findViewById(R.id.etTitle)).setText("Meet-up");
        ((EditText) items.getChildAt(1).findViewById(R.id.etContent)).setText("Saturday noon");
        // The talk is committed only after the picked photo counts as content, so the post
        // includes the image.
        ScreenSteps.pickPhoto(writer);
        waitFor(() -> writer.getContentImageCount() == 1);
        writer.findViewById(R.id.butCommit).performClick();
        waitFor(writer::isFinishing);
        JsonObject talk = s.server.store.table("talks").get(0);
        assertEquals("Meet-up", talk.get("title").getAsString());
        assertEquals(TalkDTO.TalkCategory.values()[1].name(), talk.get("talkCategory").getAsString());

        // Bringing the main screen back must refresh the board so that the new talk is listed.
        main.restart().resume();
        waitFor(() -> ScreenSteps.shows(screen, "Meet-up"));
    }

    @Test
    public void talkIsEdited() throws Exception {
        long talkID = writeTalk("Old title", "Body");
        // The talk is fetched from the server and parsed with the app's own helpers, then handed
        // to the editor as a parcelable extra.
        TalkDTO talk = ParseHelper.getTalk(DownloadHtml.get(s.app, InitUrlHelper.getTalk(talkID)));

        UpdateTalkActivity editor = open(UpdateTalkActivity.class, new Intent(s.app, UpdateTalkActivity.class).putExtra(TalkDTO.NAME, talk));
        // Row 0 of the editor's items is the title, prefilled from the talk that was passed in.
        EditText title = (EditText) items(editor).getChildAt(0).findViewById(R.id.etTitle);
        assertEquals("Old title", title.getText().toString());
        title.setText("New title");
        editor.findViewById(R.id.butCommit).performClick();
        waitFor(editor::isFinishing);
        // Row 0, the only talk written, must now hold the new title, so the edit has to change the
        // stored talk in place.
        assertEquals("New title", s.server.store.table("talks").get(0).get("title").getAsString());
    }
}
