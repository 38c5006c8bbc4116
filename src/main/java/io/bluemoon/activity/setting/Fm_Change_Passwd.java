/*
 * Checks a new password on the device, then asks the server to change it and reports the result.
 * The click handler checks the length and the confirmation field before sending anything. Only
 * when both pass does it clear the error line, hide the keyboard and show a progress dialog before
 * sending the request. The listener dismisses the dialog when the request thread ends. It posts
 * the success check through the fragment's FandomHandler, and that check either leaves the screen
 * or shows an error.
 */
package io.bluemoon.activity.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.base.FandomHandler;
import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.common.network.RequestData;
import io.bluemoon.common.network.RequestDataListener;
import io.bluemoon.helper.RequestDataHelper;
import io.bluemoon.utils.CommonUtil;
import io.bluemoon.utils.DialogUtil;

/**
 * Changes the password of an e-mail account: the current one, then the new one twice.
 */
public class Fm_Change_Passwd extends FragmentWithAllowBackPressed implements View.OnClickListener {

	private EditText etCurrPasswd, etNewPasswd, etNewPasswdConfirm;
	private TextView tvInvalidInfo;

	public Fm_Change_Passwd() {
		super(R.layout.fm_change_passwd);
	}

	@Override
	protected void initViews(LayoutInflater inflater, View v) {
		etCurrPasswd = (EditText) v.findViewById(R.id.etCurrPasswd);
		etNewPasswd = (EditText) v.findViewById(R.id.etNewPasswd);
		etNewPasswdConfirm = (EditText) v.findViewById(R.id.etNewPasswdConfirm);
		tvInvalidInfo = (TextView) v.findViewById(R.id.tvInvalidInfo);
		v.findViewById(R.id.butChangePasswd).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		getRealActivity().setTitle(R.string.changePassword);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		String newPasswd = etNewPasswd.getText().toString();
		// Six characters is the minimum, so "abcde" fails here. Length is checked before the
		// match, so a short password that also mismatches shows only invalidPasswd. The current
		// password gets no local check, and an empty one is sent to the server as it is.
		if (newPasswd.length() < 6) {
			showInvalidInfo(R.string.invalidPasswd);
		} else if (!newPasswd.equals(etNewPasswdConfirm.getText().toString())) {
			showInvalidInfo(R.string.passwdNotMatch);
		} else {
			// Hides a message left over from an earlier failed attempt before the new request
			// starts.
			tvInvalidInfo.setVisibility(View.GONE);
			CommonUtil.hideKeyboard(getActivity(), etNewPasswdConfirm);
			DialogUtil.getInstance().showProgressDialog(getActivity(), R.string.loading);
			RequestData.get().request(InitUrlHelper.updatePassword(etCurrPasswd.getText().toString(), newPasswd), true, true, true, new RequestDataListener() {
				@Override
				public void OnThreadEnd() {
					DialogUtil.getInstance().dismissProgressDialog();
				}

				@Override
				public void OnDownloadComplete(final String result, String rawJson) {
					FandomHandler.with(Fm_Change_Passwd.this).post(new Runnable() {
						@Override
						public void run() {
							// Any result other than success is shown as a wrong password,
							// including failures that have other causes.
							if (RequestDataHelper.isSuccess(result)) {
								DialogUtil.getInstance().showToast(getActivity(), R.string.changePasswordSuccess);
								// Leaves the screen only after the toast is shown, and only on
								// success.
								getRealActivity().onBackPressed();
							} else {
								showInvalidInfo(R.string.wrongPasswd);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Shows the error line and swaps its text; the same line serves all three checks.
	 */
	private void showInvalidInfo(int stringID) {
		tvInvalidInfo.setVisibility(View.VISIBLE);
		tvInvalidInfo.setText(stringID);
	}

	@Override
	protected FandomBaseActivity getRealActivity() {
		return (FandomBaseActivity) getActivity();
	}
}
