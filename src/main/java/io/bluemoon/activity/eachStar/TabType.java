/*
 * Maps tabs to their positions in the tab bar, where each position depends on isHomeVisible, which
 * is true whenever an activity is passed. With an activity, HOME is at 0 and the other tabs take 1
 * to 4. With null, HOME gets 99 and the other tabs shift down to 0 to 3.
 */
package io.bluemoon.activity.eachStar;

import io.bluemoon.base.FandomBaseActivity;

public enum TabType{

    HOME{
        @Override
        public int getTabTypePos(FandomBaseActivity mActivity) {
            return isHomeVisible(mActivity) ? 0 : 99;
        }

    },
    TIMELINE{
        @Override
        public int getTabTypePos(FandomBaseActivity mActivity) {
            return isHomeVisible(mActivity) ? 1 : 0;
        }

    },
    SCHEDULE{

        @Override
        public int getTabTypePos(FandomBaseActivity mActivity) {
           return isHomeVisible(mActivity)? 2:  1;
        }
    },
    FANZIL{

        @Override
        public int getTabTypePos(FandomBaseActivity mActivity) {
           return isHomeVisible(mActivity)? 3:  2;
        }
    },
    BOARD{

        @Override
        public int getTabTypePos(FandomBaseActivity mActivity) {
            return isHomeVisible(mActivity)? 4:  3;
        }
    };


    public abstract int getTabTypePos(FandomBaseActivity mActivity);


    public static boolean hasFloatingButtonPos(FandomBaseActivity mActivity, int pos){
        TabType tabType = fromPos(mActivity, pos);



        // An unmatched position falls back to the default, which is HOME or TIMELINE, so position
        // 7 with an activity also returns true.
        return tabType == TIMELINE || tabType == HOME;
    }


    public static TabType fromPos(FandomBaseActivity mActivity, int position){
        TabType result = null;
        // Positions are distinct for either visibility state, so at most one constant matches.
        for(TabType v : values()){
            if(position == v.getTabTypePos(mActivity) ){
                result = v;
            }
        }
        if(result == null)result = getDefault(mActivity);

        return result;
    }

    public static TabType getDefault(FandomBaseActivity mActivity){
        return isHomeVisible(mActivity)? HOME:TIMELINE;
    }

    public static boolean isHomeVisible(FandomBaseActivity mActivity){

        // Home visibility depends only on whether an activity is present.
        return mActivity!=null;
    }
}
