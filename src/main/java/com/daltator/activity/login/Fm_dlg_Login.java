/*
 * Dialog that asks for e-mail and password, offers e-mails stored in the local database as
 * suggestions, and checks the input locally before handing it on.
 */
package com.daltator.activity.login;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.DialogFragmentBase;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.UserInfoDTO;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.StringUtil;

import java.util.ArrayList;

/**
 * E-mail log-in: sends the e-mail and password without a name, which the server takes as a
 * log-in, and ends in LoginActivity.insertUser as sign-up does.
 */
public class Fm_dlg_Login extends DialogFragmentBase implements View.OnClickListener {

	private TextView tvInvaildInfo;
	private AutoCompleteTextView etEmail;
	private EditText etPassword;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// requestFeature has to run before the dialog gets its content, which happens only after
		// onCreateView returns.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// Inflated with a null parent, so the layout root's own layout parameters are dropped.
		View v = inflater.inflate(R.layout.fm_dlg_login, null);
		tvInvaildInfo = (TextView) v.findViewById(R.id.tvInvalidInfo);
		etEmail = (AutoCompleteTextView) v.findViewById(R.id.etEmail);
		etPassword = (EditText) v.findViewById(R.id.etPassword);
		v.findViewById(R.id.butLogin).setOnClickListener(this);

		// E-mails that logged in on this device, newest first; the newest is filled in.
		ArrayList<String> emails = DBHandler.getInstance().getLoginedEmailList();
		// The dropdown is built from the same list, so its first entry is also the pre-filled one.
		etEmail.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, emails));
		if (!emails.isEmpty())
			etEmail.setText(emails.get(0));
		return v;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.butLogin) {

			CommonUtil.hideKeyboard(getActivity(), etPassword);
			// The e-mail is trimmed but the password is taken as typed, so spaces count toward its
			// length.
			String email = etEmail.getText().toString().trim();
			String passwd = etPassword.getText().toString();

			// The error label is shown first and hidden again only when both checks pass. Only the
			// first failing check's message appears, so a bad e-mail hides a short password.
			tvInvaildInfo.setVisibility(View.VISIBLE);
			if (!StringUtil.isValidEmail(email)) {
				tvInvaildInfo.setText(R.string.invalidEmail);
			}
			else if (passwd.length() < 6) {
				tvInvaildInfo.setText(R.string.invalidPasswd);
			}
			else {
				tvInvaildInfo.setVisibility(View.GONE);
				UserInfoDTO userInfoDTO = new UserInfoDTO();
				userInfoDTO.email = email;
				// The host activity must be a LoginActivity, or the cast in the next line throws.
				userInfoDTO.password = passwd;
				((LoginActivity) getActivity()).insertUser(userInfoDTO, tvInvaildInfo);
			}
		}
	}
}
