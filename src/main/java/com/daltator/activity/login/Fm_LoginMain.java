/*
 * Runs a login screen offering email sign-up, login, Facebook and, unless LocaleUtil reports a
 * China store build, Google sign-in. isUseGoogleLogin decides whether the Google row is shown,
 * clickable and animated, and whether a GoogleLogin helper is created and destroyed. After the
 * activity is created, API levels above 10 animate the buttons in after a 100 ms delay through
 * initAnims then startAnims, while older levels show them at once via showAll. Sign-up and social
 * buttons first open a terms dialog whose Yes button dismisses it and runs the chosen action.
 */
package com.daltator.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomHandler;
import io.bluemoon.base.FragmentWithAllowBackPressed;
import io.bluemoon.db.dto.UserInfoDTO;
import io.bluemoon.externalsource.AnimationListener_Appear;
import io.bluemoon.helper.GoogleLogin;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.LocaleUtil;
import io.bluemoon.utils.ViewUtil;

public class Fm_LoginMain extends FragmentWithAllowBackPressed implements View.OnClickListener {
	/**
	 * The latest terms dialog shown, kept so that its Yes button can dismiss it.
	 */
	Dialog dialog = null;
	protected GoogleLogin googleLogin;

	/**
	 * Stays false until initValuesBeforeInitviews sets it; initViews, onActivityCreated and
	 * onDestroyView all read it, so it must be set before them.
	 */
	boolean isUseGoogleLogin = false;
	// anims
	private Animation anim_appear_down_1;
	private Animation anim_appear_down_2;
	private Animation anim_appear_down_3;

	private Animation anim_appear_up_1;
	private Animation anim_appear_up_2;
	private Animation anim_appear_up_3;
	private Animation anim_appear_up_4;
	private Animation anim_appear_up_5;

	private Animation anim_fade_out;

	private View flLineThrough;
	private View tvLoginOneSec;

	private View butSignupEmail;
	private View butLogin;

	private View llFacebook;
	private View llGoogle;
	private View llKakao;
	private View llWeibo;

