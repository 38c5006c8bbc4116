/*
 * Follows one post from the timeline into a new scrap collection and back out, checking the fake
 * server's scraps table at each step. The scrap button on the all-posts timeline starts
 * ScrapActivity, where naming and adding a collection stores the scrap and finishes the activity.
 * Running the same intent again shows the collection with its count and refuses a second scrap of
 * the same post. Finally, the collection tab of the user page opens ScrapCollectionActivity, whose
 * row opens the post in EachStarActivity.
 */
package io.bluemoon.activity.scrap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.daltator.fandomMainLibrary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import io.bluemoon.activity.ScreenSteps;
import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.activity.eachStar.Fm_EachStarBoard;
import io.bluemoon.activity.eachStar.Fm_HomePostList;
import io.bluemoon.activity.eachStar.MainScreenSupport;
import io.bluemoon.activity.eachStar.TabType;
import io.bluemoon.activity.userpage.Fm_Collection;
import io.bluemoon.activity.userpage.UserPageActivity;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.values.POST_FILTER;

/** A post scrapped from the timeline goes into a new collection, which then holds it and opens it. */
@RunWith(RobolectricTestRunner.class)
public class ScrapTest {
    private MainScreenSupport support;

    @Before
    public void setUp() throws Exception {
        support = new MainScreenSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void postScrappedIntoANewCollectionIsInIt() throws Exception {
        support.login("collector");
        support.post("concert photos today");
        EachStarActivity main = support.openMain(new Intent().putExtra("startTabTypeOrdinal", TabType.TIMELINE.ordinal()));
        // Switches the timeline to the all-posts filter, so the fragment fetched next is the one
        // that lists the post.
        main.findViewById(R.id.llAllSort).performClick();
        final Fm_EachStarBoard all = ((Fm_HomePostList) main.getFragment(Fm_HomePostList.class)).getTimeLineFm(POST_FILTER.ALL);
        // Polls until the message list exists and holds a row with a scrap button; the null
        // returned before then keeps waitFor polling.
        View butScrap = MainScreenSupport.waitFor(() -> all.lvMessage == null ? null : all.lvMessage.findViewById(R.id.butScrap));
        butScrap.performClick();
        // The scrap intent is captured once and reused for both ScrapActivity runs below.
        Intent toScrap = shadowOf(main).getNextStartedActivity();

        final ScrapActivity scrap = Robolectric.buildActivity(ScrapActivity.class, toScrap).setup().get();
        ((EditText) scrap.findViewById(R.id.etCollectionName)).setText("Favourites");
        scrap.findViewById(R.id.butAddCollection).performClick();
        // The activity finishes once the collection is added, and only then is the scraps table
        // checked for the post's text.
        MainScreenSupport.waitFor(() -> scrap.isFinishing());
        assertEquals("concert photos today", support.server.store.table("scraps").get(0).get("text").getAsString());

        final ScrapActivity again = Robolectric.buildActivity(ScrapActivity.class, toScrap).setup().get();
        final ListView lvCollection = (ListView) again.findViewById(R.id.lvCollection);
        // The number in brackets is the count of scraps in the collection, which is one after the
        // first add.
        MainScreenSupport.waitFor(() -> ScreenSteps.shows(lvCollection, "Favourites (1)"));
        lvCollection.performItemClick(null, 0, 0);
        // Picking the collection again for the same post only shows the duplicate toast, and the
        // table must still hold a single scrap.
        MainScreenSupport.waitFor(() -> again.getString(R.string.scrapDuplicate).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, support.server.store.table("scraps").size());

        // the collection tab of one's user page opens the collection, whose post opens in the main screen
        UserPageActivity.startUserPage(main, 2);
        final UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        // Index 2 of the user page's fragments is the collection tab, and its first row is the
        // collection just made.
        View collection = MainScreenSupport.waitFor(() -> ((Fm_Collection) page.fm_userPageMain.fms[2]).rvMain.getChildAt(0));
        collection.performClick();
        ShadowActivity.IntentForResult toCollection = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(29, toCollection.requestCode);
        final ScrapCollectionActivity items = Robolectric.buildActivity(ScrapCollectionActivity.class, toCollection.intent).setup().get();
        final ListView lvItem = (ListView) items.findViewById(R.id.lvItem);
        MainScreenSupport.waitFor(() -> ScreenSteps.shows(lvItem, "concert photos today"));
        lvItem.performItemClick(null, 0, 0);
        Intent toPost = shadowOf(items).getNextStartedActivity();
        assertEquals(EachStarActivity.class.getName(), toPost.getComponent().getClassName());
        // The post opened from the collection must be the scrapped one, so its messageID must
        // equal the targetID stored with the scrap.
        assertEquals(support.server.store.table("scraps").get(0).get("targetID").getAsLong(),
                ((MessageDTO) toPost.getParcelableExtra("parentMessage")).messageID);
    }
}
