/*
 * Exercises the main screen's tabs against the test server through MainScreenSupport. The timeline
 * test seeds two native ads and 36 posts, one of them liked and one in another language. It
 * follows the Hot board through ads, ad removal, refresh and paging, then the All board's order, a
 * new post after the write screen returns, and a language switch that reloads both boards. Other
 * tests cover a streaming post view counted toward a mission, back closing the navigation grid,
 * screens started from the extraRun extra, the star-time header, and the web tabs with their URLs,
 * headers, JavaScript bridges and link handling. posts and firstPost read only MessageDTO rows,
 * skipping ads and other row types.
 */
package io.bluemoon.activity.eachStar;

import static io.bluemoon.activity.eachStar.MainScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.recyclerview.IViewType;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Calendar;

import io.bluemoon.activity.DialogSteps;
import io.bluemoon.activity.ScreenSteps;
import io.bluemoon.activity.point.MainPopupActivity;
import io.bluemoon.activity.schedule.ScheduleActivity;
import io.bluemoon.activity.setting.SettingActivity;
import io.bluemoon.activity.webview.CommonWebViewBridge;
import io.bluemoon.activity.write.AddMessageActivity;
import io.bluemoon.common.network.DownloadHtml;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.db.dto.ContentMentionedText;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.StarTimeDTO;
import io.bluemoon.helper.IMNativeAdHelper;
import io.bluemoon.utils.LanguageCode;
import io.bluemoon.utils.LocaleUtil;
import io.bluemoon.values.POST_FILTER;

/** The main screen's tabs: the timeline's pages, filters and language, the streaming mission, the star-time header, the web tabs and the grid. */
@RunWith(RobolectricTestRunner.class)
public class EachStarActivityTest {
    private MainScreenSupport support;