	public Fm_LoginMain() {
		super(R.layout.fm_login_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only when attached, since getRealActivity would be null otherwise.
		if (getActivity() != null) {
			getRealActivity().setTitle("");
			getRealActivity().getSupportActionBar().hide();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (isUseGoogleLogin)
			googleLogin = new GoogleLogin(getActivity(), new GoogleLogin.GoogleLoginListener() {
				@Override
				public void success(UserInfoDTO userInfoDTO) {
					getRealActivity().insertUser(userInfoDTO, null);
				}
			});

		if (Build.VERSION.SDK_INT > 10) {
			FandomHandler.with(this).postDelayed(new Runnable() {
				@Override
				public void run() {
					// Skips the animation if the fragment was detached during the 100 ms delay,
					// since loadAnimation needs the activity.
					if (getActivity() != null) {
						initAnims();
						startAnims();
					}
				}
			}, 100);
		} else
			showAll();

	}

	@Override
	protected void initValuesBeforeInitviews() {
		super.initValuesBeforeInitviews();
		
		if(LocaleUtil.isChinaStoreBuild())
			isUseGoogleLogin = false;
		else
			isUseGoogleLogin = true;
	}

	@Override
	public void onDestroyView() {
		// Guarded by the same flag as creation, because googleLogin is null when Google login is
		// off.
		if (isUseGoogleLogin)
			googleLogin.destroy(getRealActivity());
		super.onDestroyView();
	}

	/**
	 * The path without animation makes the buttons visible directly, and the Google row only when
	 * it is in use.
	 */
	private void showAll() {

		butLogin.setVisibility(View.VISIBLE);
		butSignupEmail.setVisibility(View.VISIBLE);

		tvLoginOneSec.setVisibility(View.VISIBLE);

		llFacebook.setVisibility(View.VISIBLE);

		flLineThrough.setVisibility(View.VISIBLE);
		
		if (isUseGoogleLogin)
			llGoogle.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts each view's entrance and attaches an AnimationListener_Appear bound to that same
	 * view; the Google row is skipped when it is unused.
	 */
	private void startAnims() {
		butLogin.startAnimation(anim_appear_down_1);
		butSignupEmail.startAnimation(anim_appear_down_2);

		tvLoginOneSec.startAnimation(anim_appear_up_1);

		llFacebook.startAnimation(anim_appear_up_2);
		
		if (isUseGoogleLogin)
			llGoogle.startAnimation(anim_appear_up_3);

		flLineThrough.startAnimation(anim_fade_out);

		anim_appear_down_1.setAnimationListener(new AnimationListener_Appear(butLogin));
		anim_appear_down_2.setAnimationListener(new AnimationListener_Appear(butSignupEmail));

		anim_appear_up_1.setAnimationListener(new AnimationListener_Appear(tvLoginOneSec));

		anim_appear_up_2.setAnimationListener(new AnimationListener_Appear(llFacebook));
		if (isUseGoogleLogin)
			anim_appear_up_3.setAnimationListener(new AnimationListener_Appear(llGoogle));

		anim_fade_out.setAnimationListener(new AnimationListener_Appear(flLineThrough));
	}

	private void initAnims() {

		anim_appear_down_1 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_appear_down_fast);
		anim_appear_down_2 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_appear_down_fast);
		anim_appear_down_3 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_appear_down_fast);

		anim_appear_up_1 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_appear_up);
		anim_appear_up_2 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_appear_up);

		anim_appear_up_3 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_appear_up);
		anim_appear_up_4 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_appear_up);

		anim_fade_out = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_fade_out_2);
		
		anim_appear_up_5 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_appear_up);

		// Staggers the entrances: up_1 starts at once, up_2 at 50 ms, up_3 at 80 ms, and the two
		// started down animations at 140 and 170 ms.
		anim_appear_up_2.setStartOffset(50);
		anim_appear_up_3.setStartOffset(80);
		anim_appear_up_4.setStartOffset(110);
		anim_appear_up_5.setStartOffset(140);

		anim_appear_down_1.setStartOffset(140);
		anim_appear_down_2.setStartOffset(170);
		anim_appear_down_3.setStartOffset(170);

	}

	@Override
	protected void initViews(LayoutInflater inflater, View v) {

		flLineThrough = v.findViewById(R.id.flLineThrough);

		tvLoginOneSec = v.findViewById(R.id.tvLoginOneSec);

		butSignupEmail = v.findViewById(R.id.butSignupEmail);

		butLogin = v.findViewById(R.id.butLogin);

		llFacebook = v.findViewById(R.id.llFacebook);

		llGoogle = v.findViewById(R.id.llGoogle);
		llKakao = v.findViewById(R.id.llKakao);
		llWeibo = v.findViewById(R.id.llWeibo);
		
		// INVISIBLE keeps the Google row's space for its entrance animation, while GONE removes
		// the row from the layout when Google login is off.
		if (isUseGoogleLogin)
			llGoogle.setVisibility(View.INVISIBLE);
		else
			llGoogle.setVisibility(View.GONE);
		
		// The Kakao and Weibo rows are always hidden here and get no click listener.
		llKakao.setVisibility(View.GONE);
		llWeibo.setVisibility(View.GONE);

		// set click
		butSignupEmail.setOnClickListener(this);
		butLogin.setOnClickListener(this);
		llFacebook.setOnClickListener(this);

		if (isUseGoogleLogin)
			llGoogle.setOnClickListener(this);

		ViewUtil.setHtmlText(getActivity(), tvLoginOneSec, R.string.loginOneSec_html);
		ViewUtil.setHtmlText(getActivity(), butSignupEmail, R.string.signupEmail_html);
	}

	@Override
	public void onClick(View v) {
		// Email sign-up, Facebook and Google go through the terms dialog first, while plain login
		// opens its dialog directly.
		int id = v.getId();
		if (id == R.id.butSignupEmail) {
			showTermsDialog(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new Fm_dlg_RegisterToFandom().show(getFragmentManager(), "RegisterToFandom");
				}
			});
		} else if (id == R.id.butLogin) {
			new Fm_dlg_Login().show(getFragmentManager(), "LogIn");
		} else if (id == R.id.llFacebook) {
			showTermsDialog(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getRealActivity().facebookLogin();
				}
			});
		} else if (id == R.id.llGoogle) {
			showTermsDialog(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					googleLogin.signIn();
				}
			});
		} else if (id == R.id.llWeibo) {
			showTermsDialog(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getRealActivity().weiboLogin();
				}
			});
		} else if (id == R.id.llKakao) {
		}
	}

	@Override
	public LoginActivity getRealActivity() {
		// Assumes the host is a LoginActivity; any other host would throw ClassCastException.
		return (LoginActivity) getActivity();
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		googleLogin.onActivityResult(requestCode, responseCode, intent);
	}

	private void showTermsDialog(final View.OnClickListener listener) {
		// DialogUtil is initialised with the activity before getInstance is used. Each call
		// replaces the dialog field, and Yes dismisses that dialog before calling the listener
		// with the Yes view.
		DialogUtil.init(getRealActivity());
		View v = View.inflate(getRealActivity(), R.layout.dialog_terms_agreement, null);
		v.findViewById(R.id.butYes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null)
					dialog.dismiss();
				listener.onClick(v);
			}
		});
		dialog = DialogUtil.getInstance().showCustomAlertDialog(getRealActivity(), v, false);
	}
}
