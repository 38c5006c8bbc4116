/*
 * Runs Google Sign-In through a GoogleApiClient tied to the given activity's lifecycle and turns a
 * successful account into a UserInfoDTO for the listener. signIn starts the sign-in activity with
 * request code 1000, and the host activity must forward its onActivityResult here for the result
 * to be handled. Failures only show a toast, while success calls the listener. Both
 * onActivityResult and onConnectionFailed dismiss the shared progress dialog. signOut, revoke and
 * destroy act only while the client is connected.
 */
package io.bluemoon.helper;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.daltator.fandomMainLibrary.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import io.bluemoon.db.dto.UserInfoDTO;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.L;

public class GoogleLogin implements GoogleApiClient.OnConnectionFailedListener {

	private GoogleApiClient mGoogleApiClient;

	private FragmentActivity activity;
    private GoogleLoginListener listener;

	public GoogleLogin(FragmentActivity activity, GoogleLoginListener listener)
	{
		this.activity = activity;
        this.listener = listener;
		initGoogleApi();
	}

	private void initGoogleApi()
	{
		// Configure sign-in to request the user's ID, email address, and basic
		// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(activity.getResources().getString(R.string.default_web_client_id))
				.requestEmail()
				.build();

		// The client is built once; enableAutoManage ties its connection to the activity's
		// lifecycle and sends connection failures to onConnectionFailed.
		if (mGoogleApiClient == null)
		{
			mGoogleApiClient = new GoogleApiClient.Builder(activity)
					.enableAutoManage(activity, this)
					.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
					.build();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 1000 must match the request code used in signIn; other results are ignored, but the
		// progress dialog is still dismissed.
		if (requestCode == 1000)
		{
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			if (result.isSuccess())
			{
				handleSignInResult(result);
			} else
			{
				Toast.makeText(activity, "Google SignIn Failure", Toast.LENGTH_SHORT).show();
			}
		}

		DialogUtil.getInstance().dismissProgressDialog();
	}


	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		Toast.makeText(activity, "Google SignIn Failure", Toast.LENGTH_SHORT).show();
		DialogUtil.getInstance().dismissProgressDialog();
	}

	private void handleSignInResult(GoogleSignInResult result)
	{
		final UserInfoDTO dto = new UserInfoDTO();

		final GoogleSignInAccount account = result.getSignInAccount();

		dto.name = account.getDisplayName();
		dto.email = account.getEmail();

		// The photo URL may be absent, and imgUrl is then left unset.
		if(account.getPhotoUrl() != null){
			Uri photoUri = account.getPhotoUrl();
			dto.imgUrl = photoUri.toString();
		}

		// Marks the user as Google-linked with the GooglePlus login type before handing the DTO to
		// the listener.
		dto.gpLinked = true;
		dto.loginType = UserInfoDTO.LoginType.GooglePlus;

		listener.success(dto);
	}

	public void signIn()
	{
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
		activity.startActivityForResult(signInIntent, 1000);
	}

	public void signOut()
	{
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
		{
			Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>()
			{
				@Override
				public void onResult(Status status)
				{
					L.p("Google 로그아웃됨.");
				}
			});
		}

	}

	/**
	 * When the client is null or not connected, nothing happens and callback is never invoked.
	 */
	public void revoke(final ResultCallback<Status> callback)
	{
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
		{
			Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
				@Override
				public void onResult(Status status) {
					if (callback != null) callback.onResult(status);
				}
			});
		}
	}

	/**
	 * Stops auto-management for the passed activity, disconnects and drops the client; when the
	 * client is not connected, nothing is released.
	 */
	public void destroy(FragmentActivity activity)
	{
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
		{
			if (activity != null)
			{
				mGoogleApiClient.stopAutoManage(activity);
			}

			mGoogleApiClient.disconnect();
			mGoogleApiClient = null;
		}
	}

    /**
     * Only success is reported; failures never reach the listener.
     */
    public interface GoogleLoginListener{
        void success(UserInfoDTO dto);
    }
}