    @Before
    public void setUp() throws Exception {
        support = new MainScreenSupport();
        // The static language is reset from the locale before each test; the timeline test changes
        // it, and the change outlives that test.
        Fm_HomePostList.languageCode = LocaleUtil.getLanguageCode();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private EachStarActivity openTab(TabType tab) {
        Intent intent = new Intent();
        // The tab to start on is passed as its enum ordinal.
        intent.putExtra("startTabTypeOrdinal", tab.ordinal());
        return support.openMain(intent);
    }

    private int posts(Fm_EachStarBoard board) {
        int n = 0;
        // Only MessageDTO rows count, so ads and other row types in arrBody are skipped.
        for (IViewType item : board.lvMessageAdapter.arrBody)
            if (item instanceof MessageDTO)
                n++;
        return n;
    }

    @Test
    public void timelinePagesChangesFilterAndLanguage() throws Exception {
        // Each ad's num is the adapter position it lands at: 2 and 4, as checked below.
        support.server.store.load("{\"nativeAds\":[{\"num\":2,\"title\":\"ad one\",\"itemKey\":\"ad1\",\"type\":\"normal\",\"canRemove\":true},"
                + "{\"num\":4,\"title\":\"ad two\",\"itemKey\":\"ad2\"}]}");
        support.login("writer");
        // 35 posts, more than the first page of 30.
        for (int i = 0; i < 35; i++)
            support.post("post " + i);
        // The oldest post is the most liked, so Hot's first row is not its newest post.
        support.server.store.load("{\"reactions\":[{\"userID\":1,\"reactionType\":1,\"targetID\":"
                + support.server.store.table("messages").get(0).get("messageID") + "}]}");
        // Picks a language that differs from the current one: ja if the current one is ko,
        // otherwise ko.
        LanguageCode other = Fm_HomePostList.languageCode == LanguageCode.ko ? LanguageCode.ja : LanguageCode.ko;
        LanguageCode mine = Fm_HomePostList.languageCode;
        // The language is switched only around this one post, so that post alone is stored under
        // the other language.
        Fm_HomePostList.languageCode = other;
        support.post("in another language");
        Fm_HomePostList.languageCode = mine;

        // Goes through the splash; the timeline tab is then selected explicitly.
        EachStarActivity main = support.start();
        main.fm_EachStarMain.setCurrTabType(TabType.TIMELINE);
        final Fm_HomePostList list = (Fm_HomePostList) main.getFragment(Fm_HomePostList.class);
        // The SCORE filter is the Hot board.
        final Fm_EachStarBoard hot = list.getTimeLineFm(POST_FILTER.SCORE);
        // 30 posts make the first page; ads sit between them, so arrBody holds more rows than
        // that.
        waitFor(() -> posts(hot) == 30);
        assertEquals("ad one", ((IMNativeAdHelper.IMNativeAdDTO) hot.lvMessageAdapter.arrBody.get(2)).title);
        assertEquals("ad two", ((IMNativeAdHelper.IMNativeAdDTO) hot.lvMessageAdapter.arrBody.get(4)).title);
        // An ad hidden with its button stays away after a pull to refresh.
        hot.lvMessage.scrollToPosition(2);
        // Scrolling to row 2 lays out the removable ad; the wait repeats until its remove button
        // exists.
        waitFor(() -> (View) hot.lvMessage.findViewById(R.id.butRemoveAd)).performClick();
        hot.onRefresh();
        // Ad one is gone, so row 2 is a post again, while ad two stays at row 4.
        waitFor(() -> hot.lvMessageAdapter.arrBody.get(2) instanceof MessageDTO && hot.lvMessageAdapter.arrBody.get(4) instanceof IMNativeAdHelper.IMNativeAdDTO);
        // The refresh reloads only the first page of 30.
        assertEquals(30, posts(hot));
        // Scrolling to row 29 loads the next page, with the remaining 5 posts.
        hot.lvMessage.scrollToPosition(29);
        waitFor(() -> posts(hot) == 35);

        // Taps are taken once the board has finished loading.
        waitFor(() -> {
            // The click is repeated on every poll until getFilter reports ALL.
            main.findViewById(R.id.llAllSort).performClick();
            return list.getFilter() == POST_FILTER.ALL;
        });
        final Fm_EachStarBoard all = list.getTimeLineFm(POST_FILTER.ALL);
        // The All board's adapter is null until the board has been set up, so the wait checks for
        // it first.
        waitFor(() -> all.lvMessageAdapter != null && posts(all) >= 30);
        // All is newest first: post 34, the last of the loop's posts, comes first; the
        // other-language post is filtered out.
        assertEquals("post 34", firstPost(all).getFirstText());

        // Posted through the support, not the screen, so it shows only after a reload.
        support.post("newest");
        main.findViewById(R.id.vPost).performClick();
        Intent write = shadowOf(main).getNextStartedActivity();
        assertEquals(AddMessageActivity.class.getName(), write.getComponent().getClassName());
        // An OK result from the write screen makes the board reload, bringing the newest post to
        // the top.
        shadowOf(main).receiveResult(write, Activity.RESULT_OK, new Intent());
        waitFor(() -> "newest".equals(firstPost(all).getFirstText()));

        main.findViewById(R.id.fl_lang).performClick();
        ListView languages = waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // The language list is searched for anywhere in the popup's content view.
            return popup == null ? null : findList(popup.getContentView());
        });
        // List positions follow the LanguageCode ordinals, so other.ordinal() picks the other
        // language.
        languages.performItemClick(null, other.ordinal(), 0);
        // Only the one post stored in the other language remains.
        waitFor(() -> posts(all) == 1 && firstPost(all).getFirstText().equals("in another language"));
        assertEquals(other, Fm_HomePostList.languageCode);

