// Stand-in for Fabric of Fabric's SDK (served by no registry). The crash-reporting service is not
// rebuilt: with() starts none of the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static final Fabric INSTANCE = new Fabric();

    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
