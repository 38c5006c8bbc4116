/*
 * Reads a whole file into a String and writes a String to a file, used to keep the uid cookie on
 * external storage. readFile returns null when the file is absent or cannot be read. writeFile
 * returns true only after the bytes are written.
 */
package com.bratanor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File Util class
 * 
 * 
 */
public class FileHelper {

	public String readFile(String path) {
		String parseRaw = null;
		File refFile = new File(path);

		if (refFile == null || refFile.exists()) {
			try {

				FileInputStream fis = new FileInputStream(refFile);
				// The buffer is sized by available() and filled with one read call, and the bytes
				// are decoded with the platform default charset.
				byte[] bs = new byte[fis.available()];
				fis.read(bs);
				parseRaw = new String(bs);
				fis.close();

			} catch (IOException e) {
				e.printStackTrace();
				BratanorLog.logWarn("SavedFile not found..");
			}
		} else {
			BratanorLog.logWarn("SavedFile not found..");
		}

		return parseRaw;
	}
	
	
	public boolean writeFile(String path,String filename,String text){
		
		boolean success = false;
		
		// Null or empty path, filename or text skips everything and returns false.
		if (!(path == null || path.equals("")) 
				&&
			!(filename == null || filename.equals("")) &&
			!(text == null || text.equals(""))
				
				) {

			File fileFolder = new File(path);

			if (fileFolder != null && !fileFolder.exists()) {
				BratanorLog.logWarn("directory is not exists. make directory.");
				fileFolder.mkdirs();
			}

			if (fileFolder == null || fileFolder.isDirectory()) {
				
				// path and filename are concatenated directly, so path must end with a separator,
				// as cacheDirPath does.
				File file = new File(path + filename);

				// An existing file is deleted first so that the new text replaces it entirely.
				if (file != null && file.isFile() && file.exists())
					file.delete();

				try {
					FileOutputStream fos = new FileOutputStream(path + filename);
					fos.write(text.toString().getBytes());
					fos.close();

				} catch (IOException e) {
					e.printStackTrace();

					// Any exception during the write returns false before the success flag is set.
					return success;
				} catch (Exception e) {
					e.printStackTrace();
					return success;
				}
				 BratanorLog.logInfo("saveSuccess");
				 success=true;
			} else {
			   BratanorLog.logWarn("given path is not directory.");

			}
		}
		return success;
	}

}
