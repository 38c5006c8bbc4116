package io.bluemoon.application;

import com.facebook.Settings;

/**
 * Robolectric boots this in place of FandomApplication (its "Test" + class-name lookup). It is the
 * real application with one setting: the Facebook SDK's own background work (fetching the app's
 * settings from Facebook's servers) is not run, so no test or start reaches an outside host.
 */
public class TestFandomApplication extends FandomApplication {
    @Override
    public void onCreate() {
        // Set before super.onCreate so that nothing queued during start-up is run.
        Settings.setExecutor(command -> { });
        super.onCreate();
    }
}
