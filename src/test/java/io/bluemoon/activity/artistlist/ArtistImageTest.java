/*
 * Tests the star photo gallery and the member tagging screen against seeded store data. setUp logs
 * a viewer in and seeds one member with tag preset 7 and two photos served from the test server's
 * file path: the first is already tagged with 7 and the second is untagged. The first test goes
 * from the grid to the full-screen pager, back to the list, then to the comment list, posts a
 * comment and checks that one comment of message type 1 is stored. The second test expects only
 * the untagged photo on the tagging pager, picks the member with preset 7 and commits, after which
 * the store must hold that tag for photo 2.
 */
package io.bluemoon.activity.artistlist;

import static io.bluemoon.activity.eachStar.MainScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.activity.ScreenSteps;
import io.bluemoon.activity.artistlist.categorization.ArtistPictureCategorizationActivity;
import io.bluemoon.activity.eachStar.MainScreenSupport;
import io.bluemoon.db.dto.ArtistDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The star photo gallery: the grid, one photo full screen, its comments; tagging members on photos. */
@RunWith(RobolectricTestRunner.class)
public class ArtistImageTest {
    private MainScreenSupport s;

    @Before
    public void setUp() throws Exception {
        s = new MainScreenSupport();
        s.login("viewer");
        // Both photos and thumbnails point at the same file on the test server, so images load
        // from the local server.
        String url = s.server.url() + "/files/photo.png";
        s.server.store.load("{\"artists\":[{\"artistID\":366928,\"artistPersonalID\":3,\"tagPresetID\":7,\"name\":\"Member A\"}],"
                + "\"images\":[{\"imageIndex\":1,\"artistID\":366928,\"type\":0,\"url\":\"" + url + "\",\"urlThum\":\"" + url
                + "\",\"commiterUserIndex\":90,\"commiterName\":\"uploader1\",\"tagPresetIDs\":[7]},"
                + "{\"imageIndex\":2,\"artistID\":366928,\"type\":0,\"url\":\"" + url + "\",\"urlThum\":\"" + url
                + "\",\"commiterUserIndex\":90,\"commiterName\":\"uploader2\",\"tagPresetIDs\":[]}]}");
        SplashBaseActivity.isAppFromSplash = true;
    }

    @After
    public void tearDown() {
        s.stop();
    }

    private static <T extends Activity> T open(Class<T> cls) {
        // Builds the activity from an explicit intent and takes it to visible, which the isShown
        // checks in ScreenSteps.shows rely on.
        return Robolectric.buildActivity(cls, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls)).setup().visible().get();
    }

    @Test
    public void gridOpensAPhotoAndItsComments() throws Exception {
        ArtistListActivity gallery = open(ArtistListActivity.class);
        View screen = gallery.findViewById(R.id.flMain);
        waitFor(() -> ScreenSteps.shows(screen, "uploader1"));
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.lvImages);
        // The first grid row holds the image button and comment area tapped below.
        View row = grid.getChildAt(0);

        row.findViewById(R.id.butImage).performClick();
        // The full-image pager must become the current step and show an uploader's name.
        waitFor(() -> gallery.getCurrMainStepFragment() instanceof Fm_FullImageVp
                && ScreenSteps.shows(gallery.getCurrMainStepFragment().getView(), "uploader"));
        // Back returns from the pager to the image list.
        gallery.onBackPressed();

        waitFor(() -> gallery.getCurrMainStepFragment() instanceof Fm_ImageList);
        grid.getChildAt(0).findViewById(R.id.llComment).performClick();
        waitFor(() -> gallery.getCurrMainStepFragment() instanceof Fm_CommentList);
        // The comment input bar is found under the content view by a tag equal to the comment
        // fragment's class name.
        View bar = gallery.findViewById(android.R.id.content).findViewWithTag(Fm_CommentList.class.getName());
        ((EditText) bar.findViewById(R.id.etComment)).setText("nice photo");
        bar.findViewById(R.id.butInput).performClick();
        waitFor(() -> ScreenSteps.shows(screen, "nice photo"));
        // Exactly one stored comment has messageType 1: the one just posted on the photo.
        assertEquals(1, s.server.store.where("comments", c -> c.get("messageType").getAsInt() == 1).size());
    }

    @Test
    public void untaggedPhotoIsTaggedWithTheChosenMember() throws Exception {
        ArtistPictureCategorizationActivity tagging = open(ArtistPictureCategorizationActivity.class);
        ViewPager pager = (ViewPager) tagging.findViewById(R.id.vpImages);
        GridView members = (GridView) tagging.findViewById(R.id.gvMembers);
        // Only photo 2 has no tags, so the pager shows one page; the members must also have loaded
        // before one is picked.
        waitFor(() -> pager.getAdapter().getCount() == 1 && members.getAdapter().getCount() > 0);

        // Finds the grid position of the member whose tagPresetID is 7.
        int at = 0;
        while (((ArtistDTO) members.getAdapter().getItem(at)).tagPresetID != 7)
            at++;
        members.performItemClick(null, at, members.getAdapter().getItemId(at));
        tagging.findViewById(R.id.butCommit).performClick();

        // Polls until photo 2's tag list has one entry, which must then be preset 7.
        waitFor(() -> s.server.store.find("images", "imageIndex", 2).getAsJsonArray("tagPresetIDs").size() == 1);
        assertEquals(7, s.server.store.find("images", "imageIndex", 2).getAsJsonArray("tagPresetIDs").get(0).getAsInt());
        // Once photo 2 is tagged no untagged photo is left, so either the empty text shows or the
        // pager is empty.
        assertTrue(tagging.findViewById(R.id.tvEmpty).isShown() || pager.getAdapter().getCount() == 0);
    }
}
