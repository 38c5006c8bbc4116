// Stand-in for CaulyAdInfoBuilder of the Cauly ad SDK (served by no registry). The ad service is
// not rebuilt, so the settings are taken and change nothing.
package com.fsn.cauly;

public class CaulyAdInfoBuilder {

    public CaulyAdInfoBuilder(String appCode) {
    }

    public CaulyAdInfoBuilder effect(String effect) {
        return this;
    }

    public CaulyAdInfoBuilder bannerHeight(String bannerHeight) {
        return this;
    }

    public CaulyAdInfoBuilder enableDefaultBannerAd(boolean enable) {
        return this;
    }

    public CaulyAdInfo build() {
        return new CaulyAdInfo();
    }
}
