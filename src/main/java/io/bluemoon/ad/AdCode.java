/*
 * Collects the ad network identifiers used by the banner code in one class; most are read from
 * LocalValues when the class is initialized.
 */
package io.bluemoon.ad;

import io.bluemoon.values.LocalValues;

public class AdCode {

    //Bratanor
    public static final String[] BRATANOR_AD_SLOT = {
            "YOUR_BRATANOR_AD_SLOT_1",
            "YOUR_BRATANOR_AD_SLOT_2",
            "YOUR_BRATANOR_AD_SLOT_3",
            "YOUR_BRATANOR_AD_SLOT_4"
    };

    //Aplus
    public static final String APLUS_MEDIA_CODE = LocalValues.APLUS_MEDIA_CODE;
    public static final String APLUS_SECTION_CODE = LocalValues.APLUS_SECTION_CODE;

    //Realclick
    public static final String REALCLICK_CLIENT_ID = LocalValues.REALCLICK_CLIENT_ID;

    //values potion
    public static final String VALUEPOTION_CLIENT_ID = LocalValues.VALUEPOTION_CLIENT_ID;
    public static final String VALUEPOTION_SECRET = LocalValues.VALUEPOTION_SECRET;

}
