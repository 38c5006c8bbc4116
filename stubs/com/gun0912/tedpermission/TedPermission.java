// Stand-in for TedPermission (its 2.x API, which the app uses, is not served): checks the
// permissions, asks the user for the missing ones through a headless support Fragment of the
// calling FragmentActivity, then calls onPermissionGranted or onPermissionDenied with those refused.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class TedPermission {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String[] permissions = new String[0];
        private PermissionListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public void check() {
            ArrayList<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                    missing.add(permission);
            }
            if (missing.isEmpty()) {
                listener.onPermissionGranted();
            } else if (context instanceof FragmentActivity) {
                RequestFragment fragment = new RequestFragment();
                fragment.listener = listener;
                fragment.permissions = missing.toArray(new String[0]);
                ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                        .add(fragment, "TedPermission").commitAllowingStateLoss();
            } else {
                // Without a FragmentActivity, the missing permissions are reported as denied
                // without asking. TedPermission asks through its own activity from any context.
                listener.onPermissionDenied(missing);
            }
        }
    }

    /** Asks for the permissions once it is attached and reports the answer. */
    public static class RequestFragment extends Fragment {
        PermissionListener listener;
        String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Re-created after a configuration change: nobody waits for this answer any more.
            if (listener == null) {
                remove();
                return;
            }
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            ArrayList<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                // An interrupted request returns empty arrays: nothing was granted.
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    denied.add(permissions[i]);
            }
            remove();
            if (denied.isEmpty()) listener.onPermissionGranted();
            else listener.onPermissionDenied(denied);
        }

        private void remove() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
