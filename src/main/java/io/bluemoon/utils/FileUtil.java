/*
 * File helpers for downloading, hashing, listing, sizing, pruning and recompressing files, each a
 * static method with no shared state. Several catch their own exceptions and signal failure by
 * returning null, the input unchanged or a partial result instead of throwing. The image helpers
 * work together: getImageFileName derives a cache path under Values.SAVE_IMAGE_PATH from the URL,
 * downloadImageFromUrl returns that file when it already exists and otherwise downloads through
 * BitmapUtil, and compressJpg writes its output into the same folder.
 */
package io.bluemoon.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.bluemoon.values.Values;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.http.util.ByteArrayBuffer;

public class FileUtil {

	/**
	 * Reads the whole response into memory one byte at a time before writing anything, so a failed
	 * download leaves no partial file. Returns null on any error. The output stream is not closed
	 * on failure.
	 */
	public static File DownloadFromURL(String url, String saveName) {
		File file;
		try {
			file = new File(saveName);
			URL Url = new URL(url);

			URLConnection conn = Url.openConnection();
			conn.connect();

			// 파일 읽기 위한 input stream
			InputStream is = conn.getInputStream();

			// 사이즈를 알 수 없으므로 ByteArrayBuffer 사용
			BufferedInputStream bis = new BufferedInputStream(is);
			// 50 bytes is only the starting capacity; append enlarges the buffer as needed.
			ByteArrayBuffer buf = new ByteArrayBuffer(50);
			try {
				int current = 0;
				while ((current = bis.read()) != -1) {
					buf.append((byte) current);
				}
			} finally {
				bis.close();
			}

			// 파일 카피
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(buf.toByteArray());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		}

		return file;
	}

