package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for every web site and ad server the app and its bundled SDKs call: the TV guide site
 * (www.niotv.com, mobile.niotv.com), the MOD site (mod.cht.com.tw), the blog post (blog.example),
 * the video feed (gdata.youtube.com, img.youtube.com, www.youtube.com), the Mobile159 ad service
 * (www.ads.example/service/), the velbetix ad server (api.adserver.example), the tw.ixteno ad
 * delivery page and the HODo ad server (ads.example) and the browser's home page (home.example).
 * stubs/hosts maps these names to 127.0.0.1; the JVM reads it through -Djdk.net.hosts.file.
 *
 * It listens on 127.0.0.1 port 80 (system property standin.port for another port), and on port 443
 * (standin.tlsport) for the ad service that is called over https (Mobile159), with the certificate in
 * stubs/standin-tls.p12 (password "standin"; the tests trust it through javax.net.ssl.trustStore).
 * It builds
 * every answer from its data file, stubs/site-data.json (or the file named by the system property
 * standin.data), and from the request: channel and day for a schedule, keyword for a search,
 * category and page for a list, id for a detail page. The answers have the HTML, JSON and XML
 * shapes that ChannelScraper, ScheduleScraper, YouTubeFeedParser and the ad SDKs read. Any path
 * ending in .png/.jpg/.jpeg gives a generated placeholder PNG, and .gif an animated GIF.
 *
 * For tests:
 * - {@link #start()} starts the server once per JVM; if the port is already bound (by another run
 *   serving the same data, or by this class in another Robolectric sandbox) it just returns.
 * - {@link #requests()} lists every request received since start or {@link #clearRequests()}, in
 *   order, each as "METHOD http://host/path?query", followed by " " and the raw body when there is
 *   one (e.g. "POST http://www.niotv.com/i_index.php?cont=day sch_id=3&act=select"). When the
 *   port is served from elsewhere, the list is read from that server (path /__standin/requests).
 * - {@link #data()} gives the parsed data file (maps, lists, strings, Long numbers).
 * Data shapes, by page: a TV schedule has eight day radios (yyyy-MM-dd) and rows of time, title
 * (epg_no link), description and icons; a programme page has rows title, channel,
 * "MM-dd(日) HH:mm~HH:mm", type; now rows are number, name, title, time, next title; promotions
 * are title, channel, time, type; programme search rows are "MM-dd HH:mm channel" and the title.
 * MOD preview rows are number, name, four "HH:mm title" cells and a link; MOD EPG items are a
 * 12-character time, a space and the title; a VOD page's five items are channel number, channel
 * name, on since, until and length.
 * Run standalone: java -cp CLASSES standin.StandInServer
 */
public final class StandInServer {
	private static HttpServer server;
	private static Map<String, Object> data;
	private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());
	private static final String WEEKDAYS = "日一二三四五六";

	private StandInServer() {
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server on 127.0.0.1:" + port() + " with " + dataFile());
	}

	public static synchronized void start() {
		if (server != null) return;
		HttpServer s;
		try {
			s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port()), 50);
		} catch (BindException e) {
			// another run (or another class loader) already serves the same data on this port
			System.out.println("stand-in server: port " + port() + " is in use, using the server already there");
			return;
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server: " + e, e);
		}
		try {
			data = loadData();
		} catch (IOException e) {
			s.stop(0);
			throw new IllegalStateException("stand-in data file " + dataFile() + ": " + e, e);
		}
		s.createContext("/", new Handler());
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		});
		s.setExecutor(pool);
		s.start();
		server = s;
		try {
			HttpsServer tls = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.getInteger("standin.tlsport", 443)), 50);
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new java.io.FileInputStream("stubs/standin-tls.p12")) {
				keys.load(in, "standin".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, "standin".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
			tls.createContext("/", new Handler());
			tls.setExecutor(pool);
			tls.start();
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server, https: " + e, e);
		}
	}

	public static List<String> requests() {
		if (server == null) return remote("requests");
		synchronized (REQUESTS) {
			return new ArrayList<String>(REQUESTS);
		}
	}

	public static void clearRequests() {
		if (server == null) remote("clear");
		REQUESTS.clear();
	}

	/**
	 * When the port is served by another server (another process, or this class loaded by
	 * another class loader, as in another Robolectric sandbox), its record is read over HTTP.
	 */
	private static List<String> remote(String what) {
		List<String> lines = new ArrayList<String>();
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://localhost:" + port() + "/__standin/" + what).openConnection();
			String text = new String(readAll(c.getInputStream()), StandardCharsets.UTF_8);
			c.disconnect();
			for (String line : text.split("\n"))
				if (line.length() > 0) lines.add(line);
		} catch (IOException e) {
			// that server has gone (or does not keep a record): serve from here from now on
			start();
			if (server != null) return requests();
		}
		return lines;
	}

	public static synchronized Map<String, Object> data() {
		if (data == null) {
			try {
				data = loadData();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return data;
	}

	private static int port() {
		return Integer.getInteger("standin.port", 80);
	}

	private static File dataFile() {
		return new File(System.getProperty("standin.data", "stubs/site-data.json"));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> loadData() throws IOException {
		String text = new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8);
		return (Map<String, Object>) Json.parse(text);
	}

	// ------------------------------------------------------------------ plumbing

	/** One request as the handlers see it. */
	static final class Req {
		String method, host, path, query, body;
		Map<String, String> params = new LinkedHashMap<String, String>();

		String p(String name) {
			return params.get(name);
		}
	}

	/** One answer. */
	static final class Res {
		final int status;
		final String type;
		final byte[] body;

		Res(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	static Res html(String body) {
		return new Res(200, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	static Res text(String type, String body) {
		return new Res(200, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static Res notFound() {
		return new Res(404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	static final class Handler implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			try {
				Req r = new Req();
				r.method = ex.getRequestMethod();
				String host = ex.getRequestHeaders().getFirst("Host");
				if (host == null) host = "localhost";
				int colon = host.indexOf(':');
				r.host = (colon >= 0 ? host.substring(0, colon) : host).toLowerCase();
				r.path = ex.getRequestURI().getRawPath();
				r.query = ex.getRequestURI().getRawQuery();
				r.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
				if (r.path.startsWith("/__standin/")) {
					byte[] answer = new byte[0];
					if (r.path.equals("/__standin/requests")) answer = String.join("\n", requests()).getBytes(StandardCharsets.UTF_8);
					else REQUESTS.clear();
					ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
					ex.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
					if (answer.length > 0) ex.getResponseBody().write(answer);
					return;
				}
				REQUESTS.add((r.method + (ex instanceof HttpsExchange ? " https://" : " http://") + r.host + r.path + (r.query != null ? "?" + r.query : "") + (r.body.length() > 0 ? " " + r.body : "")).replace('\n', ' '));

				parseForm(r.query, r.params);
				String ctype = ex.getRequestHeaders().getFirst("Content-Type");
				if (r.body.length() > 0 && (ctype == null || ctype.startsWith("application/x-www-form-urlencoded"))) {
					if (r.host.equals("www.ads.example")) parseRaw(r.body, r.params);
					else parseForm(r.body, r.params);
				}

				Res res;
				try {
					res = route(r);
				} catch (RuntimeException e) {
					e.printStackTrace();
					res = new Res(500, "text/plain", ("stand-in error: " + e).getBytes(StandardCharsets.UTF_8));
				}
				Headers h = ex.getResponseHeaders();
				h.set("Content-Type", res.type);
				if (r.method.equals("HEAD")) {
					ex.sendResponseHeaders(res.status, -1);
				} else {
					ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
					OutputStream os = ex.getResponseBody();
					os.write(res.body);
					os.close();
				}
			} finally {
				ex.close();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
		return b.toByteArray();
	}

	/** Form fields, URL-decoded. */
	private static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq >= 0 ? pair.substring(0, eq) : pair;
			String v = eq >= 0 ? pair.substring(eq + 1) : "";
			k = decode(k);
			v = decode(v);
			into.put(k, v);
		}
	}

	/** Mobile159's service writes its form values raw, without encoding. */
	private static void parseRaw(String s, Map<String, String> into) {
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) into.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static Res route(Req r) {
		String path = r.path;
		String lower = path.toLowerCase();
		if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg"))
			return image(r);
		if (lower.endsWith(".gif"))
			return new Res(200, "image/gif", Images.gif(64, 40, 3, 50, Images.colourFor(path), Images.colourFor(path + "b")));
		switch (r.host) {
		case "www.niotv.com":
			return niotv(r);
		case "mobile.niotv.com":
			return niotvMobile(r);
		case "mod.cht.com.tw":
			return mod(r);
		case "blog.example":
			if (path.equals("/2014/04/lns.html"))
				return html("<div class=\"post-outer\"><h3 class=\"post-title\">lns</h3><div class=\"post-body entry-content\" id=\"post-body-166844450605729638\">" + esc(str(data(), "blogPost")) + "</div></div>");
			return notFound();
		case "gdata.youtube.com":
			if (path.startsWith("/feeds/api/videos")) return videoFeed(r);
			return notFound();
		case "www.youtube.com":
			if (path.equals("/watch")) return html("<h1>video " + esc(nz(r.p("v"))) + "</h1>");
			return notFound();
		case "www.ads.example":
			return mobile159(r);
		case "api.adserver.example":
			return velbetix(r);
		case "ads.example":
			return adsExample(r);
		case "home.example":
			return html("<h1>home.example</h1><p><a href=\"http://home.example/page2.html\">page 2</a></p>");
		}
		if (path.endsWith(".html")) return landing(r);
		return notFound();
	}

	private static Res image(Req r) {
		int w = 120, h = 90;
		if (r.host.contains("ads") || r.host.contains("adserver")) {
			w = 320;
			h = 50;
		}
		return new Res(200, "image/png", Images.png(w, h, Images.colourFor(r.path)));
	}

	private static Res landing(Req r) {
		return html("<h1>" + esc(r.host + r.path) + "</h1>");
	}

	// ------------------------------------------------------------------ data helpers

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object m, String key) {
		return (Map<String, Object>) ((Map<String, Object>) m).get(key);
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object m, String key) {
		Object v = ((Map<String, Object>) m).get(key);
		return v == null ? new ArrayList<Object>() : (List<Object>) v;
	}

	@SuppressWarnings("unchecked")
	static String str(Object m, String key) {
		Object v = ((Map<String, Object>) m).get(key);
		return v == null ? "" : v.toString();
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	static int toInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The date of day d (0 = today) as yyyy-MM-dd. */
	static String isoDay(int d) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, d);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** The date of day d as "MM-dd(日)". */
	static String shortDay(int d) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, d);
		return new SimpleDateFormat("MM-dd").format(c.getTime()) + "(" + WEEKDAYS.charAt(c.get(Calendar.DAY_OF_WEEK) - 1) + ")";
	}

	// ------------------------------------------------------------------ the TV guide site

	/*
	 * A TV programme is addressed by its epg_no: channel * 1000 + day * 10 + slot. On day d the
	 * channel's row in slot k is its show (k + d) % shows, at the time of slots[k].
	 */

	static Map<String, Object> channel(int ch) {
		return map(map(data(), "channels"), "" + ch);
	}

	static List<Object> shows(int ch) {
		Map<String, Object> c = channel(ch);
		return c == null ? new ArrayList<Object>() : list(c, "shows");
	}

	static List<Object> slots() {
		return list(data(), "slots");
	}

	static int epg(int ch, int day, int slot) {
		return ch * 1000 + day * 10 + slot;
	}

	/** The show on the air for an epg_no, or null when no such programme exists. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> show(int epg) {
		int ch = epg / 1000, day = (epg % 1000) / 10, slot = epg % 10;
		List<Object> shows = shows(ch);
		if (shows.isEmpty() || day > 7 || slot >= slots().size()) return null;
		return (Map<String, Object>) shows.get((slot + day) % shows.size());
	}

	static String slotTime(int epg) {
		return (String) slots().get(epg % 10);
	}

	static String chName(int ch) {
		return str(channel(ch), "name");
	}

	static Res niotv(Req r) {
		if (!r.path.equals("/i_index.php")) return notFound();
		String cont = nz(r.p("cont"));
		if (cont.equals("day")) return schedule(r);
		if (cont.equals("now")) return nowPlaying();
		if (cont.equals("mulity_promote") || cont.equals("mulity_promote2")) return promotions(r);
		return notFound();
	}

	/** A channel's schedule for one of the eight days (POST sch_id, day, act). */
	static Res schedule(Req r) {
		int ch = toInt(nz(r.p("sch_id")), -1);
		String dayValue = r.p("day");
		int day = 0;
		if (dayValue != null) {
			day = -1;
			for (int d = 0; d < 8; d++)
				if (isoDay(d).equals(dayValue)) day = d;
		}
		StringBuilder b = new StringBuilder();
		b.append("<div class=\"myschedule_part\"><form method=\"post\" action=\"i_index.php?cont=day\"><table><tbody><tr>");
		for (int d = 0; d < 8; d++) {
			b.append("<td><input type=\"radio\" name=\"day\" value=\"").append(isoDay(d)).append("\"").append(d == day ? " checked" : "").append(">").append(shortDay(d)).append("</td>");
		}
		b.append("</tr></tbody></table><input type=\"hidden\" name=\"sch_id\" value=\"").append(ch).append("\"></form></div>");
		b.append("<div class=\"day\"><h2>").append(esc(chName(ch))).append("</h2><table><tbody>");
		b.append("<tr><th>#</th><th>時間</th><th>節目</th><th>內容</th><th>備註</th></tr>");
		if (day >= 0 && !shows(ch).isEmpty()) {
			for (int k = 0; k < slots().size(); k++) {
				int e = epg(ch, day, k);
				Map<String, Object> s = show(e);
				b.append("<tr><td class=\"list\">").append(k + 1).append("</td>");
				b.append("<td class=\"list\">").append(esc(slotTime(e))).append("</td>");
				b.append("<td class=\"list\"><a href=\"epg_content.php?epg_no=").append(e).append("&amp;ch_id=").append(ch).append("\">").append(esc(str(s, "title"))).append("</a></td>");
				b.append("<td class=\"list\">").append(esc(str(s, "desc"))).append("</td><td class=\"list\">");
				for (Object icon : list(s, "icons"))
					b.append("<img src=\"images/").append(icon).append(".gif\">");
				b.append("</td></tr>");
			}
		}
		b.append("</tbody></table></div>");
		return html(b.toString());
	}

	/** What is on now: one table per category, rows at the data's "now" slot of day 0. */
	static Res nowPlaying() {
		Map<String, Object> now = map(data(), "now");
		int slot = toInt(str(now, "slot"), 0);
		StringBuilder b = new StringBuilder("<div class=\"mainbox\">");
		for (Object table : list(now, "tables")) {
			b.append("<table><tbody><tr><th>頻道</th><th>名稱</th><th>節目</th><th>時間</th><th>下一個節目</th></tr>");
			for (Object o : (List<?>) table) {
				int ch = ((Number) o).intValue();
				int e = epg(ch, 0, slot);
				int next = epg(ch, 0, (slot + 1) % slots().size());
				b.append("<tr><td class=\"list_red\">").append(str(channel(ch), "no")).append("</td>");
				b.append("<td class=\"list_red\">").append(esc(chName(ch))).append("</td>");
				b.append("<td class=\"list_red\"><a href=\"epg_content.php?epg_no=").append(e).append("&amp;ch_id=").append(ch).append("\">").append(esc(str(show(e), "title"))).append("</a></td>");
				b.append("<td class=\"list_red\">").append(esc(slotTime(e))).append("</td>");
				b.append("<td class=\"list_red\"><a href=\"epg_content.php?epg_no=").append(next).append("&amp;ch_id=").append(ch).append("\">").append(esc(str(show(next), "title"))).append("</a></td></tr>");
			}
			b.append("</tbody></table>");
		}
		b.append("</div>");
		return html(b.toString());
	}

	/** The promoted programmes of a hot tab (POST main_id: "today", "1", "2"...). */
	static Res promotions(Req r) {
		String tab = nz(r.p("main_id"));
		List<Object> epgs = list(map(data(), "promotions"), tab);
		StringBuilder b = new StringBuilder("<div class=\"movie_outbox\"><h2>").append(esc(nz(r.p("main_name")))).append("</h2><div class=\"moviebox\"><table><tbody><tr>");
		for (Object o : epgs) {
			int e = ((Number) o).intValue();
			int ch = e / 1000;
			Map<String, Object> s = show(e);
			if (s == null) continue;
			b.append("<td><table><tbody>");
			b.append("<tr><td><a href=\"i_index.php?cont=epg&amp;epg_no=").append(e).append("&amp;ch_id=").append(ch).append("\"><img src=\"http://www.niotv.com/pic/").append(e).append(".png\"></a></td><td>").append(esc(str(s, "title"))).append("</td></tr>");
			b.append("<tr><td>").append(esc(chName(ch))).append("</td></tr>");
			b.append("<tr><td>").append(shortDay((e % 1000) / 10)).append(" ").append(esc(slotTime(e))).append("</td></tr>");
			b.append("<tr><td>").append(esc(str(s, "type"))).append("</td></tr>");
			b.append("</tbody></table></td>");
		}
		b.append("</tr></tbody></table></div></div>");
		return html(b.toString());
	}

	static Res niotvMobile(Req r) {
		if (r.path.equals("/epg_content.php")) return programmePage(toInt(nz(r.p("epg_no")), -1));
		if (r.path.equals("/name.php")) return programmeSearch(nz(r.p("textname")));
		return notFound();
	}

	/** A programme page: image and title, channel, "MM-dd(日) HH:mm~HH:mm", type; text, about, stars. */
	static Res programmePage(int e) {
		Map<String, Object> s = e < 0 ? null : show(e);
		if (s == null) return notFound();
		int ch = e / 1000;
		StringBuilder b = new StringBuilder("<div class=\"menu_box\"><table><tbody>");
		b.append("<tr><td><img src=\"http://mobile.niotv.com/pic/").append(e).append(".png\"></td><td class=\"copy1\">").append(esc(str(s, "title"))).append("</td></tr>");
		b.append("<tr><td>頻道</td><td class=\"copy2\">").append(esc(chName(ch))).append("</td></tr>");
		b.append("<tr><td>時間</td><td class=\"copy2\">").append(shortDay((e % 1000) / 10)).append(" ").append(esc(slotTime(e))).append("</td></tr>");
		b.append("<tr><td>類型</td><td class=\"copy2\">").append(esc(str(s, "type"))).append("</td></tr>");
		b.append("</tbody></table></div>");
		b.append("<div class=\"show_box\">").append(esc(str(s, "desc"))).append("</div>");
		b.append("<table class=\"top_box\"><tbody>");
		for (Object a : list(s, "about"))
			b.append("<tr><td><span class=\"about_text\">").append(esc(a.toString())).append("</span></td></tr>");
		b.append("</tbody></table><div class=\"star_box\">");
		for (Object a : list(s, "stars"))
			b.append("<a href=\"#\"><u>").append(esc(a.toString())).append("</u></a> ");
		b.append("</div>");
		return html(b.toString());
	}

	/** Programme search (POST textname): every airing in the eight days whose title holds the keyword. */
	@SuppressWarnings("unchecked")
	static Res programmeSearch(String keyword) {
		StringBuilder b = new StringBuilder("<div class=\"content\"><table><tbody><tr><th colspan=\"2\">搜尋結果：").append(esc(keyword)).append("</th></tr>");
		if (keyword.trim().length() > 0) {
			for (String chKey : map(data(), "channels").keySet()) {
				int ch = Integer.parseInt(chKey);
				if (shows(ch).isEmpty()) continue;
				for (int d = 0; d < 8; d++)
					for (int k = 0; k < slots().size(); k++) {
						int e = epg(ch, d, k);
						Map<String, Object> s = show(e);
						if (!str(s, "title").toLowerCase().contains(keyword.trim().toLowerCase())) continue;
						String start = slotTime(e).split("~")[0];
						b.append("<tr><td><a href=\"i_index.php?cont=day&amp;ch_id=").append(ch).append("\">").append(isoDay(d).substring(5)).append(" ").append(start).append(" ").append(esc(chName(ch))).append("</a></td>");
						b.append("<td><a href=\"epg_content.php?epg_no=").append(e).append("\">").append(esc(str(s, "title"))).append("</a></td></tr>");
					}
			}
		}
		b.append("</tbody></table></div>");
		return html(b.toString());
	}

	// ------------------------------------------------------------------ the MOD site

	static Map<String, Object> modChannel(String id) {
		return map(map(data(), "modChannels"), id);
	}

	/** MOD programme k of day d on a channel: its show (k + d) % shows at modSlots[k]. */
	static String modShow(Map<String, Object> c, int d, int k) {
		List<Object> shows = list(c, "shows");
		return shows.get((k + d) % shows.size()).toString();
	}

	static Res mod(Req r) {
		switch (r.path) {
		case "/channel/epgcat.php":
			return modPreview(r.p("catid"));
		case "/channel/epginfo.php":
			return modEpg(nz(r.p("chid")));
		case "/content/":
			return vodPage(nz(r.p("id")), toInt(nz(r.p("page")), 1));
		case "/search.php":
			return vodSearch(nz(r.p("searchword")));
		case "/vod/content.php":
			return vodDetail(nz(r.p("id")));
		case "/vod/list.php":
			return vodCategoryDetail(nz(r.p("catid")));
		}
		return notFound();
	}

	/**
	 * Daily preview of a category: no catid or 0 all channels, 1 the HD ones, 99 the free ones,
	 * else the channels of that group. Seven cells a row: number, name, four programmes, a link.
	 */
	static Res modPreview(String catid) {
		int cat = catid == null ? 0 : toInt(catid, -1);
		List<Object> slots = list(data(), "modSlots");
		StringBuilder b = new StringBuilder("<table><tbody><tr><th>頻道</th><th>名稱</th><th colspan=\"5\">節目</th></tr>");
		for (Map.Entry<String, Object> en : map(data(), "modChannels").entrySet()) {
			Map<String, Object> c = map(map(data(), "modChannels"), en.getKey());
			boolean in = cat == 0 || (cat == 1 && str(c, "hd").equals("1")) || (cat == 99 && str(c, "free").equals("1")) || str(c, "group").equals("" + cat);
			if (!in) continue;
			b.append("<tr><td>").append(en.getKey()).append("</td><td>").append(esc(str(c, "name"))).append("</td>");
			for (int k = 0; k < 4; k++)
				b.append("<td>").append(slots.get(k % slots.size()).toString().split("~")[0]).append(" ").append(esc(modShow(c, 0, k))).append("</td>");
			b.append("<td><a href=\"epginfo.php?w=0&amp;chid=").append(en.getKey()).append("\">節目表</a></td></tr>");
		}
		b.append("</tbody></table>");
		return html(b.toString());
	}

	/**
	 * A MOD channel's eight EPG days. Each item's text is a 12-character time (the 11-character
	 * range and an ideographic space), a space and the title.
	 */
	static Res modEpg(String chid) {
		Map<String, Object> c = modChannel(chid);
		if (c == null) return html("<p>查無此頻道</p>");
		List<Object> slots = list(data(), "modSlots");
		StringBuilder b = new StringBuilder("<h2>").append(esc(str(c, "name"))).append("</h2>");
		for (int d = 0; d < 8; d++) {
			b.append("<div class=\"epgdays\"><div class=\"item\">").append(isoDay(d)).append("</div>");
			for (int k = 0; k < slots.size(); k++)
				b.append("<div class=\"item\">").append(slots.get(k)).append("\u3000 ").append(esc(modShow(c, d, k))).append("</div>");
			b.append("</div>");
		}
		return html(b.toString());
	}

	static Map<String, Object> vodCategory(String id) {
		return map(map(data(), "vod"), id);
	}

	/** A page of a VOD category: the category menu, then the page's items (page 1 first). */
	static Res vodPage(String id, int page) {
		Map<String, Object> cat = vodCategory(id);
		if (cat == null) return notFound();
		int size = toInt(str(data(), "vodPageSize"), 4);
		StringBuilder b = new StringBuilder("<div id=\"channelmenu\">分類</div><div>");
		for (Map.Entry<String, Object> en : map(data(), "vod").entrySet())
			b.append("<div><a href=\"list.php?catid=").append(en.getKey()).append("\"><img src=\"http://mod.cht.com.tw/pic/cat/").append(en.getKey()).append(".png\"></a>").append(esc(str(en.getValue(), "name"))).append("</div>");
		b.append("</div><div id=\"vod\"><div class=\"cat\">");
		List<Object> items = list(cat, "items");
		int from = (Math.max(page, 1) - 1) * size;
		for (int i = from; i < items.size() && i < from + size; i++)
			vodItem(b, items.get(i));
		b.append("</div></div>");
		return html(b.toString());
	}

	static void vodItem(StringBuilder b, Object item) {
		String id = str(item, "id");
		b.append("<div class=\"item\"><a href=\"/vod/content.php?id=").append(id).append("\"><img src=\"/pic/vod/").append(id).append(".png\"></a><span>").append(esc(str(item, "title"))).append("</span></div>");
	}

	/** VOD search (POST searchword): first child the count, then the hits, then a footer. */
	static Res vodSearch(String keyword) {
		List<Object> hits = new ArrayList<Object>();
		String k = keyword.trim().toLowerCase();
		if (k.length() > 0)
			for (Map.Entry<String, Object> en : map(data(), "vod").entrySet())
				for (Object item : list(en.getValue(), "items"))
					if (str(item, "title").toLowerCase().contains(k)) hits.add(item);
		StringBuilder b = new StringBuilder("<div id=\"centermenu\">搜尋</div><div>");
		b.append("<div>搜尋「").append(esc(keyword)).append("」共有").append(hits.size()).append("項結果</div>");
		for (Object item : hits) {
			String id = str(item, "id");
			b.append("<div class=\"item\"><a href=\"/vod/content.php?id=").append(id).append("\"><img src=\"http://mod.cht.com.tw/pic/vod/").append(id).append(".png\"></a><span>").append(esc(str(item, "title"))).append("</span></div>");
		}
		b.append("<div><a href=\"/\">回首頁</a></div></div>");
		return html(b.toString());
	}

	/**
	 * A VOD title's page: five .voditem rows (channel number, channel name, on since, until,
	 * length) and the .vodcontent text.
	 */
	static Res vodDetail(String id) {
		for (Map.Entry<String, Object> en : map(data(), "vod").entrySet())
			for (Object item : list(en.getValue(), "items"))
				if (str(item, "id").equals(id))
					return programPage(id, esc(str(item, "title")), new String[] { str(en.getValue(), "channelNo"), str(en.getValue(), "channelName"), "上架：" + str(item, "start"), "下架：" + str(item, "until"), "片長：" + str(item, "length") }, str(item, "desc"));
		return notFound();
	}

	/** A VOD category's page (list.php?catid=): like a title's page, its titles as the text. */
	static Res vodCategoryDetail(String catid) {
		Map<String, Object> cat = vodCategory(catid);
		if (cat == null) return notFound();
		List<Object> items = list(cat, "items");
		StringBuilder titles = new StringBuilder();
		for (Object item : items)
			titles.append(titles.length() > 0 ? "、" : "").append(str(item, "title"));
		return programPage("cat" + catid, esc(str(cat, "name")), new String[] { str(cat, "channelNo"), str(cat, "channelName"), "片數：" + items.size(), "分類：" + str(cat, "name"), "MOD" }, titles.toString());
	}

	static Res programPage(String imageName, String title, String[] items, String text) {
		StringBuilder b = new StringBuilder("<div id=\"program\"><h1>").append(title).append("</h1><div id=\"vodleft\"><img src=\"/pic/vod/").append(imageName).append(".png\"></div><div id=\"vodright\">");
		for (String item : items)
			b.append("<div class=\"voditem\">").append(esc(item)).append("</div>");
		b.append("</div><div class=\"vodcontent\">").append(esc(text)).append("</div></div>");
		return html(b.toString());
	}

	// ------------------------------------------------------------------ the video feed

	/** GData-style JSON feed: q keyword, start-index (from 1), max-results (default 10). */
	static Res videoFeed(Req r) {
		String q = nz(r.p("q")).trim().toLowerCase();
		int start = Math.max(toInt(nz(r.p("start-index")), 1), 1);
		int max = Math.max(toInt(nz(r.p("max-results")), 10), 1);
		List<Object> hits = new ArrayList<Object>();
		for (Object v : list(data(), "videos"))
			if (q.isEmpty() || str(v, "title").toLowerCase().contains(q) || str(v, "content").toLowerCase().contains(q)) hits.add(v);
		StringBuilder b = new StringBuilder("{\"version\":\"1.0\",\"encoding\":\"UTF-8\",\"feed\":{");
		b.append("\"openSearch$totalResults\":{\"$t\":").append(hits.size()).append("},");
		b.append("\"openSearch$startIndex\":{\"$t\":").append(start).append("},");
		b.append("\"openSearch$itemsPerPage\":{\"$t\":").append(max).append("},\"entry\":[");
		for (int i = start - 1; i < hits.size() && i < start - 1 + max; i++) {
			Object v = hits.get(i);
			if (i > start - 1) b.append(',');
			b.append("{\"id\":{\"$t\":").append(Json.quote("http://gdata.youtube.com/feeds/api/videos/" + str(v, "id"))).append("},");
			b.append("\"published\":{\"$t\":").append(Json.quote(str(v, "published"))).append("},");
			b.append("\"title\":{\"$t\":").append(Json.quote(str(v, "title"))).append(",\"type\":\"text\"},");
			b.append("\"content\":{\"$t\":").append(Json.quote(str(v, "content"))).append(",\"type\":\"text\"}}");
		}
		b.append("]}}");
		return text("application/json", b.toString());
	}

	// ------------------------------------------------------------------ ad servers

	/** Mobile159 service (POST, raw form): getMID, getAllAppPage, getAd, clickAd. */
	static Res mobile159(Req r) {
		Map<String, Object> m = map(data(), "mobile159");
		switch (r.path) {
		case "/service/getMID":
			return text("text/plain", str(m, "mid") + "," + str(m, "defaultAd"));
		case "/service/getAllAppPage": {
			StringBuilder b = new StringBuilder(str(m, "interval"));
			List<Object> pages = list(m, "pages");
			b.append(',').append(pages.size());
			for (Object p : pages)
				for (Object v : (List<?>) p)
					b.append(',').append(v);
			return text("text/plain", b.toString());
		}
		case "/service/getAd": {
			Map<String, Object> ad = map(map(m, "ads"), nz(r.p("pt")));
			if (ad == null) return text("text/plain", "-3");
			StringBuilder b = new StringBuilder("{");
			b.append("\"id\":").append(Json.quote(str(ad, "id"))).append(',');
			b.append("\"t\":").append(Json.quote(str(ad, "t"))).append(',');
			b.append("\"c\":").append(Json.quote(str(ad, "c"))).append(',');
			b.append("\"s\":").append(Json.quote(str(ad, "s"))).append('}');
			return text("application/json", b.toString());
		}
		case "/service/clickAd":
			return text("text/plain", "1");
		}
		return notFound();
	}

	/** velbetix: getList.php gives the ad list XML, record.php accepts a record with "1". */
	static Res velbetix(Req r) {
		if (r.path.equals("/getList.php")) {
			StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ads>");
			for (Object ad : list(data(), "velbetix")) {
				b.append("<ad><id>").append(esc(str(ad, "id"))).append("</id>");
				b.append("<ClickURL>").append(esc(str(ad, "click"))).append("</ClickURL>");
				b.append("<Image>").append(esc(str(ad, "image"))).append("</Image>");
				b.append("<LayoutNo>").append(esc(str(ad, "layout"))).append("</LayoutNo>");
				b.append("<FileType>").append(esc(str(ad, "type"))).append("</FileType></ad>");
			}
			b.append("</ads>");
			return text("text/xml", b.toString());
		}
		if (r.path.equals("/record.php")) return text("text/plain", "1");
		if (r.path.endsWith(".html")) return html("<a href=\"http://api.adserver.example/landing" + esc(r.path) + "\"><img src=\"http://api.adserver.example/img/html5.png\" width=\"320\" height=\"50\"></a>");
		return notFound();
	}

	/** ads.example: the tw.ixteno delivery page and the HODo ad server. */
	static Res adsExample(Req r) {
		if (r.path.equals("/delivery/")) {
			String z = nz(r.p("z"));
			Map<String, Object> x = map(data(), "ixteno");
			return html("<div class=\"zone\"><a href=\"" + esc(str(x, "link")) + "?z=" + esc(z) + "\"><img src=\"http://ads.example/img/zone" + esc(z) + ".png\" width=\"320\" height=\"50\" alt=\"" + esc(str(x, "title")) + "\"></a></div>");
		}
		if (r.path.startsWith("/hodo/")) return hodo(r);
		if (r.path.endsWith(".html") || r.path.startsWith("/click")) return landing(r);
		return notFound();
	}

	/**
	 * HODo (protocol in com.alteto.unit.Parameter): get_ad and action answer the data's entry for
	 * the posted appid, video_src the one for the posted path (404 without one); the reports
	 * (action_log, video_log, kis) are accepted with "1".
	 */
	static Res hodo(Req r) {
		Map<String, Object> h = map(data(), "hodo");
		String name = r.path.substring("/hodo/".length());
		Object answers = h == null ? null : h.get(name);
		if (answers instanceof Map) {
			Object answer = ((Map<?, ?>) answers).get(nz(r.p(name.equals("video_src") ? "path" : "appid")));
			if (answer == null) return notFound();
			return text(answer.toString().startsWith("<") ? "text/xml" : "text/plain", answer.toString());
		}
		if (name.endsWith(".html")) return landing(r);
		return text("text/plain", "1");
	}
}
