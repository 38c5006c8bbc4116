/*
 * Downloads images on an AsyncTask in one of two modes, chosen by the constructor. Single mode
 * saves one URL to cachePath+filename in the background, then on completion decodes that file into
 * an ImageButton background. List mode decodes each URL straight into a Bitmap and hands the whole
 * list to a BitmapListListener. runTask does the background work and onTaskFinished handles the
 * result, reached through doInBackground and onPostExecute.
 */
package com.bratanor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ImageDownloadTask extends AsyncTask {
	private DownloadListener downloadListener;
	private ArrayList<String> bitmapUrls;
	private ArrayList<Bitmap> bitmaps;
	private BitmapListListener bitmapListener;
	public String url;
	public String filename;
	private ImageButton button;
	private WeakReference<ImageButton> buttonRef;
	private boolean showDirectly;
	/**
	 * Selects the mode: true sends runTask down downloadFile and onTaskFinished down the button
	 * path, false goes through bitmapUrls and bitmapListener.
	 */
	private boolean singleMode = true;
	
	/**
	 * Joined directly to filename with no separator, so it must end with a path separator.
	 */
	private String cachePath;
	public ImageDownloadTask(String url, String filename, String cachePath) {
		this.url = url;
		this.filename = filename;
		this.cachePath = cachePath;
		singleMode = true;
	}
	
	/**
	 * The context argument is not stored.
	 */
	public ImageDownloadTask(Context context, ArrayList<String> bitmapUrlArray) {
		this.bitmapUrls = bitmapUrlArray;
		singleMode = false;
	}
	
	public interface DownloadListener {
		void onDownloadResult(boolean success, String url);
	}
	
	public interface BitmapListListener {
		void onBitmapsLoaded(boolean success, ArrayList<Bitmap> bitmaps);
	}
	
	/**
	 * Returns null when the file is missing or cannot be decoded as an image.
	 */
	public static Bitmap decodeFile(String filepath) {
		Bitmap result = null;
		try {
			InputStream is = new FileInputStream(filepath);
			result = BitmapFactory.decodeStream(is);
			try {
				is.close();
			}
			catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns true only after the whole body has been written to cachePath+fileName. Any
	 * exception, or a final status other than 200, gives false.
	 */
	private boolean downloadFile(String address, String fileName) {
		boolean result = false;

		try {
			URL mringURL = new URL(address);
			
			HttpURLConnection urlConn = (HttpURLConnection) mringURL
					.openConnection();
			// A 500 ms read timeout means a stalled read throws and the download counts as failed.
			urlConn.setReadTimeout(500);
			urlConn.setDoInput(true);
			urlConn.connect();
			int response = urlConn.getResponseCode();
			// check redirect
			while (response != HttpURLConnection.HTTP_OK) {
				// A 301 or 302 is followed through its Location header and the loop checks the new
				// status. Any other non-200 code stops the download at once.
				if (response == HttpURLConnection.HTTP_MOVED_TEMP
						|| response == HttpURLConnection.HTTP_MOVED_PERM) {
					String newUrl = urlConn.getHeaderField("Location");
					URL newMringURL = new URL(newUrl);
					urlConn = (HttpURLConnection) newMringURL.openConnection();
					response = urlConn.getResponseCode();
				}
				else {
					return false;
				}
			}
			// The whole body is buffered in memory before the file is opened, so a failed read
			// leaves no partial file behind.
			InputStream in = new BufferedInputStream(urlConn.getInputStream());
			if (in != null) {
				int cnt = -1;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte buf[] = new byte[1024];
				String pathFileName = cachePath + fileName;
				
				// copy allData from input stream to buffer
				while ((cnt = in.read(buf)) != -1) {
					bos.write(buf, 0, cnt);
				}
				bos.close();
				byte[] response2 = bos.toByteArray();
				// write data to local file
				FileOutputStream fos = new FileOutputStream(pathFileName);
				fos.write(response2);
				fos.close();

				result = true;
			}
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Uses the same redirect rule as downloadFile but decodes the stream directly, returning null
	 * on a non-200 status, an exception or undecodable data.
	 */
	private Bitmap downloadBitmap(String address) {
		Bitmap result = null;
		try {
			URL mringURL = new URL(address);
			HttpURLConnection urlConn = (HttpURLConnection) mringURL
					.openConnection();
			urlConn.setReadTimeout(500);
			urlConn.setDoInput(true);
			urlConn.connect();
			int response = urlConn.getResponseCode();
			// check redirect
			while (response != HttpURLConnection.HTTP_OK) {
				if (response == HttpURLConnection.HTTP_MOVED_TEMP
						|| response == HttpURLConnection.HTTP_MOVED_PERM) {
					String newUrl = urlConn.getHeaderField("Location");
					URL newMringURL = new URL(newUrl);
					urlConn = (HttpURLConnection) newMringURL.openConnection();
					response = urlConn.getResponseCode();
				}
				else {
					return null;
				}
			}
			result = BitmapFactory.decodeStream(urlConn.getInputStream());
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Runs on the background thread, so downloadListener, when set, is called off the main thread.
	 */
	protected Boolean runTask(String... params) {
		boolean result = false;
		if (singleMode) {
			BratanorLog.logInfo("startDownloadTask for " + this.filename);
			BratanorLog.logInfo("url : " + this.url + ", filename : " + this.filename);
			result = downloadFile(this.url, this.filename);
			if (downloadListener != null) {
				downloadListener.onDownloadResult(result, this.url);
			}
		}
		else {
			BratanorLog.logInfo("bitmap download task start");
			bitmaps = new ArrayList<Bitmap>();
			if (bitmapUrls.size() > 0) {
				BratanorLog.logInfo("Bitmap array count : " + bitmapUrls.size());
				for (int i = 0; i < bitmapUrls.size(); i++) {
					BratanorLog.logInfo(i + " bitmap download ----------------------------------------" + bitmapUrls.get(i));
					Bitmap img = downloadBitmap(bitmapUrls.get(i));
					BratanorLog.logInfo("--");
					// Null bitmaps are still added, so index i in bitmaps matches index i in
					// bitmapUrls.
					bitmaps.add(img);
					if (img != null) {
						BratanorLog.logInfo("width : " + img.getWidth() + ", height : " + img.getHeight());
						// The GCD is used only to log the reduced aspect ratio. For example,
						// 1280x720 has a GCD of 80, giving "16:9".
						int gcd = CommonUtils.gcd(img.getWidth(), img.getHeight());
						int img_width = img.getWidth() / gcd;
						int img_height = img.getHeight() / gcd;
						BratanorLog.logInfo(img_width + ":" + img_height + " image.");
						BratanorLog.logInfo(i + " bitmap put in array complete");
					}
				}
				// True whenever the URL list is non-empty, even if every download failed.
				result = true;
			}
			else {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * An AsyncTask executes only once, so start and loadInto together, or either one called twice,
	 * cannot reuse the same instance.
	 */
	public void start() {
		execute(new String[0]);
	}
	
	/**
	 * The button is held through a WeakReference, which is what onTaskFinished reads.
	 */
	public void loadInto(ImageButton button, boolean showDirectly) {
		this.button = button;
		buttonRef = new WeakReference<ImageButton>(button);
		this.showDirectly = showDirectly;
		execute(new String[0]);
	}
	
	public void setBitmapListener(BitmapListListener listener) {
		this.bitmapListener = listener;
	}
	
	@SuppressWarnings("deprecation")
	protected void onTaskFinished(Boolean result) {
		BratanorLog.logInfo("finish Download Task for " + this.filename);
		isCancelled();
		// In single mode the button is touched only when loadInto was used, because start leaves
		// buttonRef null.
		if (singleMode) {
			if (buttonRef != null) {
				BratanorLog.logInfo("Button reference not null!!");
				ImageButton imgB = buttonRef.get();

				boolean downloadSuccess = result;
				if (downloadSuccess) {
					// The bitmap is read back from the cached file rather than kept from the
					// download.
					String localfileName = cachePath + filename;
					Bitmap bm = decodeFile(localfileName);

					imgB.setBackgroundDrawable(new BitmapDrawable(bm));
					
					if (showDirectly) {
						imgB.setVisibility(View.VISIBLE);
						BratanorLog.logDebug("Button visible");
					}
				}
			}
			else {
				BratanorLog.logInfo("Button reference null!!");
			}
		}
		else {
			BratanorLog.logInfo("------------------------------Bitmap download finished");
			if (bitmapListener != null) {
				// Always reports true, so listeners check individual entries for null.
				bitmapListener.onBitmapsLoaded(true, bitmaps);
			}
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return runTask((String[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onTaskFinished((Boolean)result);
	}
}
