/*
 * Checks the search screen against a fake server where fanfriend has posted one hashtagged message
 * and a second account, searcher, is logged in. Page 0 of the pager lists users and page 1 lists
 * hashtags, and typing alone, without submitting, must fill them. Picking a tag starts
 * HashTagActivity, which lists the tagged post. Further tests cover a name that holds a dollar
 * sign and a user who leaves a page before its results arrive.
 */
package io.bluemoon.activity.search;

import static io.bluemoon.activity.eachStar.MainScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.activity.ScreenSteps;
import io.bluemoon.activity.eachStar.MainScreenSupport;
import io.bluemoon.activity.hashtag.HashTagActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Searching users and hashtags as one types, and opening a hashtag's posts. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private MainScreenSupport s;

    @Before
    public void setUp() throws Exception {
        s = new MainScreenSupport();
        s.login("fanfriend");
        s.post("hello #fanmeet");
        s.login("searcher");
        SplashBaseActivity.isAppFromSplash = true;
    }

    @After
    public void tearDown() {
        s.stop();
    }

    @Test
    public void usersAndHashTagsAreFoundAndATagOpensItsPosts() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(s.app, SearchActivity.class)).setup().visible().get();
        View screen = search.findViewById(R.id.vpMain);
        SearchView query = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.mSearch).getActionView();
        // The false argument types the query without submitting it, so the results must come from
        // the search that runs while typing.
        query.setQuery("fan", false);
        waitFor(() -> ScreenSteps.shows(screen, "fanfriend"));

        ((ViewPager) screen).setCurrentItem(1);
        waitFor(() -> ScreenSteps.shows(screen, "#fanmeet"));
        ListView tags = (ListView) screen.findViewById(R.id.lvSearch);
        // The first row of the hashtag page is the one matching tag, #fanmeet.
        tags.performItemClick(tags.getChildAt(0), 0, 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(HashTagActivity.class.getName(), open.getComponent().getClassName());

        HashTagActivity hashTag = Robolectric.buildActivity(HashTagActivity.class, open).setup().visible().get();
        waitFor(() -> ScreenSteps.shows(hashTag.findViewById(R.id.flMain), "hello #fanmeet"));
    }

    @Test
    public void aDollarSignInTheSearchShowsTheUser() throws Exception {
        // The dollar sign in the query must be matched as a plain character in names, so that $
        // finds ca$h.
        s.signUp("cash@mail.example", "pw", "ca$h");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(s.app, SearchActivity.class)).setup().visible().get();
        View screen = search.findViewById(R.id.vpMain);
        SearchView query = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.mSearch).getActionView();
        query.setQuery("$", false);
        waitFor(() -> ScreenSteps.shows(screen, "ca$h"));
    }

    @Test
    public void aKeywordLeftBeforeTheDelayIsSearchedOnReturn() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(s.app, SearchActivity.class)).setup().visible().get();
        View screen = search.findViewById(R.id.vpMain);
        SearchView query = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.mSearch).getActionView();
        // The query is typed and the pager moved to the hashtag page straight away; switching back
        // to page 0 must still bring the user results for the same keyword.
        query.setQuery("fan", false);
        ((ViewPager) screen).setCurrentItem(1);
        waitFor(() -> ScreenSteps.shows(screen, "#fanmeet"));
        ((ViewPager) screen).setCurrentItem(0);
        waitFor(() -> ScreenSteps.shows(screen, "fanfriend"));
    }
}
