/*
 * Turns a stored profile image name into a full URL for the requested size.
 */
package io.bluemoon.utils;

public class LocalUtil {
	public enum Size {
		Large, Medium, Small
	}

	/**
	 * 회원 프로파일 이미지 가져오기,
	 */
	public static String getFullProfileImgPath(final String imgpath, Size size) {
		String path = imgpath;
		if (StringUtil.isEmpty(path)) {
			path = null;
		} else {
			// Values already starting with "http" pass through; others get a size folder, so
			// "a.jpg" with Small becomes the host prefix plus "s/a.jpg".
			if (!path.startsWith("http")) {
				String header = "http://img.photohost.example/i/up/";
				switch (size) {
					case Large:
						path = header + "l/" + path;
						break;
					case Medium:
						path = header + "m/" + path;
						break;
					case Small:
						path = header + "s/" + path;
						break;
				}
			}
		}
		return path;
	}
}
