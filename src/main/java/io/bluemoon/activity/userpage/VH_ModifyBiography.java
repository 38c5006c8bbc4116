/*
 * Holds the bio EditText of the editor view; show puts the current bio in and moves the cursor to
 * its end.
 */
package io.bluemoon.activity.userpage;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.daltator.fandomMainLibrary.R;

/**
 * The bio editor shown inside the profile's yes/no dialog.
 */
class VH_ModifyBiography {
    EditText etBio;

    static View initView(LayoutInflater inflater) {
        // Inflated with no parent; the caller decides where the view goes.
        return inflater.inflate(R.layout.layout_modify_biography, null);
    }

    VH_ModifyBiography(View v) {
        etBio = (EditText) v.findViewById(R.id.etBio);
    }

    void show(String bio) {
        etBio.setText(bio);
        // A null bio leaves the cursor where setText put it.
        if (bio != null)
            etBio.setSelection(bio.length());
    }
}
