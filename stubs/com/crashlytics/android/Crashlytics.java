// Stand-in for Crashlytics (served by no registry). The crash-reporting service is not rebuilt:
// a kit that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
