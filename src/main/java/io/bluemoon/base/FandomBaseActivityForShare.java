package io.bluemoon.base;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.UiLifecycleHelper;

/**
 * An activity that can share to Facebook: it owns the UiLifecycleHelper that tracks the share
 * dialogs it presents and takes their results back.
 */
public abstract class FandomBaseActivityForShare extends FandomBaseActivity {

    private UiLifecycleHelper uiHelper;

    public FandomBaseActivityForShare(int contentLayoutResID_, int flMain_) {
        super(contentLayoutResID_, flMain_);
    }

    public FandomBaseActivityForShare(int contentLayoutResID_) {
        super(contentLayoutResID_);
    }

    public UiLifecycleHelper getUiHelper() {
        return uiHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        uiHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        uiHelper.onDestroy();
        super.onDestroy();
    }
}
