/*
 * Keeps the app's single user session: the current user's data, a login state that UI checks act
 * on, and the user's fields copied into the "UserInfo" SharedPreferences file. init must run with
 * a Context before any method that reads or writes preferences, and it loads the stored user into
 * userInfo. autoLogin sends a request, sets the state from its response in OnDownloadComplete or
 * OnFail, then turns that state into a saved or cleared user and one MainUserListener call in
 * OnThreadEnd. logonCheck reads the state to let an action go on, show a toast, retry a login or
 * ask the user to log in. logout moves the state through LOGOUTING to LOGOUT, or back to LOGINED.
 */
package com.daltator.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.FandomInfoBaseDTO;
import io.bluemoon.db.dto.USER_INFO_FILED;
import io.bluemoon.db.dto.UserInfoDTO;
import io.bluemoon.helper.PrivilegeHelper;
import io.bluemoon.helper.RequestDataHelper;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.L;
import io.bluemoon.utils.ReflectionUtil;
import io.bluemoon.utils.StringUtil;
import io.bluemoon.utils.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MainUserCtrl {
	
	/**
	 * Created lazily by getInstance; every caller shares this one object and its state.
	 */
	private static MainUserCtrl instance = null;

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 milliseconds, one day.
	 */
	private int day_ms = 1000 * 60 * 60 *24;
	
	protected Context context;
	/**
	 * Starts as FAILED, so a logonCheck before any login shows the connect-fail toast and starts a
	 * retry.
	 */
	private LoginState loginState = LoginState.FAILED;
	public UserInfoDTO userInfo = new UserInfoDTO();
	private Dialog askLoginDlg;
	/**
	 * Gives the defaults for home fandom reads; an artistID of 0 is what hasHomeFandom treats as
	 * having no home fandom.
	 */
	private FandomInfoBaseDTO invalidFandomInfo = new FandomInfoBaseDTO(0, "", false);
	/**
	 * Notified once, on the next state change, then dropped; see setLoginState.
	 */
	LoginListener singleLoginListener;
	/**
	 * A Handler built with no arguments is bound to the looper of the thread that constructs the
	 * instance, which is where logout's afterwork runs.
	 */
	Handler handler = new Handler();
	private MainUserCtrl() {}
	
	public void init(Context appContext) {
		this.context = appContext;
		// Replaces the in-memory user with the stored one; the login state is not changed here.
		userInfo = getUserFromDb();
	}

	public static MainUserCtrl getInstance() {
		if (instance == null) {
			instance = new MainUserCtrl();
		}
		return instance;
	}
	
	public boolean isMe(long userIndex) {
		// The && makes this false whenever isLogon is false, even if a leftover userInfo has the
		// same index.
		return isLogon() && userInfo.userIndex == userIndex;
	}
	
	public boolean isManagerMode() {
		return isLogon() && userInfo.userIndex == 885081;
	}
	
	/**
	 * The new user is stored and the time recorded before LOGINED is set, so a listener fired by
	 * that state change finds the user already saved.
	 */
	public void loginSuccess(Context context, UserInfoDTO user, boolean visibleComplete) {
		userInfo = user;
		deleteUserFromDb();
		insertUserToDb(user);
		if (visibleComplete) {
			DialogUtil.getInstance().showToast(context, R.string.loginComplete);
		}
		DBHandler.getInstance().deleteDenyUser(user.userIndex);
		setLastLoginTime();
		setLoginState(LoginState.LOGINED);
		
	}


	private void setLastLoginTime() {
		// Wall-clock milliseconds, stored under lastLoginTime in the UserInfo preferences.
		setSp("lastLoginTime", System.currentTimeMillis());
	}

	
	/**
	 * login이 실패했을 경우엔 실패 토스트를 보여주고 재시도 
	 * login하지 않았을 경우 로그인 유도 다이얼로그
	 * login 상태일 경우엔 true 반환
	 */
	public boolean logonCheck(Activity activity) {
		return logonCheck(activity, true);
	}

	/**
	 * Returns true for LOGINED, and for INVALID or LOGOUT only when visibleDialog is false; e.g.
	 * LOGOUT with visibleDialog false clears the user and returns true, while LOGING just shows a
	 * toast and returns false.
	 */
	public boolean logonCheck(Activity activity, boolean visibleDialog) {
		boolean checked = false;
		
		switch (getLoginState()) {
		case LOGINED:
			checked = true;
			break;
		case LOGING:
			DialogUtil.getInstance().showToast(activity, R.string.loging);
			break;
		case FAILED:
			String msg = activity.getString(R.string.connectFail) + "\n" + activity.getString(R.string.tryAgain);
			DialogUtil.getInstance().showToast(activity, msg);
			retryLogin(activity);
			break;
		case LOGOUTING:
			DialogUtil.getInstance().showToast(activity, R.string.logouting);
			break;
		case INVALID:
		case LOGOUT:
			// Drops any user data still held in memory, in preferences and in PrivilegeHelper
			// before asking to log in.
			clearUserInfo();
			if (visibleDialog) {
				View v = getAskLoginDlg(activity);
				// Kept in the field so AskLoginListener can dismiss it after either button.
				askLoginDlg = DialogUtil.getInstance().showCustomDialog(activity, v);
			} else {
				checked = true;
			}
			break;
		default:
			break;
		}
		
		return checked;
	}

	private void clearUserInfo() {
		userInfo = new UserInfoDTO();
		deleteUserFromDb();
		PrivilegeHelper.clearPrivilege();
	}

	private View getAskLoginDlg(Activity activity) {
		View v = ViewUtil.inflaterView(activity, R.layout.fm_dlg_ask_login);
		Button butLogin = (Button) v.findViewById(R.id.butLogin);
		Button butNextTime = (Button) v.findViewById(R.id.butNextTime);
	
		AskLoginListener listener = new AskLoginListener(activity);
		butLogin.setOnClickListener(listener);
		butNextTime.setOnClickListener(listener);
		return v;
	}

	private class AskLoginListener implements View.OnClickListener {
		private Activity activity;

		public AskLoginListener(Activity activity) {
			this.activity = activity;
		}

		/**
		 * Both buttons close the dialog; only butLogin starts LoginActivity for a result delivered
		 * to activity.
		 */
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.butLogin) {
				LoginActivity.startActivityForResult(activity);
			} else if (id == R.id.butNextTime) {
			}
			if (askLoginDlg != null) {
				askLoginDlg.dismiss();
			}
		}
	}
	
	public String getSessionID() {
		// Returns the text "null", not a null reference, when nothing is stored.
		return CommonUtil.getSharedPreferences(context, "UserInfo", "sessionID", "null");
	}
	public void setSessionID(String sessionID) {
		CommonUtil.setSharedPreferences(context, "UserInfo", "sessionID", sessionID);
	}
	public String getFdsec() {
		// Like getSessionID, an unset value reads as the text "null".
		return CommonUtil.getSharedPreferences(context, "UserInfo", "fdsec", "null");
	}
	public void setFdsec(String fdsec) {
		CommonUtil.setSharedPreferences(context, "UserInfo", "fdsec", fdsec);
	}

	
	public boolean isLogon() {
		return getLoginState().isLogon();
	}

	
	public void retryLogin(Activity activity) {
		retryLogin(activity, null);
	}

	public void retryLogin(Activity activity, MainUserListener listener) {
		if (getLoginState() != LoginState.LOGING || getLoginState() != LoginState.LOGINED) {
			autoLogin(activity, listener);
		}
	}
	
	/**
	 * 자동 로그인 시작
	 */
	public void startAutoLogin(Activity activity, MainUserListener listener) {
		if (getLoginState() != LoginState.LOGING || getLoginState() != LoginState.LOGINED) {
			autoLogin(activity, listener);
		}
	}


	public FandomInfoBaseDTO getHomeFandomInfo() {
		// Each missing key falls back to invalidFandomInfo's value, so with nothing stored
		// artistID is 0.
		int artistID = getSp("homeArtistID", invalidFandomInfo.artistID);
		String artistName = getSp("homeArtistName", invalidFandomInfo.name);
		boolean isMan = getSp("homeIsMan", invalidFandomInfo.isMan);
		FandomInfoBaseDTO dto = new FandomInfoBaseDTO(artistID, artistName, isMan);
		return dto;
	}
	
	public boolean hasHomeFandom() {
		FandomInfoBaseDTO homeFandom = getHomeFandomInfo();
		return homeFandom.artistID != 0;
	}
	
	/**
	 * The one-shot listener hears the new state before the field changes, so getLoginState inside
	 * its callback still returns the old state; it is cleared first, so it fires at most once.
	 */
	public void setLoginState(LoginState loginState) {
		if (singleLoginListener != null) {
			singleLoginListener.loginStateChaned(loginState);
			singleLoginListener = null;
		}
		this.loginState = loginState;
	}

	
	public LoginState getLoginState() {
		return loginState;
	}
	

	/**
	 * Used when autoLogin gets a null listener, so the callbacks below need no null checks.
	 */
	private MainUserListener dummyMainUserListener = new MainUserListener() {
		public void OnLogin_Invalidate() {}
		public void OnLogin_Fail() {}
		public void OnLogin_Completed() {}
	};
	
	public interface MainUserListener {
		public void OnLogin_Invalidate();
		public void OnLogin_Fail();
		public void OnLogin_Completed();
	}

	
	private void autoLogin(final Activity activity, final MainUserListener listener) {
		// Set before the request, so logonCheck shows the logging-in toast while the request is
		// pending.
		setLoginState(LoginState.LOGING);
		final MainUserListener completionListener = listener == null ? dummyMainUserListener : listener ;
		
		RequestData.get().request(InitUrlHelper.autoLogin(), true, new RequestDataListener() {
			public void OnDownloadComplete(String url,String result) {
				if(RequestDataHelper.isSuccess(url)) {
					try {
						// Parses into the current userInfo object; the boolean result is not
						// checked here, and OnThreadEnd decides by whether userInfo.name is set.
						setAllUserData(result, userInfo);
						setLoginState(LoginState.LOGINED);

					} catch (Exception e) {
						L.p("autoLogin Error : " + e);
					}
					
			    } else if(RequestDataHelper.isFail(url)) {
			    	setLoginState(LoginState.FAILED);
			    }else {
			    	setLoginState(LoginState.INVALID);
			    }
			}
			
			public void OnFail() {
				setLoginState(LoginState.FAILED);
			}

			public void OnThreadEnd() {
				// Reads the state set by OnDownloadComplete or OnFail: LOGINED with a name saves
				// the user, LOGINED without one becomes FAILED, FAILED reports a failure, and any
				// other state clears the user.
				switch(getLoginState()) {
				case LOGINED:
					if (StringUtil.isEmpty(userInfo.name)) {
						setLoginState(LoginState.FAILED);
						completionListener.OnLogin_Fail();
						return;
					}
					loginSuccess(activity, userInfo, false);
					completionListener.OnLogin_Completed();
					break;
				case FAILED:
					completionListener.OnLogin_Fail();
					break;
				case INVALID:
				case LOGOUT:
				default:
					clearUserInfo();
					completionListener.OnLogin_Invalidate();
					break;
				}
			}
		});
	}


	public void logout(final Context context, final Runnable afterwork) {
		// Set before the request so logonCheck shows the logging-out toast meanwhile.
		setLoginState(LoginState.LOGOUTING);
		DialogUtil.getInstance().showProgressDialog(context, R.string.loading);
		
		RequestData.get().request(InitUrlHelper.logout(), new RequestDataListener() {
			public void OnThreadStart() {}
			public void OnThreadEnd() {
				// Closes the progress dialog opened before the request.
				DialogUtil.getInstance().dismissProgressDialog();
			}

			public void OnFail() {
				setLoginState(LoginState.LOGINED);
			}

			public void OnDownloadComplete(String url,String result) {
				if(RequestDataHelper.isSuccess(url)) {
					clearUserInfo();// fdsec삭제
					// Writes the text "null", matching getFdsec's default, so a later read cannot
					// tell it from a value never set.
					MainUserCtrl.getInstance().setFdsec("null");
					setLoginState(LoginState.LOGOUT);
					// afterwork runs on the handler only after a successful logout. OnFail puts
					// the state back to LOGINED.
					handler.post(afterwork);
				} else {
					setLoginState(LoginState.LOGINED);
					DialogUtil.getInstance().showToast(context, R.string.connectFail);
				}
			}
		});
	}
	
	
	/**
	 * Checks run in order and each failure overwrites the message, so the last failing check's
	 * text is shown; e.g. a 20-character ID that also fails isValidId ends with tooLongID. 15
	 * characters pass the length check, 16 fail.
	 */
	public boolean userIDValidCheck(Context context, String userID, TextView tvInvaildInfo) {
		boolean valid = true;
		tvInvaildInfo.setVisibility(View.GONE);
		
		if (!StringUtil.isValidId(userID, context)) {
			tvInvaildInfo.setVisibility(View.VISIBLE);
			tvInvaildInfo.setText(R.string.invalidID);
			valid = false;
		}
		if (StringUtil.isFilterID(userID, context)) {
			tvInvaildInfo.setVisibility(View.VISIBLE);
			tvInvaildInfo.setText(R.string.includeFilterID);
			valid = false;
		}
		if (userID.length() > 15) {
			tvInvaildInfo.setVisibility(View.VISIBLE);
			tvInvaildInfo.setText(R.string.tooLongID);
			valid = false;
		}
		return valid;
	}
	/**
	 * Sets the UserInfoDTO field named by the enum constant through reflection, then writes the
	 * same key to preferences, so constant names must match field names.
	 */
	public void updateUserInfo(USER_INFO_FILED userInfoField, Object value) {
		ReflectionUtil.setValue(userInfo, userInfoField.name(), value);
		this.updateUserToDb(userInfoField, value);
	}
	/**
	 * Fills the given userInfo in place from "userInfo" and hands the "privileges" array to
	 * PrivilegeHelper; returns false when a JSONException is thrown.
	 */
	protected boolean setAllUserData(String result, UserInfoDTO userInfo) {
		boolean res = false;
		try {
			JSONObject jsonObj = new JSONObject(result);
			UserInfoDTO.parse(jsonObj.optJSONObject("userInfo"), userInfo);
			PrivilegeHelper.parse(jsonObj.optJSONArray("privileges"));
			res = true;
		} catch (JSONException e) {
			L.p("optAllUserData 에러 : " + e);
		}
		return res;
	}
	
	/**
	 * db에서 user정보를 불러오는 함수
	 */
	public UserInfoDTO getUserFromDb() {
		SharedPreferences pref = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		UserInfoDTO user = new UserInfoDTO();
		Class<?> type;
		// Each constant's name is both the preferences key and the field set by reflection; types
		// other than String, Integer and Boolean are skipped.
		for (USER_INFO_FILED field : USER_INFO_FILED.values()) {
			type = field.getType();
			if (String.class.equals(type)) {
				String value = pref.getString(field.name(), null);
				// An empty or missing string leaves the field at its UserInfoDTO default, whereas
				// missing ints and booleans are written as 0 and false.
				if (!StringUtil.isEmpty(value)) {
					ReflectionUtil.setValue(user, field.name(), value);
				}
			} else if (Integer.class.equals(type)) {
				int value = pref.getInt(field.name(), 0);
				ReflectionUtil.setValue(user, field.name(), value);				
			} else if (Boolean.class.equals(type)) {
				boolean value = pref.getBoolean(field.name(), false);
				ReflectionUtil.setValue(user, field.name(), value);				
			}
		}
		return user;
	}
	
	
	/**
	 * 회원의 정보를 모두 삭제하는 함수
	 */
	public void deleteUserFromDb() {
		// Removes one key per enum constant, by its type, then commits synchronously.
		SharedPreferences.Editor editor = getUserInfoEditor();
		for (USER_INFO_FILED field : USER_INFO_FILED.values()) {
			ReflectionUtil.removeSharedPreferences(editor, field.getType(), field.name());
		}
		editor.commit();
	}
	
	/**
	 * user의 정보를 db에 입력하는 함수
	 */
	public void insertUserToDb(UserInfoDTO userInfo) {
		SharedPreferences.Editor editor = getUserInfoEditor();
		for (USER_INFO_FILED field : USER_INFO_FILED.values()) {
			// Copies each field's current value into the editor; all writes land in one commit.
			Object value = ReflectionUtil.getValue(userInfo, field.name());
			ReflectionUtil.putSharedPreferences(editor, field.name(), value);
		}
		editor.commit();
	}
	
	/**
	 * user의 정보를 db에 입력하는 함수
	 */
	public void updateUserToDb(USER_INFO_FILED field, Object value) {
		SharedPreferences.Editor editor = getUserInfoEditor();
		// Writes a single key, leaving the other stored fields as they are.
		ReflectionUtil.putSharedPreferences(editor, field.name(), value);
		editor.commit();
	}

	private SharedPreferences.Editor getUserInfoEditor() {
		SharedPreferences pref = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		return pref.edit();
	}
	
	
	/**
	 * Both helpers use the same UserInfo file as the user fields, so these keys share it with
	 * them.
	 */
	private void setSp(String tag,Object values) {
		CommonUtil.setSharedPreferences(context,"UserInfo",tag,values);
	}
	
	private <T> T getSp(String tag, T def) {
		return CommonUtil.getSharedPreferences(context,"UserInfo",tag, def);
	}
	
	
	/**
	 * Replaces any listener not yet fired; only the latest one hears the next state change.
	 */
	public void setSingleLoginListener(LoginListener listener) {
		this.singleLoginListener = listener;
	}
	
	public interface LoginListener {
		public void loginStateChaned(LoginState loginState);
	}
	
	
}
