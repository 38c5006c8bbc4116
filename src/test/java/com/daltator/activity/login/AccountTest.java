package com.daltator.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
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
import io.bluemoon.common.network.DownloadHtml;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.db.dto.UserInfoDTO;
import io.bluemoon.utils.CommonUtil;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.FandomServer;

/**
 * E-mail sign-up and log-in through LoginActivity's dialogs, the Facebook button, auto-login at
 * start through the splash, and logout through MainUserCtrl, against the API server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private FandomServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = FandomServer.start(0);
        System.setProperty(InitUrlHelper.SERVER_PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        SplashBaseActivity.isAppFromSplash = true;
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(InitUrlHelper.SERVER_PROPERTY);
    }

    @Test
    public void signUpByEmailMakesTheAccountAndLogsIn() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.butSignupEmail).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        idle();
        terms.findViewById(R.id.butYes).performClick();
        idle();
        Dialog register = dialog(activity, "RegisterToFandom");
        type(register, R.id.etName, "newfan");
        type(register, R.id.etEmail, "new@fan.example");
        type(register, R.id.etPassword, "secret12");
        register.findViewById(R.id.butRegisterComplete).performClick();

        await(() -> activity.isFinishing());
        JsonObject user = server.store.find("users", "email", "new@fan.example");
        assertEquals("newfan", user.get("name").getAsString());
        assertTrue(MainUserCtrl.getInstance().isLogon());
        assertEquals(user.get("userIndex").getAsInt(), MainUserCtrl.getInstance().userInfo.userIndex);
        assertEquals(user.get("userIndex").getAsInt(), (int) server.store.sessions.get(MainUserCtrl.getInstance().getSessionID()));
    }

    @Test
    public void emailLoginRefusesAWrongPasswordAndTakesTheRightOne() throws Exception {
        signUp("fan@fan.example", "rightpass", "loginfan");
        int sessions = server.store.sessions.size();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.butLogin).performClick();
        idle();
        Dialog login = dialog(activity, "LogIn");
        type(login, R.id.etEmail, "fan@fan.example");
        type(login, R.id.etPassword, "wrongpass");
        login.findViewById(R.id.butLogin).performClick();
        TextView invalid = (TextView) login.findViewById(R.id.tvInvalidInfo);
        await(() -> invalid.getText().toString().equals(activity.getString(R.string.duplicateEmail)));
        assertEquals(View.VISIBLE, invalid.getVisibility());
        assertFalse(MainUserCtrl.getInstance().isLogon());
        assertEquals(sessions, server.store.sessions.size());
        assertFalse(activity.isFinishing());

        type(login, R.id.etPassword, "rightpass");
        login.findViewById(R.id.butLogin).performClick();
        await(() -> activity.isFinishing());
        assertTrue(MainUserCtrl.getInstance().isLogon());
        assertEquals("loginfan", MainUserCtrl.getInstance().userInfo.name);
        assertTrue(server.store.sessions.containsKey(MainUserCtrl.getInstance().getSessionID()));
    }

    @Test
    public void facebookButtonOpensTheFacebookSignIn() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.llFacebook).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        idle();
        terms.findViewById(R.id.butYes).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.facebook.LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void startLogsInWithTheStoredSessionAndDropsAnUnknownOne() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        CommonUtil.setSharedPreferences(app, "FirstPermissionDialog", false);
        MainUserCtrl.getInstance().setSessionID(signUp("auto@fan.example", "autopass", "autofan").sessionID);
        Robolectric.buildActivity(SplashActivity.class).setup();
        await(() -> MainUserCtrl.getInstance().isLogon());
        assertEquals("autofan", MainUserCtrl.getInstance().userInfo.name);

        MainUserCtrl.getInstance().setSessionID("expired");
        Robolectric.buildActivity(SplashActivity.class).setup();
        await(() -> MainUserCtrl.getInstance().getLoginState() == LoginState.INVALID);
        assertNull(MainUserCtrl.getInstance().userInfo.name);
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        UserInfoDTO user = signUp("out@fan.example", "outpass", "outfan");
        MainUserCtrl.getInstance().loginSuccess(app, user, false);
        final boolean[] done = {false};
        MainUserCtrl.getInstance().logout(Robolectric.setupActivity(LoginActivity.class), () -> done[0] = true);
        await(() -> done[0]);
        assertFalse(server.store.sessions.containsKey(user.sessionID));
        assertEquals(LoginState.LOGOUT, MainUserCtrl.getInstance().getLoginState());
        assertEquals("null", MainUserCtrl.getInstance().getSessionID());
    }

    /** Signs a user up through the app's network code; this device stays logged out. */
    private UserInfoDTO signUp(String email, String password, String name) throws Exception {
        UserInfoDTO dto = new UserInfoDTO();
        dto.email = email;
        dto.password = password;
        dto.name = name;
        UserInfoDTO user = new UserInfoDTO();
        UserInfoDTO.parse(new JSONObject(DownloadHtml.get(app, InitUrlHelper.insertUserWith(dto), false)).getJSONObject("userInfo"), user);
        return user;
    }

    private static Dialog dialog(LoginActivity activity, String tag) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call() && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(condition.call());
    }
}
