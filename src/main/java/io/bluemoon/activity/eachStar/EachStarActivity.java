/*
 * Runs the fandom's main screen: Fm_EachStarMain fills flMain, and a navigation grid opens and
 * closes from the toolbar's home button. Start arguments go through setThrowArgument (isTop, the
 * start tab) and then runExtras, both in onCreate and in onNewIntent, so a fresh start and a
 * CLEAR_TOP/SINGLE_TOP restart of a running instance take the same path. The artist list loaded in
 * onCreate fills arrStarTime, which the star time methods read. A static weak reference to the
 * running instance lets refreshAlarmView redraw the news count from anywhere. Message change
 * callbacks are passed to every board of the home post list.
 */
package io.bluemoon.activity.eachStar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activities.AlbumListActivity;
import io.bluemoon.activities.FandomListActivity;
import io.bluemoon.activities.NoteActivity;
import io.bluemoon.activity.artistlist.ArtistListActivity;
import io.bluemoon.activity.communicate.CommunicateActivity;
import io.bluemoon.activity.news.NewsActivity;
import io.bluemoon.activity.point.MainPopupActivity;
import io.bluemoon.activity.schedule.ScheduleActivity;
import io.bluemoon.activity.setting.SettingActivity;
import io.bluemoon.activity.talk.Fm_TalkBoard;
import io.bluemoon.activity.talk.Fm_TalkDetail;
import io.bluemoon.activity.timelinebase.TimeLineBaseActivity;
import io.bluemoon.activity.userpage.UserPageActivity;
import io.bluemoon.activity.write.AddMessageActivity;
import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.common.network.ResultDataModel;
import io.bluemoon.common.network.RetrofitUtil;
import io.bluemoon.common.network.SimpleCallback;
import io.bluemoon.common.network.api.FandomService;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.ArtistDTO;
import io.bluemoon.db.dto.FandomInfoBaseDTO;
import io.bluemoon.db.dto.MessageBaseDTO;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.PushedAlarmDTO;
import io.bluemoon.db.dto.ScheduleDTO;
import io.bluemoon.db.dto.StarTimeDTO;
import io.bluemoon.db.dto.TalkDTO;
import io.bluemoon.helper.ArtistHelper;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.values.POST_FILTER;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The main screen: Fm_EachStarMain with its five tabs in flMain, and above it the post detail,
 * like list and full image. Splash, deep links, pushes and the lock screen start it with an
 * extraRun telling what to open first.
 */
