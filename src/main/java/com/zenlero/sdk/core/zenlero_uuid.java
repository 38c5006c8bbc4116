package com.zenlero.sdk.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * The device id sent with every ad request, kept in a file on external storage.
 */
class zenlero_uuid {
	private final File mFile = new File(zenlero_file.BASE_PATH, "uuid");

	/**
	 * @return the stored id, or null when none was written yet
	 */
	String readUUID() throws IOException {
		if (!mFile.exists()) return null;
		FileInputStream in = new FileInputStream(mFile);
		try {
			// One read sized to the file; if it comes back short, only the bytes read are used.
			byte[] b = new byte[(int) mFile.length()];
			int n = in.read(b);
			String id = n > 0 ? new String(b, 0, n, "UTF-8").trim() : "";
			// An empty or blank file reads as no id.
			return id.length() == 0 ? null : id;
		} finally {
			in.close();
		}
	}

	void writeUUID() throws IOException {
		File dir = mFile.getParentFile();
		if (!dir.exists() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
		FileOutputStream out = new FileOutputStream(mFile);
		try {
			// Replaces any id already stored.
			out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
