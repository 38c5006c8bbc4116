package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the ad servers that the app's ad SDKs call (ad servers are not rebuilt). It is no
 * ad server: it keeps no campaigns and answers each request with a minimal valid document built
 * from that request, so that the SDKs' parse, show and track code runs. The SDKs reach it through
 * the system property "fandom.adserver" (host:port of this server, plain http).
 *
 * Video SDKs (this file): com.bratanor asks GET /req?sid=slot&uid=..., com.zenlero asks
 * GET /cgi-bin/conad.fcgi/media/slot$uuid?...; both get VAST XML whose media, tracking, click
 * and error URLs point back here. Besides: /media/NAME.mp4 (an empty MP4), /button/NAME.png
 * (a solid placeholder image), /card/android/TYPE/index.html (end card page with the SDK's JS
 * bridge calls), /track and /error/ (tracking and trace reports: 200, no body).
 * Other answers are added per path prefix with handle(path, handler) (longest prefix wins), as
 * BannerAnswers does for the banner SDKs.
 */
public class AdServer {

	/** Every request served, as "METHOD /path?query", in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final AtomicInteger sequence = new AtomicInteger();

	/**
	 * Listens on 127.0.0.1 at the given port (0 = a free one).
	 */
	public AdServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(executor);
		handle("/req", this::bratanorVast);
		handle("/cgi-bin/conad.fcgi/", this::zenleroVast);
		handle("/media/", ex -> reply(ex, 200, "video/mp4", emptyMp4()));
		handle("/button/", ex -> reply(ex, 200, "image/png", png(ex.getRequestURI().getPath().contains("skip") ? Color.DARK_GRAY : new Color(0x1E88E5))));
		handle("/card/", this::endCard);
		handle("/track", ex -> reply(ex, 200, "text/plain", new byte[0]));
		handle("/error/", ex -> reply(ex, 200, "text/plain", new byte[0]));
		BannerAnswers.addTo(this);
		server.start();
	}

	/** Answers requests whose path starts with path; the longest matching path wins. */
	public void handle(String path, HttpHandler handler) {
		server.createContext(path, ex -> {
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
			try {
				handler.handle(ex);
			} catch (RuntimeException e) {
				reply(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			}
		});
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The value for the "fandom.adserver" setting. */
	public String hostPort() {
		return "127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Runs the stand-in on the given port (default 8090) until the process ends. */
	public static void main(String[] args) throws IOException {
		AdServer s = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("ad server stand-in on " + s.hostPort());
	}

	// ---------------------------------------------------------------- helpers for handlers

	public static void reply(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Query parameters, and for a form POST the body's too. */
	public static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		parse(ex.getRequestURI().getRawQuery(), p);
		if ("POST".equals(ex.getRequestMethod())) {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
			parse(body.toString("UTF-8"), p);
		}
		return p;
	}

	private static void parse(String query, Map<String, String> into) throws UnsupportedEncodingException {
		if (query == null) return;
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** http://host:port of this server as the client addressed it. */
	public static String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
	}

	public static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- video SDK answers

	/** A stable ad number for one slot, so cached creatives are found again. */
	private static String adNumber(String slot) {
		return String.valueOf(Math.abs(slot.hashCode() % 1000000) + 1);
	}

	private static String tracking(String base, String ad, String... events) {
		StringBuilder sb = new StringBuilder("<TrackingEvents>");
		for (String e : events) {
			String[] ev = e.split("@");
			sb.append("<Tracking event=\"").append(ev[0]).append('"').append(ev.length > 1 ? " offset=\"" + ev[1] + "\"" : "").append('>')
					.append(xml(base + "/track?e=" + ev[0] + "&ad=" + ad)).append("</Tracking>");
		}
		return sb.append("</TrackingEvents>").toString();
	}

	/** com.bratanor: no slot (sid) gives 204, no ad. */
	private void bratanorVast(HttpExchange ex) throws IOException {
		Map<String, String> p = params(ex);
		String sid = p.get("sid");
		if (sid == null || sid.isEmpty()) {
			reply(ex, 204, "text/xml", new byte[0]);
			return;
		}
		String base = base(ex), ad = adNumber(sid), key = "s" + sequence.incrementAndGet();
		String vast = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"2.0\"><Ad id=\"" + ad + "\"><InLine>"
				+ "<AdSystem>adserver stand-in</AdSystem><AdTitle>" + xml(sid) + "</AdTitle>"
				+ "<Impression>" + xml(base + "/track?e=impression&ad=" + ad + "&key=" + key) + "</Impression>"
				+ "<Error>" + xml(base + "/track?e=error&ad=" + ad) + "</Error>"
				+ "<Creatives><Creative><Linear skipoffset=\"00:00:05\"><Duration>00:00:15</Duration>"
				+ tracking(base, ad, "start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip", "progress@00:00:10")
				+ "<VideoClicks><ClickThrough>" + xml(base + "/landing?ad=" + ad) + "</ClickThrough>"
				+ "<ClickTracking>" + xml(base + "/track?e=click&ad=" + ad) + "</ClickTracking></VideoClicks>"
				+ "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\">" + xml(base + "/media/" + ad + ".mp4") + "</MediaFile></MediaFiles>"
				+ "</Linear></Creative></Creatives>"
				+ "<Extensions><Extension type=\"button\" action=\"skip\" viewstart=\"00:00:05\">"
				+ "<Background color=\"#99000000\" right=\"8\" bottom=\"8\"/><Text color=\"#FFFFFF\" size=\"14\">SKIP</Text></Extension></Extensions>"
				+ "</InLine></Ad></VAST>";
		reply(ex, 200, "text/xml; charset=utf-8", vast.getBytes("UTF-8"));
	}

	/** com.zenlero: path /cgi-bin/conad.fcgi/MEDIA/SLOT$UUID; a path without a slot gets ad id -1, no ad. */
	private void zenleroVast(HttpExchange ex) throws IOException {
		String[] parts = ex.getRequestURI().getPath().substring("/cgi-bin/conad.fcgi/".length()).split("/");
		String slot = parts.length > 1 ? parts[1].split("\\$")[0] : "";
		String base = base(ex), ad = slot.isEmpty() ? "-1" : adNumber(parts[0] + "/" + slot);
		String vast = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"2.0\"><Ad id=\"" + ad + "\"><InLine>"
				+ "<AdSystem>adserver stand-in</AdSystem><AdTitle>" + xml(slot) + "</AdTitle>"
				+ "<Impression>" + xml(base + "/track?e=impression&ad=" + ad) + "</Impression>"
				+ "<Creatives><Creative><Linear><Duration>00:00:10</Duration>"
				+ tracking(base, ad, "start", "firstQuartile", "midpoint", "thirdQuartile", "complete")
				+ "<MediaFiles><MediaFile type=\"video/mp4\">" + xml(base + "/media/" + ad + ".mp4") + "</MediaFile></MediaFiles>"
				+ "</Linear></Creative></Creatives><Extensions><Extension>"
				+ "<SkipUse>true</SkipUse><EndcardUse>false</EndcardUse><ClickType>type2</ClickType><ETC>^^</ETC>"
				+ "<ClickThrough>" + xml(base + "/landing?ad=" + ad) + "</ClickThrough>"
				+ "<VideoClick>" + xml(base + "/track?e=videoclick&ad=" + ad) + "</VideoClick>"
				+ "<ClickProgress>" + xml(base + "/track?e=clickprogress&ad=" + ad) + "</ClickProgress>"
				+ "<Complete>" + xml(base + "/track?e=reward&ad=" + ad) + "</Complete>"
				+ "</Extension></Extensions></InLine></Ad></VAST>";
		reply(ex, 200, "text/xml; charset=utf-8", vast.getBytes("UTF-8"));
	}

	/** zenlero end card: a page whose links call the SDK's JS bridge "Android". */
	private void endCard(HttpExchange ex) throws IOException {
		Map<String, String> p = params(ex);
		String html = "<!DOCTYPE html><html><body><p>ad " + xml(String.valueOf(p.get("ads_no"))) + "</p>"
				+ "<button onclick=\"Android.clickEvent()\">Open</button><button onclick=\"Android.rePlay()\">Replay</button>"
				+ "<button onclick=\"Android.closeEndcard()\">Close</button></body></html>";
		reply(ex, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
	}

	/** An MP4 that holds only its file type box: valid, with no tracks. */
	private static byte[] emptyMp4() {
		return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
	}

	private static byte[] png(Color color) throws IOException {
		BufferedImage img = new BufferedImage(96, 48, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
