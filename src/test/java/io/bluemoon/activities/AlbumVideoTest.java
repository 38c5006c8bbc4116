/*
 * Drives the album screens and the YouTube search screen end to end against data seeded into the
 * support's server store. The first test seeds one album, one song and one video, then opens the
 * album list from the main screen's grid. It taps the first album row that is not a header, then
 * the only song row, and follows the intents that are started: the search target is the star's
 * name plus the album's title song, and the video screen starts the standalone player with the
 * seeded video ID. The second test seeds 35 videos and checks that 30 load first and 35 after
 * scrolling to the end. It then checks that tapping row 32 hands that video's ID to the player
 * fragment.
 */
package io.bluemoon.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.daltator.fandomMainLibrary.R;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.bluemoon.activity.eachStar.MainScreenSupport;

/** Albums and their songs, and the video search a song opens: paged, and a tapped video plays. */
@RunWith(RobolectricTestRunner.class)
public class AlbumVideoTest {
    /**
     * Created fresh in setUp and stopped in tearDown, so seeded data and the server stay within
     * one test.
     */
    private MainScreenSupport support;

    @Before
    public void setUp() throws Exception {
        support = new MainScreenSupport();
        // A static flag, so it stays set across tests; every test here sets it before building any
        // screen, because these tests open screens without going through the splash.
        SplashBaseActivity.isAppFromSplash = true;
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so each test ends with the support stopped.
        support.stop();
    }

    @Test
    public void songOfAnAlbumPlaysItsVideo() throws Exception {
        String star = support.app.getString(R.string.starName);
        // The expected search target is built from the album's title song "Sunrise", not from the
        // song's own name "Sunrise (Remix)". The star name comes from resources, so the seeded
        // rows match the app's star.
        support.server.store.load("{\"albums\":[{\"artistID\":366928,\"albumID\":\"a1\",\"albumType\":\"0_REGULAR\","
                + "\"albumTitleSong\":\"Sunrise\",\"imageLink\":\"\",\"albumName\":\"First\",\"albumArtist\":\"" + star + "\","
                + "\"albumReleaseDate\":\"2015-01-01\"}],\"songs\":[{\"songID\":\"s1\",\"albumID\":\"a1\",\"songName\":\"Sunrise (Remix)\","
                + "\"singerName\":\"" + star + "\",\"gasa\":\"\",\"youtubeLink\":\"\",\"youtubeType\":\"MV\"}],"
                + "\"videos\":[{\"videoId\":\"sunriseMV01\",\"title\":\"" + star + " Sunrise MV\",\"duration\":200}]}");
        // Opens the main screen with an empty intent and reaches the album list through the grid
        // entry labelled album_list; setup() takes the activity through its lifecycle to resumed.
        final AlbumListActivity albums = MainScreenSupport.startFromGrid(support.openMain(new Intent()), R.string.album_list, AlbumListActivity.class)
                .setup().get();
        final ListView lvAlbum = (ListView) albums.findViewById(R.id.lvAlbumList);
        // Waits until the album list's adapter has been set, then uses it to tell header rows from
        // album rows.
        PinnedAlbumListViewAdapter adapter = MainScreenSupport.waitFor(() -> (PinnedAlbumListViewAdapter) lvAlbum.getAdapter());
        // The pinned list mixes section headers with album rows, so skipping headers finds the
        // first album; if row 0 is a header, albumRow ends at 1.
        int albumRow = 0;
        while (adapter.isSectionHeader(albumRow))
            albumRow++;
        lvAlbum.performItemClick(null, albumRow, 0);

        // The song list sits in the same activity; the wait needs the view, its adapter and
        // exactly the one seeded song before the tap.
        ListView lvSong = MainScreenSupport.waitFor(() -> {
            ListView lv = (ListView) albums.findViewById(R.id.lvAlbumSongList);
            return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() == 1 ? lv : null;
        });
        lvSong.performItemClick(null, 0, 0);
        // Tapping the song starts the video search screen rather than playing anything directly.
        Intent search = shadowOf(albums).getNextStartedActivity();
        assertEquals(star + " Sunrise", search.getStringExtra("searchTarget"));

        // The search intent is replayed into a real YoutubeVideoActivity, which starts the player
        // with no further tap.
        YoutubeVideoActivity videos = Robolectric.buildActivity(YoutubeVideoActivity.class, search).setup().get();
        Intent play = MainScreenSupport.waitFor(() -> shadowOf(videos).getNextStartedActivity());
        assertEquals(YoutubeStandaloneActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("sunriseMV01", play.getStringExtra("youtubeLink"));
    }

    @Test
    public void searchPagesOnAndOpensTheTappedVideo() throws Exception {
        StringBuilder seed = new StringBuilder("{\"videos\":[");
        // Seeds 35 videos, dance0 to dance34, with durations 60 to 94; 35 is more than the first
        // page of 30, so a second page is needed.
        for (int i = 0; i < 35; i++)
            seed.append(i == 0 ? "" : ",").append("{\"videoId\":\"dance").append(i).append("\",\"title\":\"Dance practice ").append(i)
                    .append("\",\"duration\":").append(60 + i).append('}');
        support.server.store.load(seed.append("]}").toString());
        Intent intent = new Intent(support.app, YoutubeVideoActivity.class).putExtra("searchTarget", "dance practice");
        YoutubeVideoActivity videos = Robolectric.buildActivity(YoutubeVideoActivity.class, intent).setup().get();
        final RecyclerView rv = (RecyclerView) videos.findViewById(R.id.lvYoutubeVideoList);
        MainScreenSupport.waitFor(() -> rv.getAdapter().getItemCount() == 30);

        // Scrolling to the last loaded row, position 29, loads the next page and brings the count
        // to 35.
        rv.scrollToPosition(29);
        MainScreenSupport.waitFor(() -> rv.getAdapter().getItemCount() == 35);
        rv.scrollToPosition(32);
        // Row 32 has no ViewHolder until it has been laid out after the scroll, so the lookup is
        // retried until it exists.
        RecyclerView.ViewHolder row = MainScreenSupport.waitFor(() -> rv.findViewHolderForAdapterPosition(32));
        row.itemView.performClick();

        Intent play = shadowOf(videos).getNextStartedActivity();
        // Building the player from the started intent checks that the tapped row's video ID
        // reaches the YouTube fragment.
        YoutubeStandaloneActivity player = Robolectric.buildActivity(YoutubeStandaloneActivity.class, play).setup().get();
        Fragment fragment = player.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("dance32", ((YouTubePlayerSupportFragment) fragment).videoId);
    }
}
