package io.bluemoon.base;

/**
 * A screen the activity hosts as its main step: the activity asks it before handling back.
 */
public abstract class FragmentWithAllowBackPressed extends FragmentBase {

    /**
     * True once the activity has put this fragment in its main frame.
     */
    protected boolean isMainFragment = false;

    public FragmentWithAllowBackPressed(int layoutRsid) {
        super(layoutRsid);
    }

    /**
     * @return false to keep the activity from handling back itself
     */
    public boolean allowBackPressed() {
        return true;
    }

    /**
     * A main fragment that shows again, as after a back-stack pop, is the activity's current step
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isMainFragment && getActivity() instanceof FandomBaseActivity) {
            ((FandomBaseActivity) getActivity()).setCurrMainStepFragment(this);
        }
    }

    public void setMainFragment(boolean isMainFragment) {
        this.isMainFragment = isMainFragment;
    }
}
