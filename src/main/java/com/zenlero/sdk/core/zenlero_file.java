package com.zenlero.sdk.core;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Files of the SDK on external storage: impression counts for frequency capping, one file per
 * cap type, ad and count kind holding a count per day (yyyyMMdd), and the creative cache.
 */
class zenlero_file {
	/**
	 * Fixed when the class loads, so a later change of storage location is not seen.
	 */
	static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlero";
	/**
	 * Not final. Each download reads it when its thread starts.
	 */
	static String _MEDIA_PATH_ = BASE_PATH + "/media";
	/**
	 * URLs now downloading, shared by all instances and guarded by locking on the set itself.
	 */
	private static final Set<String> sDownloading = new HashSet<String>();

	private File freqFile(String type, String adsNo, String kind) {
		// Example: type "d", ad "12", kind "imp" gives freq/d_12_imp.
		return new File(BASE_PATH + "/freq", type + "_" + adsNo + "_" + kind);
	}

	private Properties load(File f) throws IOException {
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(f);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return p;
	}

	private static String day(Date date) {
		// A new formatter every call, since SimpleDateFormat is not thread-safe. Days follow the
		// device time zone.
		return new SimpleDateFormat("yyyyMMdd").format(date);
	}

	/**
	 * Sets today's count.
	 */
	void writeFreqFile(String type, String adsNo, String kind, String count) {
		File f = freqFile(type, adsNo, kind);
		try {
			// Earlier days are kept, so the file holds the whole history of this ad.
			Properties p = f.exists() ? load(f) : new Properties();
			// Replaces today's value rather than adding to it; the caller passes the new total.
			p.setProperty(day(new Date()), count);
			// The folder must exist before FileOutputStream can create the file.
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			try {
				p.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			VLog.e("[writeFreqFile] " + e);
		}
	}

	/**
	 * Sum of the counts of the days from..to (yyyyMMdd, both included). Throws when nothing was
	 * written for this ad yet.
	 */
	String readFreqFile(String type, String adsNo, String kind, String from, String to) throws IOException {
		Properties p = load(freqFile(type, adsNo, kind));
		int sum = 0;
		for (String d : p.stringPropertyNames()) {
			try {
				// Compared as numbers, which orders correctly because yyyyMMdd grows with the
				// date. Keys or counts that do not parse are logged and skipped.
				if (Integer.parseInt(d) >= Integer.parseInt(from) && Integer.parseInt(d) <= Integer.parseInt(to))
					sum += Integer.parseInt(p.getProperty(d));
			} catch (NumberFormatException e) {
				VLog.e("[readFreqFile] " + e);
			}
		}
		return String.valueOf(sum);
	}

	String readTodayFreqFile(String type, String adsNo, String kind) throws IOException {
		// A missing entry for today reads as "0", but a missing file still throws.
		return load(freqFile(type, adsNo, kind)).getProperty(day(new Date()), "0");
	}

	/**
	 * Sum of the counts of the last periodDays days, today included.
	 */
	String readFreqFile1(String type, String adsNo, String kind, int periodDays) throws IOException {
		Calendar c = Calendar.getInstance();
		String to = day(c.getTime());
		// Example: periodDays 7 on the 10th covers the 4th to the 10th. With 0 or less, from falls
		// after to and the sum is "0".
		c.add(Calendar.DATE, 1 - periodDays);
		return readFreqFile(type, adsNo, kind, day(c.getTime()), to);
	}

	boolean checkDownaloading(String url) {
		synchronized (sDownloading) {
			// Only a snapshot; a download may start or end right after.
			return sDownloading.contains(url);
		}
	}

	/**
	 * Downloads the creative into _MEDIA_PATH_ in the background. The file takes its name only
	 * once it is complete.
	 */
	void creativeDownload(final String url, final String fileName) {
		synchronized (sDownloading) {
			// A second call for the same URL is dropped while the first runs, even with another
			// file name.
			if (!sDownloading.add(url)) return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				File dir = new File(_MEDIA_PATH_);
				// Data goes to ".part" and is renamed at the end, so a file under fileName is
				// always complete.
				File tmp = new File(dir, fileName + ".part");
				try {
					dir.mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(zenlero_constant.NETWORK_CONNECTION_TIMEOUT);
					conn.setReadTimeout(zenlero_constant.NETWORK_READ_TIMEOUT);
					try {
						// Any status other than 200 fails the download.
						if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + conn.getResponseCode());
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(tmp);
						try {
							byte[] buf = new byte[8192];
							for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
						} finally {
							out.close();
							in.close();
						}
					} finally {
						conn.disconnect();
					}
					if (!tmp.renameTo(new File(dir, fileName))) throw new IOException("rename failed");
				} catch (IOException e) {
					VLog.e("[creativeDownload] " + url + " " + e);
					// Removes the partial file; nothing was written under fileName.
					tmp.delete();
				} finally {
					synchronized (sDownloading) {
						// Cleared on failure too, so a later call can try again.
						sDownloading.remove(url);
					}
				}
			}
		}).start();
	}

	/**
	 * Where the button image of the given CDN path is kept.
	 */
	File getButtonPath(String path) {
		// Only the last path segment is kept, so two paths with the same file name share one file.
		return new File(BASE_PATH + "/button", new File(path).getName());
	}
}
