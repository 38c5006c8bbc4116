/*
 * Drives the account screens end to end under Robolectric, checking both the UI outcome and the
 * users, sessions and request log in support.server's store. A new MainScreenSupport is built
 * before every test and stopped after it. Dialogs are reached in two ways: the terms dialog
 * through ShadowDialog.getLatestDialog, and the register and log-in dialogs through their fragment
 * tags. idle drains the main looper between a click and any lookup that depends on work the click
 * posted.
 */
package com.daltator.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static io.bluemoon.activity.eachStar.MainScreenSupport.grantAll;
import static io.bluemoon.activity.eachStar.MainScreenSupport.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;
import com.google.gson.JsonObject;

import io.bluemoon.activities.SplashActivity;
import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.activity.eachStar.MainScreenSupport;
import io.bluemoon.db.dto.UserInfoDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * E-mail sign-up and log-in through LoginActivity's dialogs, the Facebook button, auto-login at
 * start through the splash, and logout through MainUserCtrl, against the API server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private MainScreenSupport support;

    @Before
    public void setUp() throws Exception {
        support = new MainScreenSupport();
        // The flag is static, so it is set here before the first activity of the test is built,
        // and it stays set for later tests in the same JVM.
        SplashBaseActivity.isAppFromSplash = true;
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, including one whose assertion failed, so stop is
        // always reached.
        support.stop();
    }

    @Test
    public void signUpByEmailMakesTheAccountAndLogsIn() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.butSignupEmail).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        idle();
        terms.findViewById(R.id.butYes).performClick();
        // Accepting the terms leads to the register dialog fragment, which the tag lookup finds
        // only after the queued fragment transaction has run on the main looper.
        idle();
        Dialog register = dialog(activity, "RegisterToFandom");
        type(register, R.id.etName, "newfan");
        type(register, R.id.etEmail, "new@fan.example");
        type(register, R.id.etPassword, "secret12");
        register.findViewById(R.id.butRegisterComplete).performClick();

        // Sign-up goes to the server asynchronously, so the test polls until LoginActivity
        // finishes before it reads the store.
        waitFor(() -> activity.isFinishing());
        JsonObject user = support.server.store.find("users", "email", "new@fan.example");
        assertEquals("newfan", user.get("name").getAsString());
        assertTrue(MainUserCtrl.getInstance().isLogon());
        assertEquals(user.get("userIndex").getAsInt(), MainUserCtrl.getInstance().userInfo.userIndex);
        // The store's sessions map must tie the client's session ID to the new user's index. The
        // cast unboxes the map value so that both sides compare as numbers.
        assertEquals(user.get("userIndex").getAsInt(), (int) support.server.store.sessions.get(MainUserCtrl.getInstance().getSessionID()));
    }

    @Test
    public void emailLoginRefusesAWrongPasswordAndTakesTheRightOne() throws Exception {
        support.signUp("fan@fan.example", "rightpass", "loginfan");
        // This is the session count before any attempt; a refused password must leave it unchanged
        // at the check below.
        int sessions = support.server.store.sessions.size();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.butLogin).performClick();
        idle();
        Dialog login = dialog(activity, "LogIn");
        type(login, R.id.etEmail, "fan@fan.example");
        type(login, R.id.etPassword, "wrongpass");
        login.findViewById(R.id.butLogin).performClick();
        TextView invalid = (TextView) login.findViewById(R.id.tvInvalidInfo);
        // A wrong password is answered in the invalid-info text, which must read
        // R.string.duplicateEmail, and the screen stays open.
        waitFor(() -> invalid.getText().toString().equals(activity.getString(R.string.duplicateEmail)));
        assertEquals(View.VISIBLE, invalid.getVisibility());
        assertFalse(MainUserCtrl.getInstance().isLogon());
        assertEquals(sessions, support.server.store.sessions.size());
        assertFalse(activity.isFinishing());

        // The same dialog is still open after the refusal, so only the password is retyped and
        // sent again.
        type(login, R.id.etPassword, "rightpass");
        login.findViewById(R.id.butLogin).performClick();
        waitFor(() -> activity.isFinishing());
        assertTrue(MainUserCtrl.getInstance().isLogon());
        assertEquals("loginfan", MainUserCtrl.getInstance().userInfo.name);
        assertTrue(support.server.store.sessions.containsKey(MainUserCtrl.getInstance().getSessionID()));
        assertTrue(support.server.requests.contains("POST /v3/user/insertUser.do"));
    }

    @Test
    public void facebookButtonOpensTheFacebookSignIn() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.llFacebook).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        idle();
        terms.findViewById(R.id.butYes).performClick();
        // There is no idle between the Yes click and this read, so the start of the Facebook
        // sign-in must be recorded during the click itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.facebook.LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void startLogsInWithTheStoredSessionAndDropsAnUnknownOne() throws Exception {
        grantAll();
        // A freshly signed-up user's session ID is stored in MainUserCtrl before the splash is
        // built, so the splash has a known session to log in with.
        MainUserCtrl.getInstance().setSessionID(support.signUp("auto@fan.example", "autopass", "autofan").sessionID);
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> MainUserCtrl.getInstance().isLogon());
        assertEquals("autofan", MainUserCtrl.getInstance().userInfo.name);

        // "expired" is not a key in the store's sessions, so logging in with it must end in
        // LoginState.INVALID with no user name loaded.
        MainUserCtrl.getInstance().setSessionID("expired");
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> MainUserCtrl.getInstance().getLoginState() == LoginState.INVALID);
        assertNull(MainUserCtrl.getInstance().userInfo.name);
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        UserInfoDTO user = support.login("outfan");
        // A one-element array is used because the lambda cannot assign a local variable but can
        // change an array slot.
        final boolean[] done = {false};
        MainUserCtrl.getInstance().logout(Robolectric.setupActivity(LoginActivity.class), () -> done[0] = true);
        waitFor(() -> done[0]);
        assertFalse(support.server.store.sessions.containsKey(user.sessionID));
        assertEquals(LoginState.LOGOUT, MainUserCtrl.getInstance().getLoginState());
        // After logout the stored session ID is the text "null", not a Java null.
        assertEquals("null", MainUserCtrl.getInstance().getSessionID());
    }

    private static Dialog dialog(LoginActivity activity, String tag) {
        // findFragmentByTag returns null for an unknown tag, so a wrong tag ends here in a
        // NullPointerException.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void idle() {
        // Runs every task now due on Robolectric's main looper, such as posted fragment
        // transactions and dialog shows.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
