/*
 * Supplies the concrete splash activity class that the base application requires.
 */
package io.bluemoon.application;

import io.bluemoon.activities.SplashActivity;

public class FandomApplication extends FandomBaseApplication {
    @Override
    public Class<SplashActivity> getSplashActivityClass() {
        return SplashActivity.class;
    }
}
