package io.bluemoon.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.daltator.fandomMainLibrary.R;

/** Answers the app's dialogs: the yes/no dialog and the list dialog. */
public class DialogSteps {

    /** Taps yes on the yes/no dialog the screen shows. */
    public static void yes(FragmentActivity screen) {
        // Idling first lets a dialog committed through a fragment transaction attach before it is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        // The yes/no dialog is found only under this tag; with no such dialog this fails with a
        // null.
        DialogFragment dlg = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("default_dlg");
        dlg.getView().findViewById(R.id.butYes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the entry of the given string in the list dialog the screen shows. */
    public static void choose(FragmentActivity screen, int stringID) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dlg = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("listView");
        ListView lvBody = (ListView) dlg.getView().findViewById(R.id.lvBody);
        for (int i = 0; i < lvBody.getAdapter().getCount(); i++)
            if (lvBody.getAdapter().getItemId(i) == stringID)
                lvBody.performItemClick(null, i, stringID);
        // Runs the screen's reaction to the pick before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
