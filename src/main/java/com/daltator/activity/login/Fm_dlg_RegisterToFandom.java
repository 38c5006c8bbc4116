/*
 * Shows a transparent, untitled sign-up dialog where the user enters an email, nickname and
 * password. Each field has a text watcher that puts a check or minus icon into the field and
 * records the result in a three-slot flag array. After a flag changes, isRegisterAbleTest enables
 * the complete button only when all three slots are true, while setDisable turns the button off
 * and hides the error text. Pressing the button hides the keyboard, briefly blocks repeat taps and
 * checks the nickname through MainUserCtrl. It then passes a UserInfoDTO to the hosting
 * LoginActivity's insertUser, which reports server rejections into the same error TextView.
 */
package com.daltator.activity.login;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.DialogFragmentBase;
import io.bluemoon.base.FandomHandler;
import io.bluemoon.db.dto.UserInfoDTO;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.StringUtil;
import io.bluemoon.utils.ViewUtil;

import java.util.Arrays;

public class Fm_dlg_RegisterToFandom extends DialogFragmentBase implements View.OnClickListener {

	private View butRegisterComplete;
	private TextView tvInvaildInfo;
	private EditText etEmail, etName, etPassword;

	/**
	 * Indices into arrIsInvalid; the array size of 3 must match these three slots.
	 */
	private int EMAIL = 0, NICKNAME = 1, PASSWORD = 2;
	/**
	 * Each slot becomes true once its field passes its check: a valid email, a non-blank nickname,
	 * or at least six password characters. Boxed Booleans start as null, so onCreateView must fill
	 * them with false before any watcher or the loop in isRegisterAbleTest unboxes them.
	 */
	private Boolean[] arrIsInvalid = new Boolean[3];
	/**
	 * Cached icons, loaded on first use by getCheckedIcon and getMinusIcon.
	 */
	private Drawable icon_check, icon_minus;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// requestFeature must be called before the dialog's content is added, so it runs here,
		// before the view is returned.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View view = inflater.inflate(R.layout.fm_dlg_register_to_fandom, null);
		// Filling with false has to happen before initViews, because initViews may append a saved
		// email and so fire the email watcher at once.
		Arrays.fill(arrIsInvalid, false);
		initViews(view);
		// The keyboard is opened on the email field after a 100 ms delay rather than during view
		// creation.
		FandomHandler.with(this).postDelayed(new Runnable() {

			@Override
			public void run() {
				CommonUtil.showKeyboard(getActivity(), etEmail);
			}
		}, 100);

