package io.bluemoon.utils;

import android.app.Activity;
import android.os.Environment;
import android.widget.Toast;

import com.daltator.fandomMainLibrary.R;

import io.bluemoon.values.Values;

import java.io.File;

public class IoUtil {

    /**
     * Makes the app's folders on external storage.
     */
    public static void mkSDCardDir() {
        // The root is listed first, though mkdirs would make any missing parent anyway.
        String[] dirs = {Values.SAVE_ROOT_PATH, Values.THUM_IMG_PATH, Values.SAVE_IMAGE_PATH, Values.SAVE_VOICE_PATH};
        for (String dir : dirs) {
            File f = new File(dir);
            if (!f.exists()) {
                // The result of mkdirs is not looked at, so a folder may still be absent
                // afterwards.
                f.mkdirs();
            }
        }
    }

    /**
     * True when external storage is mounted; otherwise tells the user and gives false.
     */
    public static boolean sdcardCheck(Activity activity) {
        // Anything but a mounted, writable state counts as missing, including read-only.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        Toast.makeText(activity, R.string.needSdcard, Toast.LENGTH_LONG).show();
        return false;
    }
}
