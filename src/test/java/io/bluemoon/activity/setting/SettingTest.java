/*
 * Covers SettingActivity's pages against support.server's store, the local DBHandler and the alarm
 * preferences. Each test starts from a new MainScreenSupport, logs in when it needs a user, and
 * opens the settings screen through open, which builds the activity and drains the main looper. It
 * then clicks through the pages, answering confirm and choice dialogs with DialogSteps. Server
 * round trips are asynchronous, so their results are awaited with MainScreenSupport.waitFor.
 * Local-only changes, such as the sound switch, are checked straight after the click.
 */
package io.bluemoon.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.activity.DialogSteps;
import io.bluemoon.activity.ScreenSteps;
import io.bluemoon.activity.eachStar.MainScreenSupport;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.ContentMentionedText;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.UserInfoDTO;
import io.bluemoon.helper.AlarmPreferencesHelper;
import io.bluemoon.utils.JSonMessageUtil;
import io.bluemoon.utils.LanguageCode;
import io.bluemoon.utils.LocaleUtil;

/** Settings: nickname, password, language, logout, blocked users, notices, FAQ and message alarms. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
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

    private SettingActivity open(Intent intent) throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // Drains queued main-looper work so that views set up after creation exist before the test
        // looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return setting;
    }

    private void changeNickname(SettingActivity setting, String name) throws Exception {
        ((EditText) setting.findViewById(R.id.etUserName)).setText(name);
        setting.findViewById(R.id.butUserNameChangeConfirm).performClick();
        // Each nickname change is confirmed through a yes dialog before it is sent.
        DialogSteps.yes(setting);
    }

    @Test
    public void nicknameTakenIsRefusedAndAFreeOneIsKept() throws Exception {
        // "taken" logs in first only so that the nickname exists in the store. The user being
        // edited is "me", as the final check against me.userIndex shows.
        support.login("taken");
        UserInfoDTO me = support.login("me");
        SettingActivity setting = open(null);

        changeNickname(setting, "taken");
        final TextView tvInvalidInfo = (TextView) setting.findViewById(R.id.tvInvalidInfo);
        // A name already in use is refused by showing R.string.duplicatedID in the invalid-info
        // text.
        MainScreenSupport.waitFor(() -> tvInvalidInfo.getText().toString().equals(setting.getString(R.string.duplicatedID)));

        changeNickname(setting, "newname");
        // A free name must reach both MainUserCtrl's copy and the store's row for me.userIndex.
        MainScreenSupport.waitFor(() -> "newname".equals(MainUserCtrl.getInstance().userInfo.name));
        assertEquals("newname", support.server.store.find("users", "userIndex", me.userIndex).get("name").getAsString());
    }

    @Test
    public void passwordChangeNeedsTheCurrentOneAndLogoutEndsTheSession() throws Exception {
        UserInfoDTO me = support.login("me");
        SettingActivity setting = open(null);
        setting.findViewById(R.id.butChangePW).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) setting.findViewById(R.id.etCurrPasswd)).setText("wrong");
        ((EditText) setting.findViewById(R.id.etNewPasswd)).setText("secret7");
        ((EditText) setting.findViewById(R.id.etNewPasswdConfirm)).setText("secret7");
        setting.findViewById(R.id.butChangePasswd).performClick();
        final TextView tvInvalidInfo = (TextView) setting.findViewById(R.id.tvInvalidInfo);
        // The wrong current password is refused and shown as R.string.wrongPasswd; the new and
        // confirm fields keep their text for the retry.
        MainScreenSupport.waitFor(() -> tvInvalidInfo.getText().toString().equals(setting.getString(R.string.wrongPasswd)));

        ((EditText) setting.findViewById(R.id.etCurrPasswd)).setText("pw");
        setting.findViewById(R.id.butChangePasswd).performClick();
        // Polls until the store's row for the user holds the new password.
        MainScreenSupport.waitFor(() -> "secret7".equals(support.server.store.find("users", "userIndex", me.userIndex).get("password").getAsString()));
        assertTrue(support.server.requests.contains("POST /v3/user/updatePassword.do"));

        // The logout button may not be on screen yet, so the test waits until it exists and is
        // shown.
        MainScreenSupport.waitFor(() -> setting.findViewById(R.id.butLogout) != null && setting.findViewById(R.id.butLogout).isShown());
        setting.findViewById(R.id.butLogout).performClick();
        // Once logged out, the page offers the log-in button instead.
        MainScreenSupport.waitFor(() -> !MainUserCtrl.getInstance().isLogon() && setting.findViewById(R.id.butLogin).isShown());
        assertTrue(support.server.requests.contains("GET /v3/user/logout.do"));
    }

    @Test
    public void languageChangeRestartsInTheNewLanguage() throws Exception {
        // a rotation with the list open closes it, as its choices can't be restored
        ActivityController<SettingActivity> rotated = Robolectric.buildActivity(SettingActivity.class).setup();
        rotated.get().findViewById(R.id.butChangeLanguage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity, as a rotation does.
        rotated.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(rotated.get().getSupportFragmentManager().findFragmentByTag("listView"));

        SettingActivity setting = open(null);
        // Picks ja unless the current language already is ja, in which case it picks en, so the
        // choice always differs from the current one.
        LanguageCode other = LocaleUtil.getLanguageCode() == LanguageCode.ja ? LanguageCode.en : LanguageCode.ja;
        setting.findViewById(R.id.butChangeLanguage).performClick();
        DialogSteps.choose(setting, other.getStrId());
        assertEquals(other, LocaleUtil.getLanguageCode());
        // The screen finishes and starts its successor with changedLanguage set to true.
        assertTrue(setting.isFinishing());
        assertTrue(shadowOf(setting).getNextStartedActivity().getBooleanExtra("changedLanguage", false));
    }

    @Test
    public void blockedUsersNoticesAndFaqAreListed() throws Exception {
        // The blocked user, 77 "troll", goes into the local database rather than the server.
        DBHandler.getInstance().insertDenyUser(77, "troll");
        MessageDTO body = new MessageDTO();
        body.addContent(new ContentMentionedText("Server check tonight"));
        JsonObject notice = new JsonObject();
        notice.addProperty("noticeCode", 1);
        notice.addProperty("type", 5);
        notice.addProperty("artistID", 366928);
        notice.addProperty("title", "Maintenance");
        // The notice content is the JSON of a message's contents, here a single mentioned-text
        // piece; the list shows it only after the row is clicked.
        notice.addProperty("content", JSonMessageUtil.toJson(body.getContents()));
        notice.addProperty("start", "20240101000000");
        notice.addProperty("end", "20990101000000");
        notice.addProperty("event_end", "20240101000000");
        support.server.store.add("notices", "noticeID", notice);
        SettingActivity setting = open(null);

        setting.findViewById(R.id.butControllDenyUser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ScreenSteps.shows(setting.findViewById(R.id.lvDenyUserList), "troll"));
        View row = ((ListView) setting.findViewById(R.id.lvDenyUserList)).getChildAt(0);
        row.findViewById(R.id.butDelete).performClick();
        DialogSteps.yes(setting);
        assertTrue(DBHandler.getInstance().getDenyUserList().isEmpty());
        // Deleting the only blocked user leaves the empty view showing.
        assertTrue(setting.findViewById(R.id.tvEmpty).isShown());

        // Back returns to the main settings page, where the notice button is.
        setting.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        setting.findViewById(R.id.butShowNotice).performClick();
        // waitFor polls the lambda and returns its first non-null result, here the list once it
        // holds exactly one notice.
        final ListView lvNotice = MainScreenSupport.waitFor(() -> {
            ListView lv = (ListView) setting.findViewById(R.id.lvNotice);
            return lv != null && lv.getChildCount() == 1 ? lv : null;
        });
        assertTrue(ScreenSteps.shows(lvNotice, "Maintenance"));
        // A collapsed row shows only the title.
        assertFalse(ScreenSteps.shows(lvNotice, "Server check tonight"));
        lvNotice.performItemClick(lvNotice.getChildAt(0), 0, 0);
        MainScreenSupport.waitFor(() -> ScreenSteps.shows(lvNotice, "Server check tonight"));

        setting.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        setting.findViewById(R.id.butFaq).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView elvFaq = (ExpandableListView) setting.findViewById(R.id.elvFaq);
        assertTrue(ScreenSteps.shows(elvFaq, setting.getString(R.string.faq_q01)));
        // The first question's answer shows only after its group is expanded.
        elvFaq.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ScreenSteps.shows(elvFaq, setting.getString(R.string.faq_a01)));
    }

    @Test
    public void alarmSettingsOpenOnceFromANoteAndMuteMessages() throws Exception {
        // isGoToAlarm opens the alarm page directly instead of the main page.
        SettingActivity setting = open(new Intent(support.app, SettingActivity.class).putExtra("isGoToAlarm", true));
        View rlSoundAlarm = setting.findViewById(R.id.rlSoundAlarm);
        boolean sound = AlarmPreferencesHelper.getSoundAlarmSetting(setting);
        // The sound switch is saved on the click itself and flips whatever value it had.
        rlSoundAlarm.performClick();
        assertEquals(!sound, AlarmPreferencesHelper.getSoundAlarmSetting(setting));

        setting.findViewById(R.id.rlMessageMuteTime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RadioButton) setting.findViewById(R.id.rb_1Hour)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // One hour is 3,600,000 ms. Requiring more than 3,000,000 ms past now leaves 600,000 ms of
        // slack for the time the test itself takes.
        assertTrue(AlarmPreferencesHelper.getMessageAlarmMuteTime(setting).getTimeInMillis() > System.currentTimeMillis() + 3000000);
        TextView tvMessageMuteTimeDesc = (TextView) setting.findViewById(R.id.tvMessageMuteTimeDesc);
        // Once a mute time is set, the description no longer shows the default text.
        assertFalse(tvMessageMuteTimeDesc.getText().toString().equals(setting.getString(R.string.settingAlarmMuteDesc)));

        // back on the main settings page, it stays there
        setting.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setting.findViewById(R.id.butAlarmSetting).isShown());
        // The alarm page's views are gone, so going back did not reopen it.
        assertEquals(null, setting.findViewById(R.id.rlSoundAlarm));
    }
}