		return view;
	}

	public void initViews(View v) {

		ViewUtil.setHtmlText(getActivity(), v.findViewById(R.id.tvTitle), R.string.signupEmail_html);

		tvInvaildInfo = (TextView) v.findViewById(R.id.tvInvalidInfo);
		butRegisterComplete = v.findViewById(R.id.butRegisterComplete);
		butRegisterComplete.setOnClickListener(this);

		etEmail = (EditText) v.findViewById(R.id.etEmail);
		etEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Surrounding spaces are trimmed before validation. The guard on the current flag
				// means the icon and button change only on a transition, so typing more characters
				// into an already valid address does nothing.
				String email = s.toString().trim();
				boolean isVaild = StringUtil.isValidEmail(email);
				if (isVaild) {
					if (!arrIsInvalid[EMAIL]) {
						etEmail.setCompoundDrawablesWithIntrinsicBounds(null, null, getCheckedIcon(), null);
						arrIsInvalid[EMAIL] = true;
						isRegisterAbleTest();
					}
				}
				else {
					if (arrIsInvalid[EMAIL]) {
						etEmail.setCompoundDrawablesWithIntrinsicBounds(null, null, getMinusIcon(), null);
						arrIsInvalid[EMAIL] = false;
						setDisable();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		// Appending a valid address from CommonUtil.getEmail runs the watcher above, which marks
		// the email slot valid and shows its check icon.
		String email = CommonUtil.getEmail(getActivity());
		if (StringUtil.isValidEmail(email)) {
			etEmail.append(email);
		}

		etName = (EditText) v.findViewById(R.id.etName);
		etName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Unlike the email and password watchers, this one updates the icon and flag on
				// every change, not only on transitions. A name made only of spaces trims to empty
				// and counts as missing.
				String name = s.toString().trim();
				if (name.length() > 0) {

					etName.setCompoundDrawablesWithIntrinsicBounds(null, null, getCheckedIcon(), null);
					arrIsInvalid[NICKNAME] = true;
					isRegisterAbleTest();
				}
				else {
					etName.setCompoundDrawablesWithIntrinsicBounds(null, null, getMinusIcon(), null);
					arrIsInvalid[NICKNAME] = false;
					setDisable();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		etPassword = (EditText) v.findViewById(R.id.etPassword);
		etPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Length is counted on the raw, untrimmed text: "abc12" (5 characters) shows the
				// minus icon, "abc123" (6) the check.
				if (s.length() >= 6) {
					if (!arrIsInvalid[PASSWORD]) {
						etPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, getCheckedIcon(), null);
						arrIsInvalid[PASSWORD] = true;
						isRegisterAbleTest();
					}
				}
				else {
					if (arrIsInvalid[PASSWORD]) {
						etPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, getMinusIcon(), null);
						arrIsInvalid[PASSWORD] = false;
						setDisable();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.butRegisterComplete) {

			CommonUtil.hideKeyboard(getActivity(), etName);
			CommonUtil.hideKeyboard(getActivity(), etPassword);
			CommonUtil.hideKeyboard(getActivity(), etEmail);

			// The button's state at tap time is restored 500 ms later, so repeat taps in that
			// window are ignored and a button that was off stays off.
			final boolean isEnableFandom = butRegisterComplete.isEnabled();
			butRegisterComplete.setEnabled(false);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					butRegisterComplete.setEnabled(isEnableFandom);
				}
			}, 500L);

			validateUserInfo();
		}
	}

	private void validateUserInfo() {

		// MainUserCtrl checks the nickname first and writes any error into tvInvaildInfo; only if
		// it passes is the DTO built and sent through LoginActivity.insertUser.
		final String name = etName.getText().toString().trim();
		boolean isNameVaild = MainUserCtrl.getInstance().userIDValidCheck(getActivity(), name, tvInvaildInfo);
		if (isNameVaild) {

			UserInfoDTO userInfoDTO = new UserInfoDTO();

			userInfoDTO.name = name;
			userInfoDTO.email = etEmail.getText().toString().trim();
			String passwd = etPassword.getText().toString();
			if (passwd == null) {
				tvInvaildInfo.setText(R.string.invalidPasswd);
				tvInvaildInfo.setVisibility(View.VISIBLE);
				butRegisterComplete.setEnabled(false);
			}
			else {
				userInfoDTO.password = passwd;
				getRealActivity().insertUser(userInfoDTO, tvInvaildInfo);
			}
		}
	}

	/**
	 * Enables the button only if all three slots are true. For example, with email and nickname
	 * valid but password "abc", the password slot is false, so setDisable runs.
	 */
	private void isRegisterAbleTest() {

		boolean isAble = true;
		for (boolean b : arrIsInvalid) {
			if (!b) {
				isAble = false;
				break;
			}
		}

		if (isAble)
			butRegisterComplete.setEnabled(true);
		else
			setDisable();
	}

	/**
	 * Also hides a visible error message, so an old message disappears once a field becomes
	 * invalid again.
	 */
	private void setDisable() {
		butRegisterComplete.setEnabled(false);
		if (tvInvaildInfo.isShown())
			tvInvaildInfo.setVisibility(View.GONE);
	}

	/**
	 * The cast requires the dialog to be hosted by LoginActivity; any other host throws
	 * ClassCastException.
	 */
	public LoginActivity getRealActivity() {
		return (LoginActivity) getActivity();
	}

	public Drawable getCheckedIcon() {

		if (icon_check == null)
			icon_check = getResources().getDrawable(R.drawable.i_valid_ok);
		return icon_check;
	}

	public Drawable getMinusIcon() {

		if (icon_minus == null)
			icon_minus = getResources().getDrawable(R.drawable.i_valid_default);
		return icon_minus;
	}

}