public class EachStarActivity extends TimeLineBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /** A star time shows in the timeline from this long before it until two minutes after. */
    private static final long STAR_TIME_LEAD_MS = 10 * 60 * 1000L, STAR_TIME_AFTER_MS = 120 * 1000L;

    /** The navigation grid's rows (behind the toolbar's list icon): the screens and their names. */
    private static final Class<?>[] NAV_SCREENS = {Fm_TalkBoard.class, CommunicateActivity.class, AlbumListActivity.class, FandomListActivity.class, Fm_HomeData.class};
    /**
     * Matches NAV_SCREENS by index: a grid position picks both the name and the screen, so the two
     * arrays must keep the same length and order.
     */
    private static final int[] NAV_NAMES = {R.string.talk, R.string.communicate, R.string.album_list, R.string.moreFandom, R.string.homeData};

    /**
     * True only between onResume and onPause of an instance, for code outside to read.
     */
    public static boolean isLive = false;
    /**
     * Weak, so the static field does not keep a destroyed screen alive; it starts empty, so
     * refreshAlarmView does nothing before the first onCreate.
     */
    private static WeakReference<EachStarActivity> current = new WeakReference<>(null);

    public Fm_EachStarMain fm_EachStarMain;
    public FloatingActionButton vPost;
    public TabType startTab;
    /**
     * Becomes true once arrStarTime is filled; before that the star time methods see an empty
     * list.
     */
    public boolean isLoadedArtistList = false;
    private GridView gvNav;
    private ArrayList<StarTimeDTO> arrStarTime = new ArrayList<>();

    public EachStarActivity() {
        super(R.layout.activity_each_star, R.id.flMain);
    }

    public static void startActivity(Activity activity, FandomInfoBaseDTO fandom, Bundle extras) {
        // The caller's extras are copied first and the fandom put after, so the fandom wins over
        // an extra of the same key.
        activity.startActivity(makeIntent(activity, fandom, extras));
    }

    public static void startActivityWithTOP(Activity activity, FandomInfoBaseDTO fandom, Bundle extras) {
        Intent intent = makeIntent(activity, fandom, extras);
        intent.putExtra("isTop", true);
        // CLEAR_TOP with SINGLE_TOP reuses a running instance, removing the screens above it, and
        // its extras then arrive through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    public static void startActivityWithShowSchedule(Activity activity, FandomInfoBaseDTO fandom, int pageIndex, boolean isTop, boolean isClearTop) {
        Intent intent = getStartActivityWithShowScheduleIntent(activity, pageIndex, isTop, isClearTop);
        intent.putExtra(FandomInfoBaseDTO.CLASS_NAME, fandom);
        activity.startActivity(intent);
    }

    public static Intent getStartActivityWithShowScheduleIntent(Context context, ScheduleDTO dto, boolean isTop, boolean isClearTop) {
        // The schedule's pageIndex becomes the page id that runExtras gives to ScheduleActivity.
        return getStartActivityWithShowScheduleIntent(context, dto.pageIndex, isTop, isClearTop);
    }

    private static Intent getStartActivityWithShowScheduleIntent(Context context, long pageID, boolean isTop, boolean isClearTop) {
        Intent intent = new Intent(context, EachStarActivity.class);
        // extraRun 4 together with StartSchedule makes runExtras open
        // ScheduleActivity.viewScheduleDetail with this pageID.
        intent.putExtra("extraRun", 4);
        intent.putExtra("StartSchedule", true);
        intent.putExtra("pageID", pageID);
        intent.putExtra("isTop", isTop);
        if (isClearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    /**
     * Both the fandom and the extras are optional; a null one is simply left out.
     */
    private static Intent makeIntent(Activity activity, FandomInfoBaseDTO fandom, Bundle extras) {
        Intent intent = new Intent(activity, EachStarActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (fandom != null) {
            intent.putExtra(FandomInfoBaseDTO.CLASS_NAME, fandom);
        }
        return intent;
    }

    /**
     * Redraws the unread count on the news menu of the main screen, if one is open.
     */
    public static void refreshAlarmView(Context context) {
        // Null when no instance was created yet or the last one was collected, and then nothing is
        // redrawn.
        final EachStarActivity activity = current.get();
        if (activity != null) {
            // Posted to the UI thread, so callers may call from any thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Invalidating the menu makes the framework call onPrepareOptionsMenu again,
                    // which rewrites the news title with the unread count.
                    activity.supportInvalidateOptionsMenu();
                }
            });
        }
    }

    @Override
    public void setThrowArgument(Bundle args) {
        super.setThrowArgument(args);
        // Read before FandomBaseActivity.onCreate checks isTop.
        isTop = args.getBoolean("isTop", isTop);
        // Checked with containsKey because getInt would give 0 for a missing key and pick the
        // first tab; StartBoard, checked after, overrides the ordinal.
        if (args.containsKey("startTabTypeOrdinal")) {
            startTab = TabType.fromPos(this, args.getInt("startTabTypeOrdinal"));
        }
        if (args.getBoolean("StartBoard")) {
            startTab = TabType.BOARD;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate may already have finished the activity; nothing else is set up then.
        if (isFinishing()) {
            return;
        }
        // Published only after the finishing check, so refreshAlarmView never reaches an instance
        // that is closing.
        current = new WeakReference<>(this);

        vPost = (FloatingActionButton) findViewById(R.id.vPost);
        vPost.setOnClickListener(this);

        ArrayList<NavGridRow> navRows = new ArrayList<>();
        // Rows follow NAV_NAMES order, so a clicked position also indexes NAV_SCREENS.
        for (int name : NAV_NAMES) {
            navRows.add(new NavGridRow(R.drawable.stamp_attend, R.drawable.stamp_attend, getString(name), false, null));
        }
        gvNav = (GridView) findViewById(R.id.gvNav);
        gvNav.setAdapter(new GridviewAdapter(this, navRows, -1));
        gvNav.setOnItemClickListener(this);

        // Placed before runExtras, which may put another fragment over it or open a screen on top.
        fm_EachStarMain = replaceMainFragment(Fm_EachStarMain.class, false);

        ArtistHelper.getArtistList(this, getArtistID(), new ArtistHelper.OnArtistListLoadedListener() {
            @Override
            public void OnLoaded(ArrayList<ArtistDTO> arrArtistList) {
                // Cleared first, so a repeated load replaces the star times instead of adding them
                // twice.
                arrStarTime.clear();
                for (ArtistDTO dto : arrArtistList) {
                    arrStarTime.add(StarTimeDTO.fromArtistDTO(dto));
                }
                isLoadedArtistList = true;
            }
        });
        // The fandom's address and board name, for the board tab, fan art and share links.
        ArtistHelper.getInstance().requestArtistUrl();
        ArtistHelper.getInstance().requestArtistBoardName();

        if (getIntent().getExtras() != null) {
            runExtras(getIntent().getExtras());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras, not the ones of the first
        // start.
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Reads the new arguments again so isTop and startTab follow this intent; the tab is
            // switched only once the main pager exists.
            setThrowArgument(extras);
            if (startTab != null && fm_EachStarMain.vpMain != null) {
                fm_EachStarMain.setCurrTabType(startTab);
            }
            runExtras(extras);
        }
    }

    /**
     * Opens what the extras ask for: extraRun 1 or a comment push a post, 4 a deep link, 5 a new
     * post with shared content, 8 the settings, 13 a schedule push.
     */
    private void runExtras(Bundle extras) {
        // Not handed on to the screens opened from here.
        extras.remove("extraRun");
        // The checks below use the extraRun field, so removing the key from the bundle does not
        // change them.
        MessageDTO parentMessage = extras.getParcelable("parentMessage");
        if (parentMessage != null && (extraRun == 1 || extraRun == 4 || extras.getBoolean("seeReceiveMessage"))) {
            showCommentView(parentMessage, extras.getBoolean("refreshHeader"));
        }

        // Deep link targets are checked in order (schedule, image list, talk), and only the first
        // set flag is opened.
        if (extraRun == 4) {
            if (extras.getBoolean("StartSchedule")) {
                ScheduleActivity.viewScheduleDetail(this, extras.getLong("pageID"));
            } else if (extras.getBoolean("StartImage")) {
                CommonUtil.startActivity(this, ArtistListActivity.class, extras);
            } else if (extras.getBoolean("StartTalk")) {
                TalkDTO talkDTO = new TalkDTO();
                talkDTO.talkID = extras.getLong("talkID");
                Bundle args = new Bundle();
                args.putParcelable(TalkDTO.NAME, talkDTO);
                replaceMainFragment(Fm_TalkDetail.class, args, true, true);
            }
        } else if (extraRun == 5) {
            AddMessageActivity.startActivityForResult(this, extras);
        } else if (extraRun == 8) {
            CommonUtil.startActivity(this, SettingActivity.class, null);
        } else if (extraRun == 13) {
            // The schedule push is marked read by its target id before its page opens.
            readPushedAlarm(extras.getLong("targetID"), PushedAlarmDTO.PushedAlarmCategory.Schedule);
            ScheduleActivity.viewScheduleDetail(this, extras.getLong("pageID"));
        }

        // StartNote does not depend on extraRun, so it can open on top of any of the above.
        if (extras.getBoolean("StartNote")) {
            CommonUtil.startActivity(this, NoteActivity.class, extras);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isLive = true;
    }

    @Override
    protected void onPause() {
        // Cleared before the base onPause runs.
        isLive = false;
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem news = menu.findItem(R.id.mNews);
        if (news != null) {
            int count = DBHandler.getInstance().getPushedAlarmUnReadCount();
            // With 3 unread the title is newsCount formatted with 3; with 0 it is the plain news
            // string.
            news.setTitle(count > 0 ? getString(R.string.newsCount, count) : getString(R.string.news));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mNews) {
            CommonUtil.startActivity(this, NewsActivity.class, null);
            return true;
        }
        // The home button toggles the grid only while the main fragment shows; on other fragments
        // it falls through to the base handling.
        if (item.getItemId() == android.R.id.home && getCurrMainStepFragment() == fm_EachStarMain) {
            gvNav.setVisibility(gvNav.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open grid first; then the main fragment may take the key; only then does
        // the base handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK && gvNav.getVisibility() == View.VISIBLE) {
            gvNav.setVisibility(View.GONE);
            return true;
        }
        if (getCurrMainStepFragment() == fm_EachStarMain && fm_EachStarMain.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The floating button writes a post on the timeline (a streaming post under that filter) and
     * opens the attendance stamp card on home.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vPost) {
            // The tab comes from the main pager's current page; on the timeline the write mode is
            // 1 under the STREAMING filter and 0 otherwise, and other tabs do nothing.
            TabType tab = TabType.fromPos(this, fm_EachStarMain.vpMain.getCurrentItem());
            if (tab == TabType.TIMELINE) {
                Fm_HomePostList fm = (Fm_HomePostList) getFragment(Fm_HomePostList.class);
                butWriteClicked(fm.getFilter() == POST_FILTER.STREAMING ? 1 : 0);
            } else if (tab == TabType.HOME) {
                CommonUtil.startActivity(this, MainPopupActivity.class, null);
            }
        }
    }

    /**
     * A row of the navigation grid opens its screen: a fragment in flMain, or an activity.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        gvNav.setVisibility(View.GONE);
        Class<?> screen = NAV_SCREENS[position];
        // Screens that are FragmentWithAllowBackPressed replace the main fragment with a back
        // entry; any other class starts as an activity.
        if (FragmentWithAllowBackPressed.class.isAssignableFrom(screen)) {
            replaceMainFragment((Class<FragmentWithAllowBackPressed>) screen, null, true, true);
        } else {
            CommonUtil.startActivity(this, screen, null);
        }
    }

    /**
     * The star times of the members whose next or last occurrence is near enough to show.
     */
    public ArrayList<StarTimeDTO> getValidStarTimeList() {
        ArrayList<StarTimeDTO> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (StarTimeDTO dto : arrStarTime) {
            // gap is now minus the occurrence, so a star time at 10:00 shows at 9:52 (gap -8
            // minutes, within the 10 minute lead) but not at 9:49 (-11 minutes) or at 10:02 (gap
            // 120000, not below the limit).
            long gap = now - dto.getTimeInMillis();
            if (gap >= -STAR_TIME_LEAD_MS && gap < STAR_TIME_AFTER_MS) {
                list.add(new StarTimeDTO(dto));
            }
        }
        return list;
    }

    /**
     * The group's own star time, the entry whose personal id is the artist id.
     */
    public String getGroupStarTimeText() {
        for (StarTimeDTO dto : arrStarTime) {
            // A matching personal and artist id marks the group's entry; without one the first
            // entry stands in, and an empty list, as before loading, gives "".
            if (dto.artistPersonalID == dto.artistID) {
                return dto.starTimeText;
            }
        }
        return arrStarTime.isEmpty() ? "" : arrStarTime.get(0).starTimeText;
    }

    /**
     * A post opened from the timeline's Streaming list counts for the streaming mission.
     */
    @Override
    public void showCommentView(MessageDTO messageDTO, boolean refreshHeader, boolean isAddBack) {
        // mpTimeLine maps each filter to its board; the post counts only when it is in the
        // Streaming board's rows, found through contains and so through MessageDTO equality.
        Fm_EachStarBoard streaming = ((Fm_HomePostList) getFragment(Fm_HomePostList.class)).mpTimeLine.get(POST_FILTER.STREAMING);
        if (streaming != null && streaming.lvMessageAdapter != null && streaming.lvMessageAdapter.arrBody.contains(messageDTO)) {
            // The answer is ignored, and the comment view opens below whether or not the request
            // succeeds.
            RetrofitUtil.create(FandomService.PointInterface.class).streamingComplete(messageDTO.messageID).enqueue(new SimpleCallback<ResultDataModel>() {
                @Override
                public void onSuccess(ResultDataModel body) {
                }
            });
        }
        super.showCommentView(messageDTO, refreshHeader, isAddBack);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends FragmentWithAllowBackPressed> Class<T> getFm_MessageDetailClass() {
        // Cast through Class<?> because Fm_MessageDetail's class cannot be cast straight to the
        // generic Class<T>.
        return (Class<T>) (Class<?>) Fm_MessageDetail.class;
    }

    @Override
    public boolean isMainUserConentClicked(long otherUserIndex) {
        // Always false, whatever user index is given.
        return false;
    }

    @Override
    public void OnMainUserImageViewClicked(MessageBaseDTO messageDTO) {
        // Tapping the own user's image opens the user page the same way as for any other user.
        OnOtherUserImageViewClicked(messageDTO);
    }

    @Override
    public void OnOtherUserImageViewClicked(MessageBaseDTO messageDTO) {
        UserPageActivity.startUserPage(this, messageDTO, false);
    }

    @Override
    protected void onMessageChanged() {
        // Message changes are passed to the main fragment, which holds the tabs.
        fm_EachStarMain.onMessageChanged();
    }

    /**
     * A post can stand in several boards, so every board hears of it.
     */
    @Override
    public void onDeletedMyMessage(MessageBaseDTO messageDTO) {
        for (Fm_EachStarBoard fm : ((Fm_HomePostList) getFragment(Fm_HomePostList.class)).mpTimeLine.values()) {
            fm.onDeletedMyMessage(messageDTO);
        }
    }

    @Override
    public void redrawSingleRow(MessageBaseDTO messageDTO) {
        // Like deletion, a redraw goes to every board, since the same post can appear in more than
        // one.
        for (Fm_EachStarBoard fm : ((Fm_HomePostList) getFragment(Fm_HomePostList.class)).mpTimeLine.values()) {
            fm.redrawSingleRow(messageDTO);
        }
    }

    @Override
    public void notifyAllDataSetChanged(MessageBaseDTO messageDTO) {
        // Every board gets the change, for the same reason as deletion and redraw.
        for (Fm_EachStarBoard fm : ((Fm_HomePostList) getFragment(Fm_HomePostList.class)).mpTimeLine.values()) {
            fm.notifyAllDataSetChanged(messageDTO);
        }
    }
}