	/**
	 * Deletes only if the path exists; the result of delete is ignored, so callers cannot tell
	 * whether the file was removed.
	 */
	public static void fileDelete(String deleteFileName) {
		File file = new File(deleteFileName);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 정렬 방식
	 * 
	 * 1: 최근 수정 날짜 순으로 정렬
	 */
	public static File[] getFilesFromDir(String folderPath, int fileSortBy) {
		if (StringUtil.isEmpty(folderPath)) {
			return null;
		}

		File folder = new File(folderPath);
		if (folder == null) {
			return null;
		}

		// listFiles returns null when the path is not a readable directory, and that null is
		// passed on.
		File[] files = folder.listFiles();
		if (files == null) {
			return null;
		}

		// Only 1 sorts; any other value returns the array in whatever order listFiles gave.
		switch (fileSortBy) {
		case 1:
			// modify 된 순으로 정렬
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File f1, File f2) {
					long l1 = f1.lastModified(), l2 = f2.lastModified();
					// Reversed comparison puts the newest first: files modified at 100 and 200
					// compare as 1, so the one at 200 comes first.
					return l1 < l2 ? 1 : (l1 == l2 ? 0 : -1);
				}
			});
			break;
		}

		return files;
	}

	/**
	 * Reads the whole file into one array sized from file.length and digests it with SHA, which
	 * Java maps to SHA-1; any exception, including a missing file, yields null.
	 */
	public static String generateHash(File file) {
		MessageDigest md;
		String hash = null;
		try {
			md = MessageDigest.getInstance("SHA");

			byte[] data = new byte[(int) file.length()];
			FileInputStream fis = new FileInputStream(file);
			fis.read(data);
			fis.close();

			md.update(data);
			byte[] digest = md.digest();
			// Signum 1 keeps the digest non-negative; toString(16) drops leading zeros, so the hex
			// string can be shorter than 40 characters.
			hash = new BigInteger(1, digest).toString(16);
		} catch (Exception e) {

		}

		return hash;
	}

	/**
	 * Returns the cached file without downloading when its derived name already exists; otherwise
	 * downloads through BitmapUtil, notifies the gallery of the saved path on success, and returns
	 * the downloaded file or null.
	 */
	public static File downloadImageFromUrl(Activity activity, String url) {
		if (activity == null || url == null) {
			return null;
		}
		// The name depends only on the URL string's hashCode and format, so two URLs with equal
		// hash codes and format share one cached file.
		String fileName = getImageFileName(url);
		final File fChk = new File(fileName);
		if (!fChk.exists()) {
			boolean isSucess = false;
			final File[] result = { null };

			if (!isSucess) {
				result[0] = BitmapUtil.DownloadImageFromUrl(url, BitmapUtil.DownloadPath.SAVE_IMAGE);
				if (result[0] != null) {
					// The gallery is told the path BitmapUtil actually saved to, which need not
					// match the derived name checked above.
					fileName = result[0].getAbsolutePath();
					isSucess = true;
				}
			}

			if (isSucess) {
				CommonUtil.notifyGalleryApp(activity, fileName);
			}
			return result[0];
		} else {
			return fChk;
		}
	}

	/**
	 * Builds SAVE_IMAGE_PATH/Fandom_ plus hash plus type suffix; String.hashCode can be negative,
	 * giving names such as Fandom_-42 followed by the suffix. Returns null if BitmapUtil throws.
	 */
	public static String getImageFileName(String url) {
		String fileName = null;
		try {
			String imgType = BitmapUtil.getImageFormatType(url);
			fileName = Values.SAVE_IMAGE_PATH + "/Fandom_" + url.hashCode() + imgType;
		} catch (Exception e) {

		}
		return fileName;
	}

	public static File compressImage(File file) {
		// Matches a case-sensitive substring anywhere in the name: a.jpeg is compressed, while
		// PHOTO.JPG is returned unchanged.
		if (file.getName().contains("jpg") || file.getName().contains("jpeg")) {
			file = compressJpg(file);
		} else if (file.getName().contains("png")) {
		}

		return file;
	}

	/**
	 * Re-encodes at JPEG quality 85 into the fixed file compress.jpg, so each call overwrites the
	 * previous output. Any failure, including a stream that decodes to no bitmap, is logged and
	 * the original file is returned.
	 */
	private static File compressJpg(File jpg) {
		try {
			InputStream in = new FileInputStream(jpg);
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				File file = new File(Values.SAVE_IMAGE_PATH + "/compress.jpg");
				OutputStream out = new FileOutputStream(file);
				try {
					if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)) {
						throw new Exception("Failed to save the image as a JPEG");
					}

					return file;
				} finally {
					out.close();
				}

			} finally {
				in.close();
			}
		} catch (Exception e) {
			L.p("compressJpg Error : " + e);
		}

		return jpg;
	}

	/**
	 * Sums file sizes recursively; an exception such as listFiles returning null is caught at that
	 * level, so the total just leaves out that folder's remaining entries.
	 */
	public static long checkDirecotrySize(File targetFolder) {
		long result = 0;
		try {
			File[] listFile = targetFolder.listFiles();

			for (int i = 0; i < listFile.length; i++) {
				if (listFile[i].isFile()) {
					result += listFile[i].length();
				} else {
					result += checkDirecotrySize(listFile[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/*
	 * 수정 시각이 가장 오래된 파일부터 최대 80개까지 삭제한다.
	 */
	public static void DeleteTheOldestFile(String strFolderPath) {
		// A missing folder gives null, and then nothing is deleted.
		File[] arrFiles = new File(strFolderPath).listFiles();
		if (arrFiles == null) {
			return;
		}
		// Oldest first, so the loop below removes the oldest files.
		Arrays.sort(arrFiles, new Comparator<File>() {
			public int compare(File f1, File f2) {
				return Long.compare(f1.lastModified(), f2.lastModified());
			}
		});

		long nLastModifiedDate = 0;

		int FileCount = 0;

		for (File file : arrFiles) {

			// FileCount counts each file passed to delete, whatever delete returns, so at most 80
			// deletions are attempted.
			if (FileCount >= 80) {
				return;
			}

			// Sorted oldest first, so each file is at least as new as the last deleted one.
			if (nLastModifiedDate <= file.lastModified()) {

				nLastModifiedDate = file.lastModified();
				/* 파일 삭제 */
				file.delete();

				FileCount++;
			}
		}
	}

	/**
	 * inJustDecodeBounds reads only the image header, so no pixels are loaded; BitmapFactory sets
	 * width and height to -1 when the header cannot be decoded.
	 */
	public static boolean checkIfImageFile(File file) {
		if ( !file.isFile() ) {
			// Check if file actually exists
			return false;
		}
		else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			if (options.outWidth != -1 && options.outHeight != -1) {
				// Image
				return true;
			}
		}
		return false;
	}
}
