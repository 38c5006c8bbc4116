/*
 * Shows a full-screen help page at most once per key. show() checks a shared-preferences flag
 * named "InterstitialHelp:" plus the type, shows the dialog, then sets the flag. onCreateView
 * fills the page with the home help text and closes it on a tap anywhere.
 */
package io.bluemoon.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.base.DialogFragmentBase;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.utils.CommonUtil;

/**
 * A full-screen help page, shown the first time its screen appears; a tap closes it.
 * Type 2 is the home tab's help.
 */
public class Fm_Dlg_InterstitialHelp extends DialogFragmentBase {

    public static void show(FandomBaseActivity activity, int type) {
        String key = "InterstitialHelp:" + type;
        // Any type but 2 returns at once, as does type 2 when its flag is already true. On the
        // first call, "InterstitialHelp:2" reads false and the page is shown.
        if (type != 2 || CommonUtil.getSharedPreferences(activity, key, false))
            return;
        try {
            new Fm_Dlg_InterstitialHelp().show(activity.getSupportFragmentManager(), key);
            // The flag is set only when show() did not throw. If the fragment manager refuses with
            // IllegalStateException, for example after state is saved, the page is tried again
            // next time.
            CommonUtil.setSharedPreferences(activity, key, true);
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both window calls come before the view is returned, because requestFeature has to run
        // before the dialog's content is set.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.fm_dlg_interstitial_help, container, false);
        ((TextView) v.findViewById(R.id.tvHelp)).setText(R.string.helpHome);
        // The whole page is the tap target.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }
}
