// Stand-in for AdRequest of the T ad SDK (served by no registry): only its error codes are used.
package com.skplanet.tad;

public class AdRequest {

    public enum ErrorCode {
        NO_AD
    }
}
