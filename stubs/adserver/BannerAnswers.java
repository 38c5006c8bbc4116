package adserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the ad-server stand-in (no ad server): answers of the banner and interstitial SDKs,
 * each built from its request.
 * kr.co.priretec.remonsdk asks GET /r.../..._ad_xml.rc?pkgname&cid&...&sdkver&uuid and gets the XML
 * that its SaxParserHandler reads: result 200 with an image ad (result 1 without cid, 2 without
 * pkgname, 4 without sdkver); with type=install (an install report) just result 200.
 * com.dorretec asks GET /init_info.*, /pkg_ag_list.* and /sdk.* with ?m_i=...&e_version=2 and gets
 * the JSON its parsers read (result_code 1 without m_i). Images: /banner/NAME.png.
 */
class BannerAnswers {

	static void addTo(AdServer s) {
		s.handle("/r", BannerAnswers::remonAd);
		s.handle("/init_info.", ex -> json(ex, "\"version\":\"1\",\"pkg_target_use\":\"1\",\"pkg_target_info_ver\":\"1\","
				+ "\"pkg_target_period\":\"60\",\"conf_period\":\"10\",\"ab_interval\":\"0\""));
		s.handle("/pkg_ag_list.", ex -> json(ex, "\"list\":[{\"ad_group_no\":\"1\",\"pkg_target\":\"0\",\"pkg_target_list\":\"\","
				+ "\"pkg_filter\":\"0\",\"pkg_filter_list\":\"\",\"and_yn\":\"Y\"}]"));
		s.handle("/sdk.", ex -> {
			String base = AdServer.base(ex), ad = String.valueOf(s.requests.size());
			json(ex, "\"rotatetime\":\"30\",\"request_id\":\"" + ad + "\",\"ad_type\":\"1\",\"use_ssp\":\"0\",\"product_type\":\"1\","
					+ "\"product_attr\":\"1\",\"product\":\"\",\"ad_count\":\"1\",\"list\":[{\"cmp_no\":\"1\",\"ad_group_no\":\"1\","
					+ "\"ad_no\":\"" + ad + "\",\"img_path\":\"" + base + "/banner/\",\"img_name\":\"ad" + ad + ".png\","
					+ "\"click_option\":\"1\",\"click_action_type\":\"1\",\"landing_url\":\"" + base + "/landing?ad=" + ad + "\","
					+ "\"bg_color\":\"FFFFFF\",\"width\":\"320\",\"height\":\"50\",\"end_datetime\":\"\","
					+ "\"impression_api\":\"" + base + "/track?e=impression&ad=" + ad + "\","
					+ "\"click_api\":\"" + base + "/track?e=click&ad=" + ad + "\",\"click_tracking_api\":\"\",\"html\":\"\"}]");
		});
		s.handle("/banner/", ex -> AdServer.reply(ex, 200, "image/png", png(320, 50, 0x2E7D32)));
	}

	private static void remonAd(HttpExchange ex) throws IOException {
		Map<String, String> p = AdServer.params(ex);
		String result = empty(p.get("cid")) ? "1" : empty(p.get("pkgname")) ? "2" : empty(p.get("sdkver")) ? "4" : "200";
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ads><ad><result>").append(result).append("</result>");
		if ("200".equals(result) && !"install".equals(p.get("type"))) {
			String base = AdServer.base(ex), ad = String.valueOf(Math.abs(p.get("cid").hashCode() % 100000) + 1);
			xml.append("<adnum>").append(ad).append("</adnum><size_code>1</size_code>")
					.append("<image_url>").append(AdServer.xml(base + "/banner/r" + ad + ".png")).append("</image_url><image_size>320x50</image_size>")
					.append("<link type=\"url\">").append(AdServer.xml(base + "/landing?ad=" + ad + "&uuid=" + p.get("uuid"))).append("</link>")
					.append("<bgcolor>#FFFFFF</bgcolor><html></html><install_pkg></install_pkg><install_key></install_key>");
		}
		xml.append("</ad></ads>");
		AdServer.reply(ex, 200, "text/xml; charset=utf-8", xml.toString().getBytes("UTF-8"));
	}

	/** Every answer carries result_code 0, or 1 when the encrypted parameters (m_i) are missing. */
	private static void json(HttpExchange ex, String fields) throws IOException {
		String body = empty(AdServer.params(ex).get("m_i")) ? "{\"result_code\":\"1\",\"result_msg\":\"no m_i\"}"
				: "{\"result_code\":\"0\",\"result_msg\":\"\"," + fields + "}";
		AdServer.reply(ex, 200, "application/json; charset=utf-8", body.getBytes("UTF-8"));
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static byte[] png(int w, int h, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
