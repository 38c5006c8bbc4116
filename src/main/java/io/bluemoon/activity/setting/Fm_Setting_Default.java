/*
 * Runs a settings screen. It wires the layout's buttons to one click handler, which opens
 * sub-screens, dialogs, the store, web pages, login or logout, and it shows the signed-in user's
 * picture, email and nickname. On resume it refreshes the user section and, once per instance,
 * asks the server for the new-notice count and the current version, posting the results back to
 * the UI through FandomHandler. A nickname change passes from the confirm button or the keyboard
 * action through userNameChange, a yes/no dialog and the changeName request, whose reply either
 * updates the stored user or shows an error line. initViews must run before the other view
 * methods, because they use the fields it fills.
 */
package io.bluemoon.activity.setting;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltator.activity.login.LoginActivity;
import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activities.SplashBaseActivity;
import io.bluemoon.activity.eachStar.Fm_HomePostList;
import io.bluemoon.activity.notice.Fm_NoticeList;
import io.bluemoon.activity.userpage.UserPageActivity;
import io.bluemoon.activity.webview.WebViewActivity;
import io.bluemoon.base.FandomHandler;
import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.db.dto.USER_INFO_FILED;
import io.bluemoon.dialog.Fm_Dlg_Default;
import io.bluemoon.dialog.Fm_Dlg_Listview;
import io.bluemoon.helper.GAHelper;
import io.bluemoon.helper.RequestDataHelper;
import io.bluemoon.helper.SNSShareHelper;
import io.bluemoon.utils.ActivityUtil;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DateUtil;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.L;
import io.bluemoon.utils.LanguageCode;
import io.bluemoon.utils.LocaleUtil;
import io.bluemoon.utils.NetworkUtil;
import io.bluemoon.utils.StringUtil;
import io.bluemoon.values.Values;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class Fm_Setting_Default extends FragmentWithAllowBackPressed implements View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Passes the settings layout to the superclass, which inflates it.
	 */
	public Fm_Setting_Default() {
		super(R.layout.fm_setting_default);
	}

	private View butHelp, butGiveMeFiveStar, butStarTimeAlarmSetting, butAlarmSetting, butControllDenyUser, butUserNameChangeConfirm, butChangePW, butLogout, butShowNotice, butUpdate, butLogin;
	private View rlUserInfo;

	private View butFaq, butOtherFandom;
	private View butChangeLanguage;
	private EditText etUserName;
	private TextView tvChangePasswordMsg;
	
	/**
	 * Set by getSettingInfo and never cleared in this class, so onResume sends the settings
	 * request at most once per fragment instance.
	 */
	private boolean isRun = false;
	private TextView tvUserEmail, tvShowNoticeInfo, tvUpdateInfo, tvInvalidInfo;
    private TextView tvFandomName;
    private TextView tvCurrLanguage;
	public ImageView ivUser;
	LayoutInflater inflater;
	/**
	 * Nickname taken from the confirm button; null means userNameChange reads the text field
	 * instead.
	 */
	public String mNewNickname = null;
	private View llChangeNicknameNow;

    // for Language
    protected boolean isChangeLanguage = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Clears the inherited isReset flag before show() runs.
		if(isReset) {
			isReset = false;
		}

		show();
	}

    public void show() {
    }

	/**
	 * Fills every view field and registers this fragment as the click and editor listener, so
	 * later handlers can assume these fields are non-null.
	 */
	@Override
	public void initViews(LayoutInflater inflater, View v) {
		this.inflater = inflater;
        butHelp = v.findViewById(R.id.butHelp);
		butGiveMeFiveStar = v.findViewById(R.id.butGiveMeFiveStar);
		butStarTimeAlarmSetting = v.findViewById(R.id.butStarTimeAlarmSetting);
		butAlarmSetting = v.findViewById(R.id.butAlarmSetting);
		butControllDenyUser = v.findViewById(R.id.butControllDenyUser);
		butUserNameChangeConfirm = v.findViewById(R.id.butUserNameChangeConfirm);
		rlUserInfo = v.findViewById(R.id.rlUserInfo);
		butChangePW = v.findViewById(R.id.butChangePW);
		butLogin = v.findViewById(R.id.butLogin);
		butLogout = v.findViewById(R.id.butLogout);
		butShowNotice = v.findViewById(R.id.butShowNotice);
		butUpdate = v.findViewById(R.id.butUpdate);
		butFaq = v.findViewById(R.id.butFaq);
		butOtherFandom = v.findViewById(R.id.butOtherFandom);
        tvFandomName = (TextView) v.findViewById(R.id.tvFandomName);

        butChangeLanguage = v.findViewById(R.id.butChangeLanguage);

        View butFandomSNS_Facebook = v.findViewById(R.id.butFandomSNS_Facebook);
        View butFandomSNS_NaverBlog = v.findViewById(R.id.butFandomSNS_NaverBlog);
        View butFandomSNS_Twitter = v.findViewById(R.id.butFandomSNS_Twitter);
        View butFandomSNS_Kakaostory = v.findViewById(R.id.butFandomSNS_Kakaostory);
        butFandomSNS_Facebook.setOnClickListener(this);
        butFandomSNS_NaverBlog.setOnClickListener(this);
        butFandomSNS_Twitter.setOnClickListener(this);
        butFandomSNS_Kakaostory.setOnClickListener(this);

		butStarTimeAlarmSetting.setOnClickListener(this);

		butChangeLanguage.setOnClickListener(this);

		butUserNameChangeConfirm.setOnClickListener(this);
		butChangePW.setOnClickListener(this);
		butLogin.setOnClickListener(this);
        butLogout.setOnClickListener(this);
		butShowNotice.setOnClickListener(this);
		butUpdate.setOnClickListener(this);
		butFaq.setOnClickListener(this);
		butOtherFandom.setOnClickListener(this);

		butHelp.setOnClickListener(this);
		butGiveMeFiveStar.setOnClickListener(this);
		butAlarmSetting.setOnClickListener(this);
		butControllDenyUser.setOnClickListener(this);

		// T_STORE builds hide the rating and update buttons; the next line hides the update button
		// for every store type as well.
		if(Values.STORE_TYPE == Values.StoreType.T_STORE) {
			butGiveMeFiveStar.setVisibility(View.GONE);
			butUpdate.setVisibility(View.GONE);
		}

        butUpdate.setVisibility(View.GONE);

		etUserName = (EditText) v.findViewById(R.id.etUserName);
		etUserName.setOnEditorActionListener(this);
		// Gaining focus drops any pending nickname and error and shows the confirm button; losing
		// focus hides the button again.
		etUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mNewNickname = null;
					hideInvaildInfo();
					butUserNameChangeConfirm.setVisibility(View.VISIBLE);
				} else {
					butUserNameChangeConfirm.setVisibility(View.GONE);
				}
			}
		});

		tvChangePasswordMsg = (TextView) v.findViewById(R.id.tvChangePasswordMsg);
        tvUserEmail = (TextView) v.findViewById(R.id.tvUserEmail);
        tvShowNoticeInfo = (TextView) v.findViewById(R.id.tvShowNoticeInfo);
        tvUpdateInfo = (TextView) v.findViewById(R.id.tvUpdateInfo);

        ivUser = (ImageView) v.findViewById(R.id.ivUser);
        ivUser.setOnClickListener(this);

		llChangeNicknameNow = v.findViewById(R.id.llChangeNicknameNow);
		TextView tvChangeNicknameUseGuide = (TextView) v.findViewById(R.id.tvChangeNicknameUseGuide);
		// The guide string is rendered as HTML, so markup in the resource becomes styled text.
		tvChangeNicknameUseGuide.setText(Html.fromHtml(getString(R.string.changeNicknameUseGuide)));
		tvInvalidInfo = (TextView) v.findViewById(R.id.tvInvalidInfo);

        tvCurrLanguage = (TextView) v.findViewById(R.id.tvCurrLanguage);
        printCurrLanguage();
	}

    private void printCurrLanguage() {
        LanguageCode cc = LocaleUtil.getLanguageCode();
        // Only these five codes set a label; any other code leaves the current text unchanged.
        switch (cc) {
            case en:
                tvCurrLanguage.setText(R.string.english);
                break;
            case ja:
                tvCurrLanguage.setText(R.string.japanese);
                break;
            case ko:
                tvCurrLanguage.setText(R.string.korean);
                break;
            case zh:
                tvCurrLanguage.setText(R.string.chinese);
                break;
            case th:
                tvCurrLanguage.setText(R.string.thai);
                break;
        }
    }

	@Override
	public void onStart() {
		super.onStart();

		// Counts one settings-menu use per onStart when analytics is enabled.
		if(Values.USE_GA) {
			// 메뉴 사용 카운트
			GAHelper.sendEvent("BASIC_", "Setting", "Setting", "", 1l);
		}
	}

	@Override
	public void onResume() {
		// The title is set before super.onResume().
		getRealActivity().setTitle(R.string.setting);
		super.onResume();

		// An extra "isGoToAlarm" on the launching intent opens alarm settings straight away, once.
		if (getRealActivity().getIntent().getExtras() != null) {
			// getBoolean returns false when the extra is absent, and removing it keeps a later
			// resume from jumping to alarm settings again.
			boolean isGoToAlarm = getRealActivity().getIntent().getExtras().getBoolean("isGoToAlarm");
			getRealActivity().getIntent().removeExtra("isGoToAlarm");
			if (isGoToAlarm) {
                // Looks up the settings fragment from the host activity by class and routes
                // through it, which requires the host to hold an instance of this class.
                Fm_Setting_Default fm = (Fm_Setting_Default) getRealActivity().getFragment(Fm_Setting_Default.class);
				fm.goToAlarmSetting();
			}
		}

		// Refreshed on every resume so that login state changed on another screen shows up here.
		setUserInfoView();

		// 멤버 정보 및 버전 정보 가져오기
		if (!isRun) getSettingInfo();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.butHelp) {
			// 환경설정 > 도움말
			if (NetworkUtil.isConnected(getActivity())) {
				DialogUtil.getInstance().showToast(getActivity(), R.string.mailGuide);
				CommonUtil.sendEmail(getActivity(), getString(R.string.app_name));
			} else {
				DialogUtil.getInstance().showToast(getActivity(), R.string.NeedInternet);
			}
		} else if(v.getId() == R.id.butStarTimeAlarmSetting) {
			getRealActivity().showStarTimeSettingView();
		} else if(v.getId() == R.id.butChangeLanguage) {
            // One extra slot holds the default-language entry at index 0; with N language codes
            // the list has N+1 entries, and entry i is the string id of values()[i-1].
            int languageSize = LanguageCode.values().length + 1;
            int[] languages = new int[languageSize];
            languages[0] = R.string.defaultLanguage;
            for(int i = 1; i < languageSize ; i++)
                languages[i] = LanguageCode.values()[i-1].getStrId();

            new Fm_Dlg_Listview.Builder(getActivity(), R.string.settingLanguage)
                    .setAdapter(languages)
                    .setDlgOnItemClickListener(new Fm_Dlg_Listview.DlgOnItemClickListener() {
                        @Override
                        public void onDlgLvItemClick(AdapterView<?> parent, View v, int rawPosition, long id, DialogFragment dialogFragment) {
                            // Converts the clicked item id back to a LanguageCode with strIdToEnum
                            // and compares it with the current code.
                            LanguageCode clickedCc = LanguageCode.strIdToEnum((int) id);
                            LanguageCode currCc = LocaleUtil.getLanguageCode();
                            // Only a different choice saves the code, updates Fm_HomePostList and
                            // restarts the activity with a "changedLanguage" flag; the dialog is
                            // dismissed either way.
                            if(!currCc.equals(clickedCc)) {
                                printCurrLanguage();
                                LocaleUtil.setLanguageCode(clickedCc);
                                Fm_HomePostList.languageCode = clickedCc;
                                Bundle args = new Bundle();
                                args.putBoolean("changedLanguage", true);
                                ActivityUtil.restartActivity(getActivity(), args);
                            }
                            dialogFragment.dismiss();
                        }
                    })
                    .build().show(getFragmentManager(), "listView");
        } else if(v.getId() == R.id.butGiveMeFiveStar) {
            if (NetworkUtil.isConnected(getActivity())) {
                CommonUtil.connectStore(getActivity(), "");
            } else {
                DialogUtil.getInstance().showToast(getActivity(), R.string.NeedInternet);
            }
		} else if(v.getId() == R.id.butAlarmSetting) {
            getRealActivity().replaceMainFragment(Fm_Setting_Alarm.class, true);
		} else if(v.getId() == R.id.butControllDenyUser) {
            getRealActivity().replaceMainFragment(Fm_Deny_User_List.class, true);
		} else if(v.getId() == R.id.butUserNameChangeConfirm) {
			// The trimmed text is stored so that userNameChange uses it rather than reading the
			// field again.
			mNewNickname = etUserName.getText().toString().trim();
			userNameChange();
		} else if(v.getId() == R.id.butChangePW) {
            getRealActivity().replaceMainFragment(Fm_Change_Passwd.class, true);
		} else if(v.getId() == R.id.butLogout) {
			// The Google sign-out happens only while an activity is attached, before the
			// MainUserCtrl logout starts.
			if (getRealActivity() != null) {
				getRealActivity().googleLogin.signOut();
			}
			MainUserCtrl.getInstance().logout(getActivity(), new Runnable() {
				@Override
				public void run() {
					// The callback can arrive after the fragment is detached, so the views are
					// refreshed only while an activity is present.
					if (getRealActivity() == null) {
						return;
					}
					setUserInfoView();
				}
			});
		} else if(v.getId() == R.id.butShowNotice) {
            getRealActivity().replaceMainFragment(Fm_NoticeList.class, true);
		} else if(v.getId() == R.id.butUpdate) {
            CommonUtil.connectStore(getActivity(), "");
		} else if(v.getId() == R.id.butFandomSNS_Facebook) {
            WebViewActivity.startActivity(getActivity(), "https://social.example/facebook", false);
        } else if(v.getId() == R.id.butFandomSNS_Kakaostory) {
            WebViewActivity.startActivity(getActivity(), "https://social.example/kakaostory", false);
        } else if(v.getId() == R.id.butFandomSNS_NaverBlog) {
            WebViewActivity.startActivity(getActivity(), "https://social.example/youtube", false);
        } else if(v.getId() == R.id.butFandomSNS_Twitter) {
            WebViewActivity.startActivity(getActivity(), "https://social.example/twitter", false);
		} else if(v.getId() == R.id.butFaq) {
            getRealActivity().replaceMainFragment(Fm_Faq.class, true);
		} else if(v.getId() == R.id.butLogin) {
            LoginActivity.startActivityForResult(getActivity());
		} else if(v.getId() == R.id.ivUser) {
			// The user page opens only when logonCheck passes for the current activity.
			if(MainUserCtrl.getInstance().logonCheck(getActivity()))
				UserPageActivity.startUserPage(getActivity());
		} else if(v.getId() == R.id.butOtherFandom) {
            SNSShareHelper.getInstance().shareThisApp(getRealActivity());
		}
	}

    public void goToAlarmSetting() {
        getRealActivity().replaceMainFragment(Fm_Setting_Alarm.class, true);
    }

    /**
     * Toggles the login/logout buttons and user block by login state, and fills in the picture,
     * nickname and email from MainUserCtrl's userInfo.
     */
    public void setUserInfoView() {
		if (MainUserCtrl.getInstance().isLogon()) {
			butLogin.setVisibility(View.GONE);
			butLogout.setVisibility(View.VISIBLE);
			rlUserInfo.setVisibility(View.VISIBLE);
			ivUser.setVisibility(View.VISIBLE);
			tvUserEmail.setVisibility(View.VISIBLE);
            if(!StringUtil.isEmpty(MainUserCtrl.getInstance().userInfo.imgUrl)) {
                GlideHelper.displayProfile_L(getActivity(), MainUserCtrl.getInstance().userInfo.imgUrl, ivUser);
            } else {
                ivUser.setImageResource(R.drawable.icon_profile_img_empty);
            }

			String name = MainUserCtrl.getInstance().userInfo.name;
			if (name != null) {
				etUserName.setText(name);
				// Puts the cursor after the last character of the nickname.
				etUserName.setSelection(name.length());
			}

			String email = MainUserCtrl.getInstance().userInfo.email;
			// A null email short-circuits before isKakaoID is called, so isKakaoID only runs on a
			// non-null email; both cases hide the email and disable password change.
			if (email == null || isKakaoID()) {
				tvUserEmail.setVisibility(View.INVISIBLE);
				butChangePW.setEnabled(false);
				tvChangePasswordMsg.setVisibility(View.VISIBLE);
			} else {
				tvUserEmail.setText(email);
				butChangePW.setEnabled(true);
				tvChangePasswordMsg.setVisibility(View.GONE);
			}
		} else {
			butLogin.setVisibility(View.VISIBLE);
			butLogout.setVisibility(View.GONE);
			rlUserInfo.setVisibility(View.GONE);
			ivUser.setVisibility(View.GONE);
			tvUserEmail.setVisibility(View.GONE);
		}
	}

	public boolean isKakaoID() {
		// Returns true for any non-null email that has no '@'; a null email would throw here.
		return !MainUserCtrl.getInstance().userInfo.email.contains("@");
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The event is null for plain IME actions, hence the check; && binds tighter than ||, so
		// Enter counts only when an event exists.
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			// Clearing the stored nickname makes userNameChange read the text field.
			mNewNickname = null;
			userNameChange();
		}
		// Returning false leaves the event unconsumed, so the default editor handling still runs.
		return false;
	}

	public void userNameChange() {
		// Prefers the nickname stored by the confirm button; otherwise it uses the trimmed text of
		// the field.
		final String newName = mNewNickname == null ? etUserName.getText().toString().trim() : mNewNickname;
		boolean isSame = newName.equals(MainUserCtrl.getInstance().userInfo.name);

		// The old error is cleared before the early returns, so an unchanged or empty name removes
		// the error without any request.
		hideInvaildInfo();

		if (isSame) {
			return;
		}

		if (newName.length() <= 0) {
			return;
		}

		// Only a name that passes userIDValidCheck reaches the confirmation dialog.
		if (MainUserCtrl.getInstance().userIDValidCheck(getActivity(), newName, tvInvalidInfo)) {

            String msg = getString(R.string.nickNameChangeConfirm, newName);
			DialogUtil.getInstance().showYesNoDialog(getActivity(), 0, msg, false, new Fm_Dlg_Default.DlgYesNoListener() {
				@Override
				public void OnClick_Yes(Fm_Dlg_Default dlg) {
					// isUse is passed as false; the Runnable runs on the UI handler only when the
					// server reports success.
					changeName(newName, false, new Runnable() {
						@Override
						public void run() {
							changeNicknameSuccessed(newName);
						}
					});
				}
                @Override
                public void OnClick_No(Fm_Dlg_Default dlg) {
                    // Declining puts the current stored nickname back into the field.
                    etUserName.setText(MainUserCtrl.getInstance().userInfo.name);
                }
				});
		}
	}

	private void changeNicknameSuccessed(String newName) {
		// Updates the in-memory user first, then passes the new name to updateUserInfo under
		// USER_INFO_FILED.name.
		MainUserCtrl.getInstance().userInfo.name = newName;
		MainUserCtrl.getInstance().updateUserInfo(USER_INFO_FILED.name, newName);
		DialogUtil.getInstance().showToast(getActivity(), R.string.changeNickNameSuccess);
		hideInvaildInfo();
	}

	private void changeName(String nickName, boolean isUse, final Runnable afterwork) {
        // The progress dialog shown here is dismissed in OnThreadEnd.
        DialogUtil.getInstance().showProgressDialog(getActivity(), R.string.loading);
        RequestData.get().request(InitUrlHelper.updateUserNickName(nickName, isUse), new RequestDataListener() {
            @Override
            public void OnThreadStart() {
            }

            @Override
            public void OnThreadEnd() {
                DialogUtil.getInstance().dismissProgressDialog();
            }

            @Override
            public void OnFail() {
            }

            @Override
            public void OnDownloadComplete(final String result, final String rawJson) {
                // Final copies are needed because the anonymous Runnable below can capture only
                // final locals, while the values are chosen on several branches.
                final int invalidStrIDInternal;
                final boolean isDoNotModifyInternal;
                final String invalidStrInternal;

                int invalidStrID = 0;
                boolean isDoNotModify = false;
                String invalidStr = null;

                // An empty body maps to unKnownErr. On success only afterwork is posted, and
                // invalidStrID stays 0 and invalidStr null, so the later Runnable does nothing.
                if(StringUtil.isEmpty(rawJson)) {
                    invalidStrID = R.string.unKnownErr;
                } else {
                    if (RequestDataHelper.isSuccess(result)) {
                        FandomHandler.with(Fm_Setting_Default.this).post(afterwork);
                    } else if (RequestDataHelper.isDuplicatedNickName(result)) {
                        invalidStrID = R.string.duplicatedID;
                    } else if(RequestDataHelper.isNotEnoughItem(result)) {
                        invalidStrID = R.string.notEnoughItem;
                    } else if(result.startsWith("doNotModify_")) {
                        isDoNotModify = true;
                        // A reply shaped "doNotModify_T_D" splits into ["doNotModify", "T", "D"]:
                        // T is converted from the server time format to local "yyyy-MM-dd HH:mm"
                        // and D is the day limit, and both fill canNotModNickName.
                        String[] arrResult = result.split("_");
                        String time = arrResult[1];
                        time = DateUtil.convertTimeForLocalTimeZone("yyyy-MM-dd HH:mm:ss.S", "yyyy-MM-dd HH:mm", time);
                        // A failed conversion yields null, which becomes an empty string so the
                        // format call still works.
                        if(time == null) time = "";
                        String limitDay = arrResult[2];
                        invalidStr = getString(R.string.canNotModNickName, limitDay, time);
                    } else {
                        invalidStrID = R.string.inputFail;
                    }
                }

                invalidStrIDInternal = invalidStrID;
                isDoNotModifyInternal = isDoNotModify;
                invalidStrInternal = invalidStr;

                // View updates are posted through FandomHandler because the listener callback may
                // not run on the UI thread.
                FandomHandler.with(Fm_Setting_Default.this).post(new Runnable() {
                    @Override
                    public void run() {
                        // An id-based error takes precedence and hides the change-now row, since
                        // newNickname is passed as null.
                        if(invalidStrIDInternal != 0) {
                            showInvaildInfo(invalidStrIDInternal, null);
                        } else if(invalidStrInternal != null) {
                            etUserName.clearFocus();
                            butUserNameChangeConfirm.setVisibility(View.GONE);
                            // invalidStr is set only on the doNotModify branch, where
                            // isDoNotModify is true, so mNewNickname is kept and passed on.
                            if(!isDoNotModifyInternal) {
                                mNewNickname = null;
                            }
                            showInvaildInfo(invalidStrInternal, mNewNickname);
                            // Restores the stored nickname after a refused change.
                            etUserName.setText(MainUserCtrl.getInstance().userInfo.name);
                        }
                    }
                });

            }
        });
	}

    private void getSettingInfo() {
        isRun = true;
        // The server receives the date of the last successful check, with "2000-01-01" as the
        // default before any check.
        String lastSettingCheck = CommonUtil.getSharedPreferences(getActivity(), "lastSettingCheck", "2000-01-01");
        DialogUtil.getInstance().showProgressDialog(getActivity(), R.string.loading);
        RequestData.get().request(InitUrlHelper.getSettingInfo(lastSettingCheck), new RequestDataListener() {
            @Override
            public void OnThreadStart() {
            }

            @Override
            public void OnThreadEnd() {
                DialogUtil.getInstance().dismissProgressDialog();
            }

            @Override
            public void OnFail() {
                // Reports a failure as "connectFail" on both the notice and update lines.
                setSettingInfoForFail();
            }

            @Override
            public void OnDownloadComplete(final String result, final String rawJson) {
                final Map<String, Integer> mpResult = new HashMap<String, Integer>();
                try {
                    if (Values.IS_DEBUG)
                        L.p("getSettingInfo : " + rawJson);

                    // getJSONObject and getInt throw when a key is missing, so a malformed reply
                    // ends in the catch block and the failure text.
                    JSONObject obj = new JSONObject(rawJson).getJSONObject("result");
                    int isSuccess = obj.getInt("isSuccess");
                    int newNoticeCount = obj.getInt("newNC");
                    int currVersion = obj.getInt("currVersion");
                    mpResult.put("isSuccess", isSuccess);
                    mpResult.put("newNoticeCount", newNoticeCount);
                    mpResult.put("currVersion", currVersion);

                    // Anything but isSuccess == 1 counts as a failure.
                    if(mpResult.get("isSuccess") != null && mpResult.get("isSuccess").intValue() == 1) {
                        FandomHandler.with(Fm_Setting_Default.this).post(new Runnable() {
                            @Override
                            public void run() {
                                setSettingInfoForSuccess(mpResult);
                                // 성공했을 때만 저장됨.
                                CommonUtil.setSharedPreferences(getActivity(), "lastSettingCheck", DateUtil.getToday(TimeZone.getTimeZone("Greenwich")));
                            }
                        });
                    } else {
                        setSettingInfoForFail();
                    }
                } catch (Exception e) {
                    L.p("parsingJson_getSettingInfo 에러 : " + e);
                    setSettingInfoForFail();
                }
            }
        });
    }

	private void setSettingInfoForSuccess(Map<String, Integer> result) {
		// 새로운 공지사항 확인.
		int newNC;
		// A missing count is treated as 0, which shows the empty-notice text.
		if(result.get("newNoticeCount") == null)
			newNC = 0;
		else
		newNC = result.get("newNoticeCount");

		if(newNC == 0) {
			tvShowNoticeInfo.setText(R.string.noticeEmpty);
		} else {
			// newNoticeCount is an HTML format string filled with the count.
			String msg = getString(R.string.newNoticeCount, newNC);
			tvShowNoticeInfo.setText(Html.fromHtml(msg));
		}

		// 업데이트 가능한지 확인
		int version;
		if (result.get("currVersion") == null)
			version = 0;
		else
			version = result.get("currVersion");

		String currVersion = CommonUtil.getVersion(getActivity());
		boolean isNeedUpdate = false;
		// When the app version is null, isNeedUpdate stays false and the up-to-date text is shown.
		if (currVersion != null) {
			// Strips dots so that "1.2.3" becomes "123"; a server value of 124 then gives
			// "124".compareTo("123") > 0 and shows findNewVersion.
			currVersion = currVersion.replace(".", "");
			if (String.valueOf(version).compareTo(currVersion) > 0)
				isNeedUpdate = true;
			else
				isNeedUpdate = false;
		}

		if(isNeedUpdate) {
			tvUpdateInfo.setText(R.string.findNewVersion);
		} else {
			tvUpdateInfo.setText(R.string.newVersion);
		}
	}

	private void setSettingInfoForFail() {
        // Posts to the handler because it is called from network callbacks, including the catch
        // path.
        FandomHandler.with(this).post(new Runnable() {
            @Override
            public void run() {
                tvShowNoticeInfo.setText(R.string.connectFail);
                tvUpdateInfo.setText(R.string.connectFail);
            }
        });
	}

	private void showInvaildInfo(String str, String newNickname) {
		// Before the views are bound it falls back to a toast with the same text.
		if (llChangeNicknameNow == null || tvInvalidInfo == null) {
			DialogUtil.getInstance().showToast(getActivity(), str);
			return;
		}

		// A null nickname hides the change-now row; a non-null one leaves its visibility as it is.
		if (newNickname == null) {
			llChangeNicknameNow.setVisibility(View.GONE);
		}

		tvInvalidInfo.setVisibility(View.VISIBLE);
		tvInvalidInfo.setText(str);
	}

	private void showInvaildInfo(int stringID, String newNickname) {
		// getString needs an attached activity, so a detached fragment skips the message.
		if (getActivity() != null) {
			showInvaildInfo(getString(stringID), newNickname);
		}
	}

	private void hideInvaildInfo() {
		// isShown is false when any ancestor is hidden as well; both fields must already be set by
		// initViews.
		if (tvInvalidInfo.isShown()) {
			tvInvalidInfo.setVisibility(View.GONE);
		}
		if (llChangeNicknameNow.isShown()) {
			llChangeNicknameNow.setVisibility(View.GONE);
		}
	}

    @Override
    protected SettingBaseActivity getRealActivity() {
        // The host must be a SettingBaseActivity, or this cast throws ClassCastException.
        return (SettingBaseActivity)getActivity();
    }

    @Override
    public boolean allowBackPressed() {
        // While sub-screens sit on the back stack the normal handling pops them; only on the root
        // screen can a language change restart the task and consume the press.
        if(getRealActivity().hasBackStackFragment())
            return super.allowBackPressed();
        else if(isChangeLanguage) {
            SplashBaseActivity.makeRestartActivityTask(getActivity());
            return true;
        }

        return super.allowBackPressed();
    }
}