        // A board loaded before the change starts again from its first page.
        waitFor(() -> {
            main.findViewById(R.id.llHotSort).performClick();
            return list.getFilter() == POST_FILTER.SCORE;
        });
        // Hot, loaded before the switch, reloads from its first page and now shows only that post
        // too.
        waitFor(() -> posts(hot) == 1 && firstPost(hot).getFirstText().equals("in another language"));
    }

    @Test
    public void streamingPostOpenedFromItsListCountsTheMission() throws Exception {
        support.login("viewer");
        MessageDTO dto = new MessageDTO();
        dto.artistID = 366928;
        dto.addContent(new ContentMentionedText("live now"));
        // The streaming post is inserted straight through the message URL with the artist ID the
        // other seeded rows use.
        DownloadHtml.post(support.app, InitUrlHelper.insertMessage(dto, Fm_HomePostList.languageCode, 1), true);
        EachStarActivity main = support.start();
        main.fm_EachStarMain.setCurrTabType(TabType.TIMELINE);
        final Fm_HomePostList list = (Fm_HomePostList) main.getFragment(Fm_HomePostList.class);
        waitFor(() -> {
            // Retried until the filter reports STREAMING.
            main.findViewById(R.id.llStreamingSort).performClick();
            return list.getFilter() == POST_FILTER.STREAMING;
        });
        final Fm_EachStarBoard streaming = list.getTimeLineFm(POST_FILTER.STREAMING);
        // Tapping the post's top area opens it, which must record a streaming view in the store.
        waitFor(() -> (View) streaming.lvMessage.findViewById(R.id.llMessageTop)).performClick();
        waitFor(() -> !support.server.store.table("streamingViews").isEmpty());

        ViewPager points = (ViewPager) Robolectric.buildActivity(MainPopupActivity.class).setup().get().findViewById(R.id.vpMain);
        points.setCurrentItem(1);
        // The mission list is read from the view of the pager adapter's second fragment.
        final RecyclerView missions = (RecyclerView) ((FragmentPagerAdapter) points.getAdapter()).getItem(1).getView().findViewById(R.id.recycler_view);
        waitFor(() -> {
            // The mission row sits further down, so the list is scrolled before each check; its
            // text must show one of one done.
            missions.scrollToPosition(6);
            return ScreenSteps.shows(missions, "Watch a streaming post (1/1)");
        });
    }

    @Test
    public void backClosesTheNavigationGridFirst() throws Exception {
        EachStarActivity main = support.openMain(new Intent());
        GridView grid = MainScreenSupport.openGrid(main);
        // Back is sent to onKeyDown directly; it must hide the grid and leave the activity
        // running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(grid.isShown());
        assertFalse(main.isFinishing());
    }

    private static ListView findList(View v) {
        // Depth-first search for the first ListView under v; a child that holds one is searched
        // twice, once to test and once to return it.
        if (v instanceof ListView)
            return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (findList(((ViewGroup) v).getChildAt(i)) != null)
                return findList(((ViewGroup) v).getChildAt(i));
        return null;
    }

    private static MessageDTO firstPost(Fm_EachStarBoard board) {
        for (IViewType item : board.lvMessageAdapter.arrBody)
            if (item instanceof MessageDTO)
                return (MessageDTO) item;
        return null;
    }

    private Intent started(int extraRun, String key, Object value) {
        // Opens the main screen with extraRun and at most one more extra, put as Long or String by
        // the value's type, and returns the first activity it starts. A null key adds nothing.
        Intent intent = new Intent().putExtra("extraRun", extraRun);
        if (value instanceof Long)
            intent.putExtra(key, (Long) value);
        else if (key != null)
            intent.putExtra(key, (String) value);
        return shadowOf(support.openMain(intent)).getNextStartedActivity();
    }

    @Test
    public void extrasOpenWhatSplashPushesAndTheLockScreenAskFor() throws Exception {
        support.login("writer");
        // extraRun 5 with shared text opens the write screen with that text.
        Intent share = started(5, Intent.EXTRA_TEXT, "http://link.example/a");
        assertEquals(AddMessageActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("http://link.example/a", share.getStringExtra(Intent.EXTRA_TEXT));
        // extraRun is not copied into the write screen's intent.
        assertEquals(-1, share.getIntExtra("extraRun", -1));

        // extraRun 13 with pageID 77 opens the schedule with pageID=77 in its URL.
        Intent schedule = started(13, "pageID", 77L);
        assertEquals(ScheduleActivity.class.getName(), schedule.getComponent().getClassName());
        assertTrue(schedule.getStringExtra("url").contains("pageID=77"));

        // extraRun 8 needs no extra and opens settings.
        assertEquals(SettingActivity.class.getName(), started(8, null, null).getComponent().getClassName());
    }

    @Test
    public void starTimeHeaderCountsDownToTheStarTime() throws Exception {
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 5);
        // The star time is five minutes ahead, written as the hour modulo 12 and a two-digit
        // minute, so 14:07 becomes "2:07".
        String starTime = (soon.get(Calendar.HOUR_OF_DAY) % 12) + ":" + String.format("%02d", soon.get(Calendar.MINUTE));
        support.server.store.load("{\"artists\":[{\"artistID\":366928,\"artistPersonalID\":366928,\"tagPresetID\":7,"
                + "\"name\":\"group\",\"starTimeText\":\"" + starTime + "\"}]}");
        support.login("writer");
        support.post("hello");

        EachStarActivity main = openTab(TabType.TIMELINE);
        // The header comes from the seeded artist, so the artist list must have loaded first.
        waitFor(() -> main.isLoadedArtistList);
        main.findViewById(R.id.llAllSort).performClick();
        final Fm_EachStarBoard all = ((Fm_HomePostList) main.getFragment(Fm_HomePostList.class)).getTimeLineFm(POST_FILTER.ALL);
        // The second element of the first header pair must be the StarTimeDTO.
        StarTimeDTO header = waitFor(() -> all.lvMessageAdapter == null || all.lvMessageAdapter.arrHeader.isEmpty() ? null
                : (StarTimeDTO) all.lvMessageAdapter.arrHeader.get(0).second);
        assertEquals(starTime, header.starTimeText);
        TextView text = waitFor(() -> {
            TextView tv = (TextView) all.lvMessage.findViewById(R.id.tvStarTimeText);
            return tv != null && tv.getText().toString().contains(starTime) ? tv : null;
        });
        // With the star time minutes away, the header counts down in minutes.
        assertTrue(text.getText().toString().contains("min"));

        all.lvMessage.findViewById(R.id.butStarTimePrepareRoot).performClick();
        // The prepare button must open a fragment tagged starTime.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("starTime") != null);
    }

    @Test
    public void webTabsLoadTheirPagesAndBridgesAct() throws Exception {
        // The fandom's bo_id and url feed the board tab's bo_table parameter and its idol header.
        support.server.store.load("{\"fandoms\":[{\"artistID\":366928,\"bo_id\":\"fan\",\"url\":\"got7\"}]}");
        support.login("writer");
        support.post("share me");
        // The session ID the web views must send.
        String session = com.daltator.activity.login.MainUserCtrl.getInstance().getSessionID();
        EachStarActivity main = support.start();

        Fm_WebHome home = (Fm_WebHome) main.getFragment(Fm_WebHome.class);
        ShadowWebView homeWeb = shadowOf((WebView) home.getView().findViewById(R.id.webView));
        // The home web view loads its own URL with the session ID as a header.
        assertEquals(home.getUrl(), homeWeb.getLastLoadedUrl());
        assertEquals(session, homeWeb.getLastAdditionalHttpHeaders().get("sessionID"));
        ((Fm_WebHome.WebViewBridge) homeWeb.getJavascriptInterface("android")).goToSchedule("2024-03-07");
        // The bridge's date argument must reach the schedule URL in short year-month-day form.
        Intent schedule = waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(ScheduleActivity.class.getName(), schedule.getComponent().getClassName());
        assertTrue(schedule.getStringExtra("url").contains("240307"));
        ((Fm_WebHome.WebViewBridge) homeWeb.getJavascriptInterface("android")).viewImage("http://img.example/1.gif");
        // viewImage opens the zoom screen.
        Intent zoom = waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(ImageZoomViewActivity.class.getName(), zoom.getComponent().getClassName());

        main.fm_EachStarMain.setCurrTabType(TabType.BOARD);
        final Fm_WebBoard board = (Fm_WebBoard) main.getFragment(Fm_WebBoard.class);
        // The board tab's view exists only after the tab is selected, so its WebView is awaited.
        WebView boardView = waitFor(() -> board.getView() == null ? null : (WebView) board.getView().findViewById(R.id.webView));
        ShadowWebView boardWeb = shadowOf(boardView);
        assertEquals(board.getDefaultUrl(), boardWeb.getLastLoadedUrl());
        assertTrue(boardWeb.getLastLoadedUrl().contains("&bo_table=fan&"));
        assertEquals("got7", boardWeb.getLastAdditionalHttpHeaders().get("idol"));
        // The board also sends the session as a JSESSIONID cookie and the language's value as
        // countryCode.
        assertEquals("JSESSIONID=" + session, boardWeb.getLastAdditionalHttpHeaders().get("Cookie"));
        assertEquals(String.valueOf(LocaleUtil.getLanguageCode().value), boardWeb.getLastAdditionalHttpHeaders().get("countryCode"));
        // A write link inside the board is not loaded in place; it opens BoardWebViewActivity
        // instead.
        boardWeb.getWebViewClient().shouldOverrideUrlLoading(boardView, "http://v4.starboard.example/bbs/write.php?bo_table=free");
        Intent write = shadowOf(main).getNextStartedActivity();
        assertEquals(BoardWebViewActivity.class.getName(), write.getComponent().getClassName());
        // The write screen must load that URL with the session header and a CommonWebViewBridge.
        BoardWebViewActivity writePage = Robolectric.buildActivity(BoardWebViewActivity.class, write).setup().get();
        ShadowWebView writeWeb = shadowOf((WebView) writePage.findViewById(R.id.webView));
        assertEquals("http://v4.starboard.example/bbs/write.php?bo_table=free", writeWeb.getLastLoadedUrl());
        assertEquals(session, writeWeb.getLastAdditionalHttpHeaders().get("sessionID"));
        assertTrue(writeWeb.getJavascriptInterface("android") instanceof CommonWebViewBridge);
        // Moves the board off its default page so that goToLanding has a change to undo.
        boardView.loadUrl("http://v4.starboard.example/bbs/board.php?page=2");
        Object bridge = boardWeb.getJavascriptInterface("android");
        // The bridge's class is not named here, so goToLanding is called by reflection.
        bridge.getClass().getMethod("goToLanding").invoke(bridge);
        waitFor(() -> board.getDefaultUrl().equals(boardWeb.getLastLoadedUrl()));

        main.fm_EachStarMain.setCurrTabType(TabType.FANZIL);
        final Fm_Fanzil fanzil = (Fm_Fanzil) main.getFragment(Fm_Fanzil.class);
        // The fanart entry of the fanzil tab is itself a Fm_WebBoard.
        final Fm_WebBoard fanart = waitFor(() -> fanzil.getView() == null ? null : (Fm_WebBoard) fanzil.getDataLineFm(Fm_Fanzil.DATA_FILTER.FANART));
        fanzil.getView().findViewById(R.id.rbFanart).performClick();
        WebView fanartView = waitFor(() -> fanart.getView() == null ? null : (WebView) fanart.getView().findViewById(R.id.webView));
        assertTrue(shadowOf(fanartView).getLastLoadedUrl().endsWith("fanart.php?bo_table=fan"));
        // Its write links open the write screen, titled with the fanart tab's string.
        shadowOf(fanartView).getWebViewClient().shouldOverrideUrlLoading(fanartView, "http://board-site.example/bbs/write.php?bo_table=fan");
        Intent fanartWrite = shadowOf(main).getNextStartedActivity();
        assertEquals(BoardWebViewActivity.class.getName(), fanartWrite.getComponent().getClassName());
        assertEquals(main.getString(R.string.tab_fanart), fanartWrite.getStringExtra("title"));

        main.fm_EachStarMain.setCurrTabType(TabType.TIMELINE);
        Fm_EachStarBoard hot = ((Fm_HomePostList) main.getFragment(Fm_HomePostList.class)).getTimeLineFm(POST_FILTER.SCORE);
        // Shares the first Hot post and picks the list dialog's other-app entry.
        waitFor(() -> (View) hot.lvMessage.findViewById(R.id.butShare)).performClick();
        DialogSteps.choose(main, R.string.otherApp);
        // The started intent wraps the actual share intent in EXTRA_INTENT.
        Intent shared = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the post's detail path under the fandom's url.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("/got7/post/detail/" + firstPost(hot).messageID));
    }
}
