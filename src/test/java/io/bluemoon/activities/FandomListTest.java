/*
 * Seeds two fandom rows in the server store, opens the fandom list from the main screen's grid and
 * checks that both rows load, are shown and are kept in the local database's sorted list. Tapping
 * the second row and choosing the download-or-run entry of the list dialog must start an
 * ACTION_VIEW intent whose data names that fandom's package.
 */
package io.bluemoon.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.daltator.fandomMainLibrary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.bluemoon.activity.DialogSteps;
import io.bluemoon.activity.ScreenSteps;
import io.bluemoon.activity.eachStar.MainScreenSupport;
import io.bluemoon.db.dao.DBHandler;

/** The list of all fandom apps: downloaded, kept, and a tap opens the app's store page. */
@RunWith(RobolectricTestRunner.class)
public class FandomListTest {
    private MainScreenSupport support;

    @Before
    public void setUp() throws Exception {
        support = new MainScreenSupport();
        SplashBaseActivity.isAppFromSplash = true;
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private static String fandom(int artistID, String name, String packageName) {
        // storeLink holds a JSON string inside the JSON row, so its quotes are escaped twice, once
        // for the Java literal and once for the outer JSON. popularityRating reuses the artist ID,
        // so the two rows rate 11 and 12.
        return "{\"artistID\":" + artistID + ",\"teamName\":\"" + name + "\",\"imageLink\":\"\",\"storeLink\":\"{\\\"packageName\\\":\\\""
                + packageName + "\\\"}\",\"debutInfo\":\"2014\",\"teamInfo\":\"five members\",\"isMan\":1,\"isGroup\":1,\"tagPresetID\":0,"
                + "\"registrationDate\":\"2015-01-01\",\"popularityRating\":" + artistID + ",\"introduceApp\":\"\",\"searchKeyword\":\"\"}";
    }

    @Test
    public void tappedFandomOpensItsStorePage() throws Exception {
        support.server.store.load("{\"fandoms\":[" + fandom(11, "Moonlight", "app.moonlight") + "," + fandom(12, "Sunshine", "app.sunshine") + "]}");
        FandomListActivity list = MainScreenSupport.startFromGrid(support.openMain(new Intent()), R.string.moreFandom, FandomListActivity.class)
                .setup().get();
        final ListView lvFandom = (ListView) list.findViewById(R.id.lvFandom);
        MainScreenSupport.waitFor(() -> lvFandom.getAdapter().getCount() == 2);
        assertTrue(ScreenSteps.shows(lvFandom, "Sunshine"));
        // The loaded list must also have been written to the local database, not only shown.
        assertEquals(2, DBHandler.getInstance().getFandomList_Sorted().size());

        // Row 1 must be the Sunshine row, since the store intent checked below has to name
        // app.sunshine.
        lvFandom.performItemClick(null, 1, 0);
        // The tap opens a list dialog; choose picks the entry whose item ID equals this string
        // resource.
        DialogSteps.choose(list, R.string.downloadOrExecuteApp);
        Intent store = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("app.sunshine"));
    }
}
