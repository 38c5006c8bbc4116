package io.bluemoon.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.activity.write.pictureselect.PictureSelectActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Steps the screen tests share: what a screen shows, and picking a photo from the gallery. */
public class ScreenSteps {

    /** Whether a visible text view under root holds the text. */
    public static boolean shows(View root, String text) {
        // isShown also needs every ancestor visible. contains makes this a substring match.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text))
            return true;
        // Depth-first, and it stops at the first match.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (shows(((ViewGroup) root).getChildAt(i), text))
                    return true;
        return false;
    }

    /**
     * Taps the screen's add-photo button, picks a new PNG in the gallery of PictureSelectActivity
     * and hands the pick back to the screen, which then uploads it.
     */
    public static void pickPhoto(Activity screen) throws Exception {
        screen.findViewById(R.id.butAddImage).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        PictureSelectActivity picker = Robolectric.buildActivity(PictureSelectActivity.class, pick).setup().get();
        picker.findViewById(R.id.butGallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // A real 40 by 30 PNG, so whatever decodes the pick gets an actual image. The file is left
        // behind.
        File png = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // First the gallery's answer goes to the picker as a file Uri.
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Then the picker's own result goes to the screen under the original pick intent, as the
        // system would deliver it when the picker finishes.
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
