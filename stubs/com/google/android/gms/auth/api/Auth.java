// Stand-in for Auth of Google Play services' auth library (its served versions do not fit the
// 8.4.0 Play services base the app is built on). The sign-in service is not rebuilt: its client
// connects at once, sign-in goes through SignInStandInActivity and always answers "not signed in",
// and signing out or revoking succeeds with nothing to undo.
package com.google.android.gms.auth.api;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API",
            new Api.zza<SignInClient, GoogleSignInOptions>() {
                @Override
                public SignInClient zza(Context context, Looper looper, zzf settings, GoogleSignInOptions options,
                                        GoogleApiClient.ConnectionCallbacks callbacks,
                                        GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new SignInClient(callbacks);
                }
            }, new Api.zzc<SignInClient>());

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent().setClassName(client.getContext(), SignInStandInActivity.class.getName());
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            // The returned intent is ignored and every result is SIGN_IN_REQUIRED with no account,
            // unlike Play services, which reads the signed-in account or the error out of the
            // intent.
            return new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            // Both this call and revokeAccess succeed at once without reaching any service, where
            // Play services signs the account out or revokes the app's access to it.
            return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SUCCESS));
        }

        @Override
        public PendingResult<Status> revokeAccess(GoogleApiClient client) {
            return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SUCCESS));
        }
    };

    /** The connection to the sign-in service: it is there as soon as it is asked for. */
    static final class SignInClient implements Api.zzb {
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        private boolean connected;

        SignInClient(GoogleApiClient.ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public void zza(GoogleApiClient.zza progress) {
            connected = true;
            progress.zza(new ConnectionResult(ConnectionResult.SUCCESS));
            callbacks.onConnected(null);
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public void zza(zzp accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean zzmE() {
            return false;
        }

        @Override
        public boolean zznb() {
            return false;
        }

        @Override
        public Intent zznc() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder zzoT() {
            return null;
        }
    }
}
