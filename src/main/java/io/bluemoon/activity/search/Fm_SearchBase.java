package io.bluemoon.activity.search;

import io.bluemoon.base.FragmentBase;
import io.bluemoon.common.network.RequestBundle;

/**
 * One tab of SearchActivity: it remembers the keyword it last searched and pages its results
 * through requestBundle, which the activity resets for each new keyword.
 */
public abstract class Fm_SearchBase extends FragmentBase {
    /**
     * Empty until the first search.
     */
    public String lastSearchTarget = "";
    /**
     * A placeholder until the tab's initViews replaces it with one bound to its list.
     */
    public RequestBundle<?> requestBundle = new RequestBundle<>();

    public Fm_SearchBase(int layoutRsid) {
        super(layoutRsid);
    }

    /**
     * Requests the next page for the keyword; an empty keyword shows nothing.
     */
    public abstract void getData(String keyword);

    @Override
    protected SearchActivity getRealActivity() {
        return (SearchActivity) getActivity();
    }
}
