// Stand-in for CaulyNativeAdHelper of the Cauly ad SDK (served by no registry). The ad service is
// not rebuilt: there is nothing to set up.
package com.fsn.cauly;

public class CaulyNativeAdHelper {
    private static final CaulyNativeAdHelper INSTANCE = new CaulyNativeAdHelper();

    public static CaulyNativeAdHelper getInstance() {
        return INSTANCE;
    }

    public void init() {
    }
}
