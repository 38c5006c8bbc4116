/*
 * Shows and fetches icon bitmaps, cached as files in a folder whose path is kept in the shared
 * preferences. The constructor settles that path and creates the folder. loadIconIntoButton serves
 * a cached file directly and otherwise hands the url to ImageDownloadTask. downloadIcons starts a
 * batch download whose bitmaps go to the IconsLoadedListener set through setIconsLoadedListener.
 */
package com.bratanor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;

import java.io.File;
import java.util.ArrayList;

/**
 * Image download class
 * 
 * 
 */
public class IconCache implements ImageDownloadTask.BitmapListListener,
	ImageDownloadTask.DownloadListener {

    public interface IconResultListener {
	public void onSingleIconDownloaded(boolean downloadSuccessful,
		String requestedUrl);
    }

    public interface IconsLoadedListener {
	public void onIconsLoaded(ArrayList<Bitmap> bitmapArray);
    }

    private Context context;
    private IconsLoadedListener callback;
    private IconResultListener listener;
    private String cachePath = null;

    public IconCache(Context context) {
	this.context = context;
	// On first use the app cache dir plus "/icon/" is stored under "cache_path_new". Later
	// instances reuse the stored path even if the cache dir changes.
	if (CommonUtils.getPreferenceString(this.context, "cache_path_new")
		.equals("")) {
	    this.cachePath = this.context.getCacheDir().getAbsolutePath()
		    + "/icon/";
	    CommonUtils.setPreferenceString(this.context, "cache_path_new",
		    cachePath);
	} else {
	    this.cachePath = CommonUtils.getPreferenceString(this.context,
		    "cache_path_new");
	}
	this.createIconFolder();
    }

    private void createIconFolder() {
	File iconFolder = new File(this.cachePath);
	if (iconFolder != null && !iconFolder.exists()) {
	    BratanorLog.logDebug("folder do not exist, folder path="
		    + this.cachePath);
	    // mkdir creates only the last folder level, so it relies on the parent directory already
	    // existing.
	    iconFolder.mkdir();
	} else {
	    BratanorLog.logDebug("folder exist, folder path=" + this.cachePath);
	}
    }

    public int downloadIcons(ArrayList<String> bitmapUrlArray) {
	ImageDownloadTask task = new ImageDownloadTask(this.context,
		bitmapUrlArray);
	// This anonymous listener forwards bitmaps whatever the success flag says, unlike
	// onBitmapsLoaded below, which forwards only on success. The callback is read when the task
	// reports, so setIconsLoadedListener may still be called after downloadIcons.
	task.setBitmapListener(new ImageDownloadTask.BitmapListListener() {
	    @Override
	    public void onBitmapsLoaded(boolean successfulDownload,
		    ArrayList<Bitmap> bitmapArray) {
		if (callback != null) {
		    callback.onIconsLoaded(bitmapArray);
		}
	    }
	});
	task.start();
	// Always returns 0; results arrive only through the callback.
	return 0;
    }

    public void setIconsLoadedListener(IconsLoadedListener l) {
	this.callback = l;
    }

    // ImageDownloadTask.DownloadListener implementation
    @Override
    public void onDownloadResult(boolean downloadSuccess, String requestedUrl) {
	if (this.listener != null) {
	    this.listener.onSingleIconDownloaded(downloadSuccess, requestedUrl);
	}
    }

    // ImageDownloadTask.BitmapListListener implementation
    @Override
    public void onBitmapsLoaded(boolean successfulDownload,
	    ArrayList<Bitmap> bitmapArray) {
	// A failed batch is dropped silently here, and the callback is not told.
	if (successfulDownload && this.callback != null) {
	    this.callback.onIconsLoaded(bitmapArray);
	}
    }

    public boolean loadIconIntoButton(String url, ImageButton imageButton,
	    boolean showButton) {
	if (!(url == null || url.equals(""))) {
	    // The cache file name is the text after the last '/', so "a/b/icon.png" maps to
	    // "icon.png". Urls sharing a final segment therefore share one cache file.
	    int start = url.lastIndexOf("/");

	    String filename = url.substring(start + 1);

	    File file = new File(this.cachePath + filename);
	    if (file != null && file.exists()) {

		Bitmap bm = ImageDownloadTask.decodeFile(this.cachePath
			+ filename);
		if (imageButton != null) {
		    imageButton.setBackgroundDrawable(new BitmapDrawable(bm));
		    if (showButton) {
			imageButton.setVisibility(View.VISIBLE);
		    }
		}
		// true means the icon was shown from the cache right away, and false means the download
		// was handed to ImageDownloadTask or the url was null or empty.
		return true;
	    } else {
		ImageDownloadTask imgDownload = new ImageDownloadTask(url,
			filename, this.cachePath);
		imgDownload.loadInto(imageButton, showButton);
		return false;
	    }

	} else {
	    return false;
	}

    }
}
