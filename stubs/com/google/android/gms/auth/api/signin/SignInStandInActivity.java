// Part of the stand-in for Google Play services' sign-in (see Auth): the screen a sign-in intent
// opens. No account can sign in here, so it closes at once and hands back "canceled".
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Bundle;

public class SignInStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
