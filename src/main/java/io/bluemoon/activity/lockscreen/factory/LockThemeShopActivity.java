package io.bluemoon.activity.lockscreen.factory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.utils.CommonUtil;

/**
 * Where a theme is got. No theme can be downloaded from the server, so the way to one is to make
 * it; once made, this screen closes.
 */
public class LockThemeShopActivity extends FandomBaseActivity implements View.OnClickListener {

    public static void startActivity(FandomBaseActivity activity) {
        CommonUtil.startActivity(activity, LockThemeShopActivity.class, null);
    }

    public LockThemeShopActivity() {
        super(R.layout.activity_lock_theme_shop);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lockThemeShop);
        findViewById(R.id.butCreate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Request code 128 must match the check in onActivityResult.
        LockThemeCreateActivity.startActivityForResult(this, 128, new Bundle());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen closes only when the create screen returns RESULT_OK. Backing out of it
        // leaves this screen open.
        if (requestCode == 128 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
}
