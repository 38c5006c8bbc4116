/*
 * Starts an image crop with the Crop library, writing the result to a fresh temp file, and hands
 * back that file's Uri after the activity result. doCrop stores the output Uri in the static
 * mImageCaptureUri. onActivityResult returns it when the result is OK, so a second doCrop before
 * the result replaces the first Uri.
 */
package io.bluemoon.fileuploader;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.soundcloud.android.crop.Crop;

import io.bluemoon.externalsource.FileCache;
import io.bluemoon.utils.CommonUtil;

import java.io.File;

public class FileCroper {

	public static Uri mImageCaptureUri = null;
	
	public static boolean doCrop(Activity activity, Uri imageCaptureUri, int requestCode,
			int[] excW_Y) {
		return doCrop(activity, null, imageCaptureUri, requestCode, excW_Y);
	}
	
	public static boolean doCrop(Activity activity, Fragment fm,
			Uri imageCaptureUri, int requestCode, int[] excW_Y) {
		if(CommonUtil.hasNull(activity)) return false;

		boolean isCropping = false;
		
		// The current time in milliseconds is the URL key, so the file name is the hashCode of
		// that digit string.
		File tempFile = FileCache.getInstance(activity).getFile(FileCache.CacheFolder.Temp, "" + System.currentTimeMillis());
		mImageCaptureUri = Uri.fromFile(tempFile);
		Crop crop = Crop.of(imageCaptureUri, mImageCaptureUri).asSquare();

		// excW_Y, when given, needs at least two entries, aspect width then height, which take the
		// place of the square aspect.
		if (excW_Y != null)
			crop.withAspect(excW_Y[0], excW_Y[1]);
		if (fm != null)
			crop.start(activity, fm, requestCode);
		else
			crop.start(activity, requestCode);
		isCropping = true;
		return isCropping;
	}

	public static Uri  onActivityResult(int resultCode) {
		if (resultCode != Activity.RESULT_OK) {
			return null; 
		}else{
			return mImageCaptureUri;
		}
	}

}
