/*
 * Robolectric tests for the lock-screen feature, each run against a fresh server replacement that
 * setUp starts through MainScreenSupport and tearDown stops. setUp also loads one English star
 * comment into that server, and the factory test expects its text, with the name filled in, on
 * both the notification and the lock screen. Tests drive screens by clicking views, then read the
 * next started activity or service from the shadows and build it themselves from the captured
 * intent. idle() runs only what the main looper already has queued, while waitFor polls, advancing
 * the clock, for work that finishes on the app's other threads.
 */
package io.bluemoon.activity.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static io.bluemoon.activity.eachStar.MainScreenSupport.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.activity.eachStar.EachStarActivity;
import io.bluemoon.activity.eachStar.MainScreenSupport;
import io.bluemoon.activity.eachStar.TabType;
import io.bluemoon.activity.lockscreen.factory.AdapSelectBase;
import io.bluemoon.activity.lockscreen.factory.LockScreenFactoryActivity;
import io.bluemoon.activity.lockscreen.factory.LockScreenHelper;
import io.bluemoon.activity.lockscreen.factory.LockThemeActivity;
import io.bluemoon.activity.lockscreen.factory.LockThemeCreateActivity;
import io.bluemoon.activity.lockscreen.factory.LockThemeHelper;
import io.bluemoon.activity.lockscreen.factory.LockThemeMessageActivity;
import io.bluemoon.activity.startime.StarTimeAlarmHelper;
import io.bluemoon.activity.write.pictureselect.PictureSelectActivity;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.LockScreenImgDTO;
import io.bluemoon.db.dto.LockThemeDTO;
import io.bluemoon.externalsource.FileCache;
import io.bluemoon.fileuploader.FileCroper;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.values.POST_FILTER;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import io.bluemoon.utils.LanguageCode;
import io.bluemoon.utils.LocaleUtil;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** The main screen's card into the factory; a theme made with a picked background; the lock screen turned on, its service, and screen-off. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    /**
     * Made anew for every test, so each test gets its own server on a free port and a cleared ad
     * list.
     */
    private MainScreenSupport support;
    private Application app;

    @Before
    public void setUp() throws Exception {
        support = new MainScreenSupport();
        app = (Application) support.app;
        // Set as MainScreenSupport.openMain sets it before building a screen directly, since most
        // of these tests build activities without going through the splash.
        SplashBaseActivity.isAppFromSplash = true;
        LocaleUtil.setLanguageCode(LanguageCode.en); // the star comment below is in English; another test may have left another
        // The comment's %s is filled with a name, which turns it into "Good to see you, Buddy" in
        // the factory test below.
        support.server.store.load("{\"starComments\":[{\"artistID\":366928,\"starCommentID\":1,\"start\":0,\"end\":24,\"dayOfWeek\":127,"
                + "\"target\":15,\"comment\":\"Good to see you, %s\",\"languageCode\":\"en\"}]}");
    }

    @After
    public void tearDown() {
        // Also clears the server URL property, so a later test's support points the app at its own
        // new server.
        support.stop();
    }

    @Test
    public void themeIsMadeWithAPickedBackground() throws Exception {
        Activity themes = Robolectric.buildActivity(LockThemeActivity.class).setup().get();
        themes.findViewById(R.id.butCreate).performClick();
        // Robolectric only records started activities, so each next screen is built here from the
        // intent the click produced.
        Intent createIntent = shadowOf(themes).getNextStartedActivity();
        assertEquals(LockThemeCreateActivity.class.getName(), createIntent.getComponent().getClassName());
        LockThemeCreateActivity create = Robolectric.buildActivity(LockThemeCreateActivity.class, createIntent).setup().get();

        create.findViewById(R.id.butPickBG).performClick();
        // The background button starts the picture selector for a result, answered below with the
        // "selectedUries" list the editor reads.
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(PictureSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(png(new File(app.getFilesDir(), "picked.png"))));
        // The editor answers the pick by starting a crop screen for a result, captured on the next
        // line.
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedUries", picked));
        // the crop screen answers with the cropped file
        ShadowActivity.IntentForResult crop = shadowOf(create).getNextStartedActivityForResult();
        // Writes a real image where the crop is expected to leave its output, so the editor finds
        // a file when the crop result arrives.
        png(new File(FileCroper.mImageCaptureUri.getPath()));
        shadowOf(create).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The cropped image is handled while a progress dialog shows; waiting until it closes
        // ensures the background is in place before naming and saving.
        waitFor(() -> !DialogUtil.getInstance().isProgressDlgShown);

        name(create, R.id.butStarName, "Jay");
        name(create, R.id.butMyName, "Sunny");

        create.findViewById(R.id.butSave).performClick();
        // Saving finishes the editor; the test never typed a title, so the saved theme has the
        // title "My theme".
        assertTrue(create.isFinishing());
        LockThemeDTO theme = LockThemeHelper.getInstance().getCurrLockTheme(app, true);
        assertEquals("My theme", theme.title);
        assertEquals(1, theme.bgImages.size());
        assertTrue(theme.bgImages.get(0).isSelect);
        // The selected background is also written out as the lock screen's BG image file.
        assertTrue(LockScreenHelper.getImgFile(app, LockScreenImgDTO.LsImgType.BG).exists());
        assertEquals("Sunny", LockScreenHelper.getMyName(app));
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        idle();
        // The star name typed in the editor is what a newly built lock screen shows.
        assertEquals("Jay", ((TextView) lock.findViewById(R.id.tvStarName)).getText().toString());
    }

    /** Types a name into the editor's name dialog opened by that button, and completes it. */
    private static void name(LockThemeCreateActivity create, int button, String name) {
        create.findViewById(button).performClick();
        idle();
        // The first idle lets the dialog fragment be committed, so it can be found by its
        // "inputName" tag; the second applies the completed name.
        View dialog = create.getSupportFragmentManager().findFragmentByTag("inputName").getView();
        ((EditText) dialog.findViewById(R.id.etInputName)).setText(name);
        dialog.findViewById(R.id.butComplete).performClick();
        idle();
    }

    @Test
    public void factoryTurnsTheLockScreenOnAndScreenOffShowsIt() throws Exception {
        LockThemeDTO theme = new LockThemeDTO();
        theme.title = "Night";
        // The theme is stored and made current directly, skipping the editor, so the factory opens
        // with a theme in place.
        theme.lockID = DBHandler.getInstance().insertLockTheme(theme, true);
        LockThemeHelper.getInstance().setCurrLockTheme(theme);

        LockScreenFactoryActivity factory = Robolectric.buildActivity(LockScreenFactoryActivity.class).setup().get();
        idle();
        assertEquals("Night", ((TextView) factory.findViewById(R.id.tvNowTheme)).getText().toString());
        factory.findViewById(R.id.flLockSwitch).performClick();
        // Turning the lock screen on finishes off the main thread, so the test polls until it
        // reports active.
        waitFor(() -> LockScreenHelper.isActive(app));
        // With only setUp's single star comment on the server, the last index the lock screen used
        // is expected to be 1.
        assertEquals(1, LockScreenHelper.getLastStarCommentIndex());

        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(ScreenService.class.getName(), serviceIntent.getComponent().getClassName());
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1, the point where the
        // service goes into the foreground.
        ScreenService service = Robolectric.buildService(ScreenService.class, serviceIntent).create().startCommand(0, 1).get();
        assertEquals(5, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Inflating the notification's RemoteViews gives a real view whose texts and image can be
        // read.
        View shown = notification.contentView.apply(app, null);
        assertEquals("Star", ((TextView) shown.findViewById(R.id.tvStarName)).getText().toString());
        // setUp's "Good to see you, %s" with %s filled by "Buddy"; this test sets no name itself.
        assertEquals("Good to see you, Buddy", ((TextView) shown.findViewById(R.id.tvMessage)).getText().toString());
        assertNotNull(((ImageView) shown.findViewById(R.id.ivHead)).getDrawable());

        // Delivered on idle; the expected response is starting the lock screen, read from the next
        // started activity.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Intent lockIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lockIntent.getComponent().getClassName());
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, lockIntent).setup().get();
        idle();
        assertEquals("Good to see you, Buddy", ((TextView) lock.findViewById(R.id.tvMessage)).getText().toString());
        // Tapping the pivot must close the lock screen.
        lock.findViewById(R.id.ivLsPivot).performClick();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void newPostsCardOpensTheFactoryWhichWithoutAThemeAsksAndNoClosesIt() throws Exception {
        StarTimeAlarmHelper.setRecieveRecommend(app, false);
        support.login("fan");
        support.post("hello");
        EachStarActivity main = support.start();
        main.fm_EachStarMain.setCurrTabType(TabType.TIMELINE);
        // Each poll taps the all-posts sort again so the timeline reloads, and stops once a row
        // with a yes button (the card asking about the lock screen) is shown.
        RecyclerView newPosts = waitFor(() -> {
            main.findViewById(R.id.llAllSort).performClick();
            RecyclerView list = main.fm_EachStarMain.getTimeLineFm(POST_FILTER.ALL).lvMessage;
            return list != null && list.findViewById(R.id.butYes) != null ? list : null;
        });
        // Yes starts the factory; no on the same card must leave recommendations off.
        newPosts.findViewById(R.id.butYes).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LockScreenFactoryActivity.class.getName(), started.getComponent().getClassName());
        newPosts.findViewById(R.id.butNo).performClick();
        assertFalse(LockScreenHelper.isRecieveRecommend(app));

        LockScreenFactoryActivity factory = Robolectric.buildActivity(LockScreenFactoryActivity.class, started).setup().get();
        idle();
        // Without a current theme the factory opens a dialog tagged "default_dlg"; answering no
        // finishes the factory.
        android.support.v4.app.DialogFragment ask = (android.support.v4.app.DialogFragment)
                factory.getSupportFragmentManager().findFragmentByTag("default_dlg");
        ask.getView().findViewById(R.id.butNo).performClick();
        idle();
        assertTrue(factory.isFinishing());
    }

    @Test
    public void ownMessagesAreKeptWithTheirTimes() {
        LockThemeMessageActivity messages = Robolectric.buildActivity(LockThemeMessageActivity.class).setup().get();
        ((EditText) messages.findViewById(R.id.etMessage)).setText("Morning, %s");
        ((EditText) messages.findViewById(R.id.etStartTime)).setText("7:30");
        ((EditText) messages.findViewById(R.id.etEndTime)).setText("09:00");
        // The start time "7:30" lacks a leading zero, so nothing is added and the list stays
        // empty; with "07:30" one entry is kept.
        messages.findViewById(R.id.butAdd).performClick();
        ListView list = (ListView) messages.findViewById(R.id.lvMessage);
        assertEquals(0, list.getAdapter().getCount());

        ((EditText) messages.findViewById(R.id.etStartTime)).setText("07:30");
        messages.findViewById(R.id.butAdd).performClick();
        // Each row reads start, " ~ ", end, two spaces, then the message.
        assertEquals("07:30 ~ 09:00  Morning, %s", list.getAdapter().getItem(0));
        // the lock screen's pick by day and time
        assertEquals(1, DBHandler.getInstance().getLockMessagesOption(3, "08:15").size());
        assertEquals(null, DBHandler.getInstance().getLockMessagesOption(3, "09:30"));
    }

    @Test
    public void deletedImagesTakeTheirMarksAlong() {
        AdapSelectBase adapter = new AdapSelectBase(app, FileCache.CacheFolder.LockScreenBG);
        ArrayList<LockScreenImgDTO> images = new ArrayList<>();
        for (int i = 0; i < 3; i++) images.add(new LockScreenImgDTO());
        // The flags pair with the images by position: true, false, true.
        adapter.addAll(images, new ArrayList<>(Arrays.asList(true, false, true)));
        // Removing the first image drops its flag too, so the rest shift down: flag 0 becomes
        // false (was 1) and flag 1 true (was 2).
        adapter.removeAll(new ArrayList<>(images.subList(0, 1)));
        assertFalse(adapter.getFlag(0));
        assertTrue(adapter.getFlag(1));
    }

    private static File png(File file) throws Exception {
        // A small opaque 40 by 60 image; PNG is lossless, so the quality argument of 100 has no
        // effect.
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        // Creates missing folders, since the crop path's directory may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void idle() {
        // Runs only tasks already due, without moving the clock forward as waitFor does.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
