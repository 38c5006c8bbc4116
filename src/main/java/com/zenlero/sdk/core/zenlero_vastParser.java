package com.zenlero.sdk.core;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fetches a VAST document and reads it. Blocking: the constructor does the request, so it must
 * run off the main thread. Every getter has one entry per Ad, in document order; a value missing
 * from an Ad is "". When the fetch or the parse fails there are no entries.
 *
 * Besides the standard elements (Ad@id, Impression, Duration, Tracking@event, MediaFile) an Ad
 * carries its SDK settings as child elements of Extensions/Extension: Frequency, SkipUse,
 * EndcardUse, ETC, ClickProgress, VideoClick, EndcardProgress, Imp, Click, ClickType,
 * ClickThrough and Complete.
 */
class zenlero_vastParser {
	/** Tracking@event for getTrackingByType(2..6). */
	private static final String[] EVENTS = {null, null, "start", "firstQuartile", "midpoint", "thirdQuartile", "complete"};

	/**
	 * Filled only by parse, and cleared on any failure, so the getters never see part of a
	 * document.
	 */
	private final List<Element> mAds = new ArrayList<Element>();

	/**
	 * @param context unused
	 * @param timeout connect and read timeout in milliseconds
	 */
	zenlero_vastParser(Context context, String url, int timeout) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			try {
				VLog.e("[vast request] " + url);
				// Any other status leaves no entries and logs nothing.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream in = conn.getInputStream();
					try {
						parse(in);
					} finally {
						in.close();
					}
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			VLog.e("[vast error] " + e);
			mAds.clear();
		}
	}

	private void parse(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		try {
			// With external entities off, the parser does not fetch files or URLs named in the
			// document.
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception ignored) {
			// the platform parser does not support these features
		}
		// Searches all depths, so an Ad nested inside another element also counts, in document
		// order.
		NodeList ads = f.newDocumentBuilder().parse(in).getDocumentElement().getElementsByTagName("Ad");
		for (int i = 0; i < ads.getLength(); i++) mAds.add((Element) ads.item(i));
	}

	private static String text(Element parent, String tag) {
		if (parent == null) return "";
		NodeList l = parent.getElementsByTagName(tag);
		// The first match at any depth under parent counts, trimmed.
		return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
	}

	private List<String> each(String tag) {
		List<String> r = new ArrayList<String>();
		for (Element ad : mAds) r.add(text(ad, tag));
		return r;
	}

	private List<String> extension(String tag) {
		List<String> r = new ArrayList<String>();
		for (Element ad : mAds) {
			NodeList l = ad.getElementsByTagName("Extensions");
			// An Ad without Extensions still gets a "" entry, so indexes line up across all
			// getters.
			r.add(text(l.getLength() == 0 ? null : (Element) l.item(0), tag));
		}
		return r;
	}

	/** "-1" for an Ad without an id. */
	List<String> getAdsNo() {
		List<String> r = new ArrayList<String>();
		// A missing attribute reads as "", which is mapped to "-1".
		for (Element ad : mAds) r.add(ad.getAttribute("id").length() == 0 ? "-1" : ad.getAttribute("id"));
		return r;
	}

	List<String> getDuration() {
		return each("Duration");
	}

	List<String> getMediaFileUrl() {
		return each("MediaFile");
	}

	List<String> getImpressionTrackerUrl() {
		return each("Impression");
	}

	List<String> getTrackingByType(int type) {
		List<String> r = new ArrayList<String>();
		// Types outside 2..6 give "" for every Ad.
		String event = type >= 0 && type < EVENTS.length ? EVENTS[type] : null;
		for (Element ad : mAds) {
			String url = "";
			NodeList l = ad.getElementsByTagName("Tracking");
			for (int i = 0; i < l.getLength() && event != null; i++) {
				Node n = l.item(i);
				// The first Tracking with a matching event wins.
				if (event.equals(((Element) n).getAttribute("event"))) {
					url = n.getTextContent().trim();
					break;
				}
			}
			r.add(url);
		}
		return r;
	}

	/** endcardImg1^package^endcardImg2 */
	List<String> getExtensionsETC() {
		return extension("ETC");
	}

	List<String> getExtensionsClickProgress() {
		return extension("ClickProgress");
	}

	List<String> getExtensionsVideoClick() {
		return extension("VideoClick");
	}

	List<String> getExtensionsEndcardProgress() {
		return extension("EndcardProgress");
	}

	List<String> getExtensionsImp() {
		return extension("Imp");
	}

	List<String> getExtensionsClick() {
		return extension("Click");
	}

	/** type1-1, type1-2, type2, type2-1, type2-2, type3, type3-1 or type3-2 */
	List<String> getExtensionsClickType() {
		return extension("ClickType");
	}

	List<String> getExtensionsClickThrough() {
		return extension("ClickThrough");
	}

	List<String> getExtensionsComplete() {
		return extension("Complete");
	}

	/** "true" or "false" */
	List<String> getExtensionsSkipUse() {
		return extension("SkipUse");
	}

	/** "true" or "false" */
	List<String> getExtensionsEndcardUse() {
		return extension("EndcardUse");
	}

	/** d|yyyyMMdd|yyyyMMdd|limit or p|periodDays|limit */
	List<String> getExtensionsFrequency1() {
		return extension("Frequency");
	}
}
