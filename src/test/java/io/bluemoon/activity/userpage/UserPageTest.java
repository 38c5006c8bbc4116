/*
 * Seeds one user page's worth of data in setUp. owner posts once, makes the scrap collection Walks
 * and follows idolfan; follower1 then follows owner; and a fanfic owned by owner is loaded into
 * the store as raw JSON. The test opens UserPageActivity for owner through a UserPageInfoDTO
 * extra, turns the ViewPager rvMain tab by tab, and after each switch polls until the expected
 * text shows under flMain.
 */
package io.bluemoon.activity.userpage;

import static io.bluemoon.activity.eachStar.MainScreenSupport.waitFor;

import android.content.Intent;
import android.view.View;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.activity.ScreenSteps;
import io.bluemoon.activity.eachStar.MainScreenSupport;
import io.bluemoon.common.network.DownloadHtml;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.db.dto.UserInfoDTO;
import io.bluemoon.db.dto.UserPageInfoDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A user page seen by another user: the user's posts, collections, follower and following lists, and fanfics. */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest {
    private MainScreenSupport s;
    private UserInfoDTO owner;

    @Before
    public void setUp() throws Exception {
        s = new MainScreenSupport();
        // Logged in only to get a user to follow; the owner login right after makes owner the one
        // who follows idolfan.
        UserInfoDTO idol = s.login("idolfan");
        owner = s.login("owner");
        s.post("my first post");
        DownloadHtml.get(s.app, InitUrlHelper.insertScrapCollection("Walks"));
        DownloadHtml.get(s.app, InitUrlHelper.follow(idol.userIndex, 1));
        // Changing the login makes follower1 the follower and leaves the page to be seen by
        // someone other than owner.
        s.login("follower1");
        DownloadHtml.get(s.app, InitUrlHelper.follow(owner.userIndex, 1));
        s.server.store.load("{\"fanfics\":[{\"id\":5,\"title\":\"Summer story\",\"tag\":\"[]\",\"image\":\"\",\"userID\":" + owner.userIndex
                + ",\"isEnd\":false,\"subscribers\":[]}]}");
        // A static flag, set after the data exists and before UserPageActivity is built.
        SplashBaseActivity.isAppFromSplash = true;
    }

    @After
    public void tearDown() {
        s.stop();
    }

    @Test
    public void postsCollectionsFollowListsAndFanficsAreShown() throws Exception {
        UserPageInfoDTO info = new UserPageInfoDTO();
        info.userIndex = owner.userIndex;
        info.name = owner.name;
        info.artistID = 366928;
        UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class,
                new Intent(s.app, UserPageActivity.class).putExtra(UserPageInfoDTO.NAME, info)).setup().visible().get();
        View tabs = page.findViewById(R.id.flMain);
        waitFor(() -> ScreenSteps.shows(tabs, "my first post"));

        // Tab 2 shows collections, 3 fanfics and 4 the follow lists, as the texts awaited after
        // each switch show; on tab 4 idolfan shows first, and the follower button switches the
        // list to follower1.
        page.fm_userPageMain.rvMain.setCurrentItem(2);
        waitFor(() -> ScreenSteps.shows(tabs, "Walks"));

        page.fm_userPageMain.rvMain.setCurrentItem(3);
        waitFor(() -> ScreenSteps.shows(tabs, "Summer story"));

        page.fm_userPageMain.rvMain.setCurrentItem(4);
        waitFor(() -> ScreenSteps.shows(tabs, "idolfan"));
        tabs.findViewById(R.id.btn_followlist_follower).performClick();
        waitFor(() -> ScreenSteps.shows(tabs, "follower1"));
    }
}
