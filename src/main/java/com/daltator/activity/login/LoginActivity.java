/*
 * Hosts the login screen with Fm_LoginMain as its main fragment and creates accounts for both the
 * email sign-up dialog and Facebook login. Both paths end in insertUser, which posts the
 * UserInfoDTO to the server. On success it stores the user data through MainUserCtrl and calls
 * loginSuccess to return RESULT_OK. Server rejections such as a duplicate email, a duplicate
 * nickname or a withdrawn account are shown in the caller's TextView or, when none is given, as a
 * toast. The isFacebookLoging flag blocks a second Facebook login while one is running and is
 * cleared by several of the error branches.
 */
package com.daltator.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FandomHandler;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.UserInfoDTO;
import io.bluemoon.helper.RequestDataHelper;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.L;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends FandomBaseActivity {

	private Fm_LoginMain fmLoginMain;
	/**
	 * Set when facebookLogin starts; while it is true, further facebookLogin calls do nothing.
	 */
	private boolean isFacebookLoging = false;

	public LoginActivity() {
		super(R.layout.activity_login, R.id.flLoginMain);
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity in the task instead of stacking a
	 * new one. The result comes back to the caller under request code 30.
	 */
	public static void startActivityForResult(Activity activity) {

		Intent intent = new Intent(activity, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivityForResult(intent, 30);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getSupportActionBar().hide();
		setTitle(R.string.login);

		fmLoginMain = replaceMainFragment(Fm_LoginMain.class, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1000 goes straight to the main fragment. Any other result is passed to the
		// base class and then to the active Facebook session so it can finish its login flow.
		if (requestCode == 1000) {
			fmLoginMain.onActivityResult(requestCode, resultCode, data);
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	/**
	 * Records the email as the last logged-in one and hands the user to MainUserCtrl. It then
	 * reports RESULT_OK to the caller and closes the activity.
	 */
	protected void loginSuccess(final UserInfoDTO userInfoDTO) {

		DBHandler.getInstance().insertLastLoginedEmail(userInfoDTO.email);
		MainUserCtrl.getInstance().loginSuccess(LoginActivity.this, userInfoDTO, true);

		setResult(Activity.RESULT_OK);
		finish();
	}

	public void weiboLogin() {
	}

	public void facebookLogin() {

		// Guards against starting a second session while one is in progress.
		if (!isFacebookLoging) {

			isFacebookLoging = true;

			List<String> permissions = new ArrayList<String>();
			permissions.add("email");

			openActiveSession(this, true, new Session.StatusCallback() {

				@Override
				public void call(final Session session, SessionState state, Exception exception) {

					// An exception only clears the flag and logs it; the session state is still
					// checked below.
					if (exception != null) {
						isFacebookLoging = false;
						L.p("facebook openActiveSession Error : " + exception);
					}

					if (session.isOpened()) {

						Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

							@Override
							public void onCompleted(GraphUser user, Response response) {

								// An error code of -1 shows the NeedInternet toast, and any other
								// error shows the connectFail toast.
								if (response.getError() != null) {

									if ((response.getError().getErrorCode() == -1))
										DialogUtil.getInstance().showToast(LoginActivity.this, R.string.NeedInternet);
									else
										DialogUtil.getInstance().showToast(LoginActivity.this, R.string.connectFail);

									isFacebookLoging = false;
								}
								else if (user != null) {

									// Only the Facebook access token and login type are sent. The
									// null TextView makes insertUser report rejections as toasts.
									UserInfoDTO userInfoDTO = new UserInfoDTO();
									userInfoDTO.fbAccessToken = session.getAccessToken();
									userInfoDTO.loginType = UserInfoDTO.LoginType.Facebook;
									insertUser(userInfoDTO, null);
								} else {
									isFacebookLoging = false;
								}
							}
						});

						L.p("facebook api version = " + request.getVersion());
						request.executeAsync();
					}
					else {
						L.p("Facebook session is not opened");
					}
				}
			}
					, permissions);
		}
	}

	/**
	 * Builds a fresh session on each call. Because facebookLogin passes allowLoginUI as true, its
	 * session is always made active and opened for read with the requested permissions. Null is
	 * returned only when login UI is not allowed and no cached token was loaded.
	 */
	private Session openActiveSession(Activity activity, boolean allowLoginUI, Session.StatusCallback callback,
			List<String> permissions) {

		Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(permissions)
				.setCallback(callback);

		Session session = new Session.Builder(activity).build();
		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {

			Session.setActiveSession(session);
			session.openForRead(openRequest);
		}
		else {
			session = null;
		}

		return session;
	}

	public void insertUser(final UserInfoDTO userInfoDTO, final TextView tvInvailInfo) {

		// The progress dialog shown here is dismissed in OnThreadEnd.
		DialogUtil.getInstance().showProgressDialog(this, R.string.registering);
		RequestData.get().requestPost(InitUrlHelper.insertUserWith(userInfoDTO), new RequestDataListener() {

			@Override
			public void OnThreadStart() {
			}

			@Override
			public void OnThreadEnd() {
				DialogUtil.getInstance().dismissProgressDialog();
			}

			@Override
			public void OnFail() {
				isFacebookLoging = false;
			}

			@Override
			public void OnDownloadComplete(String result, final String rawJson) {

				// RequestDataHelper sorts the result string into success, duplicate email,
				// duplicate nickname or withdrawn account; anything else is shown as a connection
				// failure.
				if (RequestDataHelper.isSuccess(result)) {

					final UserInfoDTO dto = userInfoDTO;
					try {

						// If setAllUserData throws, the exception is logged and loginSuccess is
						// never posted, so the activity stays open.
						MainUserCtrl.getInstance().setAllUserData(rawJson, dto);

						FandomHandler.with(LoginActivity.this).post(new Runnable() {

							@Override
							public void run() {
								loginSuccess(userInfoDTO);
							}
						});
					} catch (Exception e) {
						L.p("insertUser success handler Error : " + e);
					}
				}
				else if (RequestDataHelper.isDuplicatedEmail(result)) {

					showInvaildInfo(tvInvailInfo, R.string.duplicateEmail);
				}
				else if (RequestDataHelper.isDuplicatedNickName(result)) {

					showInvaildInfo(tvInvailInfo, R.string.duplicatedID);
				}
				else if (RequestDataHelper.isWithdraw(result)) {

					// A withdrawn account is also signed out of Google, when Google login is in
					// use and this was a Google user, and out of Facebook. This way the next
					// attempt does not reuse the old account.
					showInvaildInfo(tvInvailInfo, R.string.withdrawnID);

					// logout within withdraw email
					if (fmLoginMain.isUseGoogleLogin && userInfoDTO.loginType == UserInfoDTO.LoginType.GooglePlus)
						fmLoginMain.googleLogin.signOut();

					if (Session.getActiveSession() != null) {
						Session.getActiveSession().closeAndClearTokenInformation();
					}
					Session.setActiveSession(null);
				}
				else {
					DialogUtil.getInstance().showToast(LoginActivity.this, R.string.connectFail);
				}
			}
		});
	}

	/**
	 * Also clears the Facebook flag so the user can retry. With no TextView, as on the Facebook
	 * path, the message becomes a toast.
	 */
	private void showInvaildInfo(TextView tvInvailInfo, int stringID) {

		isFacebookLoging = false;
		if (tvInvailInfo != null) {

			if (!tvInvailInfo.isShown())
				tvInvailInfo.setVisibility(View.VISIBLE);
			tvInvailInfo.setText(stringID);
		}
		else {
			DialogUtil.getInstance().showToast(this, stringID);
		}
	}
}
