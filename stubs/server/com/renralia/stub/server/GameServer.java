/*
 * Serves every request through one handler: it merges the query and the form body into one
 * parameter map (a body value wins on a repeated key), reads the sid cookie, then routes by path
 * while holding the class lock, the same lock that start, stop and set take, so the shared maps
 * and lastId change one request at a time. Many JSG answers are 302 redirects to the
 * android_app/result path with the status in the query. A purchase runs across three requests: the
 * /site/top page records a charge, chargeResponse checks it and records a settlement, and
 * charge/result grants each purchase token once, answering 5 on a repeat. start loads the
 * resources and settings and empties the kept user, session and purchase maps.
 */
package com.renralia.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game's servers, which can't be had here: the "joshige" platform (JSG, joshige_url), the game
 * site (site_url), the resource server (resource_url), and on https the fixed hosts of the code: the maintenance
 * check (mainte.joshige.jp / mainte.joshige.voltest.com) and VLink (link.vendor.example, link-report.vendor.example).
 * Formats: those that the app's tasks and screens parse; path values are read from src/main/res/values.
 * Answers are computed from what is sent and from the state kept here (terminal keys, sns ids, sessions, charges).
 *
 * Start: java stubs/server/com/renralia/stub/server/GameServer.java [httpPort] (from the repo root; https port 443
 * from -Dstub.httpsPort, needs root). Settings (system properties at start, or GET /admin?name=value at run time):
 * app_version (latest versionCode, default = manifest's), update_type, agreement_version (default 1),
 * mainte_status (service_check status, default 1), mainte_message, popup_ids (comma list, default none),
 * recovery_status (recovery_confirm status, default 0),
 * vlink_result_delay (ms that set_vlink_result waits before it answers, default 0).
 * Clients of the https side: -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/server/truststore.p12
 * -Djavax.net.ssl.trustStorePassword=changeit. keystore.p12/truststore.p12 (password changeit) were made with
 * keytool -genkeypair -alias stub -keyalg RSA -validity 9000 -storetype PKCS12 -ext SAN=dns:<each host in stubs/hosts>
 * and keytool -exportcert / -importcert. tone.m4a (served for every audio file) was made with ffmpeg (sine, aac).
 * The game site's files (such as the resource lists of resource/download) are served from stubs/server/site/; a .json
 * list that it doesn't hold is answered 404.
 */
public class GameServer {
	static final String DIR = System.getProperty("stub.dir", "stubs");
	static final Map<String, String> SETTINGS = new HashMap<>();
	static final Map<String, String> RES = new HashMap<>();
	static final Map<String, String> keyToSns = new HashMap<>();      // terminal key -> sns id
	static final Map<String, String> sessions = new HashMap<>();      // sid cookie -> sns id
	static final Map<String, Map<String, String>> users = new HashMap<>();
	static final Map<String, String[]> charges = new HashMap<>();     // u_charge_info_id -> {sns_id, product_id}
	static final Map<String, String[]> settlements = new HashMap<>(); // settlement_id -> {sns, status, both data, token}
	static final Set<String> granted = new HashSet<>();
	static long lastId = 100000;
	static HttpServer http, https;

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080, Integer.getInteger("stub.httpsPort", 443));
	}

	/** Starts http on 127.0.0.1:httpPort and, if httpsPort > 0 and it can bind, https on 127.0.0.1:httpsPort. */
	public static synchronized void start(int httpPort, int httpsPort) throws Exception {
		loadResources();
		keyToSns.clear(); sessions.clear(); users.clear(); charges.clear(); settlements.clear(); granted.clear();
		for (String k : SETTINGS.keySet())
			if (System.getProperty("stub." + k) != null) SETTINGS.put(k, System.getProperty("stub." + k));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		serve(http);
		if (httpsPort > 0) {
			try {
				KeyStore ks = KeyStore.getInstance("PKCS12");
				ks.load(new FileInputStream(DIR + "/server/keystore.p12"), "changeit".toCharArray());
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, "changeit".toCharArray());
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				ssl.createSSLEngine(); // sets up the JDK's TLS tables now, before Robolectric puts Conscrypt first
				https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
				((HttpsServer) https).setHttpsConfigurator(new HttpsConfigurator(ssl));
				serve(https);
			} catch (Exception e) {
				log("https not started on " + httpsPort + ": " + e);
				https = null;
			}
		}
		log("game server stand-in on http://localhost:" + httpPort + "/" + (https != null ? " and https port " + httpsPort : ""));
	}

	public static synchronized void stop() {
		if (http != null) http.stop(0);
		if (https != null) https.stop(0);
		http = https = null;
	}

	/** Changes a setting (app_version, update_type, agreement_version, mainte_status, mainte_message, popup_ids, recovery_status,
	 * vlink_result_delay). */
	public static synchronized void set(String name, String value) {
		SETTINGS.put(name, value);
	}

	static void serve(HttpServer s) {
		s.createContext("/", GameServer::handle);
		s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
		s.start();
	}

	/** Reads the app's string/integer resources (path values, URLs) and the manifest's versionCode. */
	static void loadResources() throws Exception {
		File[] files = new File(System.getProperty("stub.res", "src/main/res/values")).listFiles();
		Pattern p = Pattern.compile("<(string|integer) name=\"(\\w+)\"[^>]*>([^<]*)</");
		for (File f : files == null ? new File[0] : files) {
			Matcher m = p.matcher(Files.readString(f.toPath()));
			while (m.find()) RES.put(m.group(2), m.group(3).trim().replace("&amp;", "&").replace("\\'", "'"));
		}
		File manifest = new File("src/main/AndroidManifest.xml");
		Matcher m = Pattern.compile("versionCode=\"(\\d+)\"").matcher(manifest.exists() ? Files.readString(manifest.toPath()) : "");
		SETTINGS.put("app_version", m.find() ? m.group(1) : "1");
		SETTINGS.put("update_type", res("update_all_later", "2"));
		SETTINGS.put("agreement_version", "1");
		SETTINGS.put("mainte_status", "1");
		SETTINGS.put("mainte_message", "");
		SETTINGS.put("popup_ids", "");
		SETTINGS.put("recovery_status", "0");
		SETTINGS.put("vlink_result_delay", "0");
	}

	static String res(String name, String def) {
		String v = RES.get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	static void log(String s) {
		System.out.println("[server] " + s);
	}

	// ------------------------------------------------------------------ dispatch

	static class Req {
		HttpExchange ex;
		String path, sid;
		Map<String, String> p = new HashMap<>();
		String p(String k) { String v = p.get(k); return v == null ? "" : v; }
	}

	static void handle(HttpExchange ex) {
		try {
			Req r = new Req();
			r.ex = ex;
			r.path = ex.getRequestURI().getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			parseForm(ex.getRequestURI().getRawQuery(), r.p);
			parseForm(body, r.p);
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			Matcher m = Pattern.compile("(?:^|;\\s*)sid=([^;]+)").matcher(cookie == null ? "" : cookie);
			if (m.find()) r.sid = m.group(1);
			log(ex.getRequestMethod() + " " + (ex.getRequestHeaders().getFirst("Host") + r.path).replace("localhost:", ":") + " " + r.p);
			if (r.path.equals("/api/set_vlink_result/")) Thread.sleep(Long.parseLong(SETTINGS.get("vlink_result_delay"))); // outside the lock: others are answered meanwhile
			synchronized (GameServer.class) {
				route(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try { send(ex, 500, "text/plain", ("error: " + e).getBytes(StandardCharsets.UTF_8)); } catch (Exception ignore) { }
		} finally {
			ex.close();
		}
	}

	static void route(Req r) throws Exception {
		String path = r.path;
		if (path.startsWith("/joshige/")) jsg(r, path.substring(9));
		else if (path.startsWith("/site/")) site(r, path.substring(6));
		else if (path.startsWith("/resource/")) resource(r, path.substring(10));
		else if (path.equals("/admin")) admin(r);
		else if (path.equals("/api/service_check.php")) json(r, "{\"status\":" + SETTINGS.get("mainte_status") + ",\"message\":\"" + SETTINGS.get("mainte_message") + "\"}");
		else if (path.equals("/api/start_vlink_android/")) startVlink(r);
		else if (path.equals("/api/set_vlink_result/")) setVlinkResult(r);
		else if (path.equals("/api/error_report/")) send(r.ex, 200, "text/plain", "OK".getBytes());
		else page(r, path);
	}

	/** True when the JSG relative path is the value of string resource `name` (default `def`). */
	static boolean is(String rel, String name, String def) {
		return rel.equals(res(name, def));
	}

	static void jsg(Req r, String rel) throws Exception {
		String sns = r.sid == null ? null : sessions.get(r.sid);
		if (is(rel, "jsg_game_start_url", "android_app/game_start")) {
			if (r.p("app_id").isEmpty() || r.p("phone_identifier_key").isEmpty()) { redirect(r, "status=1"); return; }
			String newSns = String.valueOf(++lastId);
			users.put(newSns, new HashMap<>());
			keyToSns.put(r.p("phone_identifier_key"), newSns);
			login(r, newSns);
		} else if (is(rel, "recovery_confirm_request_url", "android_app/recovery_confirm")) {
			String old = keyToSns.get(r.p("phone_identifier_key"));
			String status = r.p("app_id").isEmpty() || r.p("phone_identifier_key").isEmpty() ? "1" : SETTINGS.get("recovery_status");
			redirect(r, "send_data=" + enc("{\"status\":\"" + status + "\",\"confirm_status\":\"" + (old != null ? "0" : "1")
					+ "\",\"sns_id\":\"" + (old != null ? old : "") + "\"}"));
		} else if (is(rel, "data_recovery_request_url", "android_app/data_recovery")) {
			String old = keyToSns.get(r.p("phone_identifier_key"));
			if (old == null) redirect(r, "status=1");
			else if (!old.equals(r.p("sns_id"))) redirect(r, "status=2");
			else login(r, old);
		} else if (is(rel, "terminal_regist_request_url", "android_app/terminal_regist")) {
			boolean ok = sns != null && !r.p("terminal_key").isEmpty();
			if (ok) keyToSns.put(r.p("terminal_key"), sns);
			redirect(r, "status=" + (ok ? 0 : 1));
		} else if (is(rel, "pop_up_banner_request_url", "android_app/popup_request")) {
			List<String> ids = new ArrayList<>();
			for (String id : SETTINGS.get("popup_ids").split(","))
				if (!id.trim().isEmpty() && sns != null && !users.get(sns).containsKey("popup_seen_" + id.trim())) ids.add("\"" + id.trim() + "\"");
			redirect(r, "send_data=" + enc("{\"status\":\"" + (sns != null ? 0 : 1) + "\",\"popup_ids\":[" + String.join(",", ids) + "]}").replace("+", "%20"));
		} else if (is(rel, "pop_up_banner_display_url", "android_app/popup_banner")) {
			String id = r.p(res("pop_up_banner_display_param", "popup_id=").replace("=", ""));
			if (sns != null) users.get(sns).put("popup_seen_" + id, "1");
			html(r, "Banner " + id, "<p>Popup banner " + id + " for sns_id " + sns + "</p>");
		} else if (is(rel, "app_version_check_url", "android_app/app_version")) {
			redirect(r, "status=0&version=" + SETTINGS.get("app_version") + "&update_type=" + SETTINGS.get("update_type"));
		} else if (is(rel, "agreement_version_check_url", "android_app/agreement_version")) {
			redirect(r, "status=0&version=" + SETTINGS.get("agreement_version"));
		} else if (is(rel, "check_session_request_url", "android_app/check_session")) {
			String id = r.p("sns_id");
			if (sns != null && sns.equals(id)) redirect(r, "status=0");
			else if (users.containsKey(id)) { newSession(r, id); redirect(r, "status=0"); }
			else redirect(r, "status=1");
		} else if (rel.startsWith("android_app/") && store(r, rel)) {
			// app start, FCM token, ad ids: stored per sns id
		} else if (rel.equals("charge/chargeResponse")) {
			chargeResponse(r);
		} else if (rel.startsWith("android_app/") && r.ex.getRequestMethod().equals("POST")) {
			log("log post " + rel + ": " + r.p("send_data"));
			send(r.ex, 200, "text/plain", new byte[0]);
		} else page(r, r.path);
	}

	/** Requests that store a value for a known sns id: status 0 when stored, 1 otherwise. */
	static boolean store(Req r, String rel) throws Exception {
		String[][] table = {{"app_starting_request_url", "android_app/app_start", "start_time"},
				{"fcm_token_regist_request_url", "android_app/fcm_token_regist", "device_token"},
				{"ad_id_regist_request_url", "android_app/ad_id_regist", "vlink_accd"},
				{"device_ad_id_regist_request_url", "android_app/device_ad_id_regist", "ad_id"}};
		for (String[] t : table) {
			if (!is(rel, t[0], t[1])) continue;
			Map<String, String> u = users.get(r.p("sns_id"));
			boolean ok = u != null && !r.p(t[2]).isEmpty();
			if (ok) u.put(t[2], r.p(t[2]));
			redirect(r, "status=" + (ok ? 0 : 1));
			return true;
		}
		return false;
	}

	static void login(Req r, String sns) throws Exception {
		newSession(r, sns);
		redirect(r, "status=0&call_back=" + enc(res("site_url", "http://localhost:18080/site/") + "top") + "&sns_id=" + sns);
	}

	static void newSession(Req r, String sns) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, sns);
		r.ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
	}

	static void redirect(Req r, String query) throws Exception {
		location(r, res("joshige_url", "http://localhost:18080/joshige/") + "android_app/result?" + query);
	}

	static void location(Req r, String url) throws Exception {
		log("  -> 302 " + url);
		r.ex.getResponseHeaders().add("Location", url);
		send(r.ex, 302, "text/plain", new byte[0]);
	}

	// ------------------------------------------------------------------ purchase exchange

	/** JSG call_back: send_data = Base64(JSON) with '+' as '_'; answers with the app's http://joshige/ pseudo-URLs. */
	static void chargeResponse(Req r) throws Exception {
		String json = new String(Base64.getDecoder().decode(r.p("send_data").replace('_', '+')), StandardCharsets.UTF_8);
		Map<String, String> d = jsonFields(json);
		String id = d.getOrDefault("u_charge_info_id", ""), ss = d.getOrDefault("settlement_status", "");
		String sig = d.getOrDefault("signature_data", ""), signed = d.getOrDefault("signed_data", "");
		String[] charge = charges.get(id);
		if (charge == null) { location(r, "http://joshige/charge/chargeResponseError?status=2&u_charge_info_id=" + enc(id)); return; }
		if (d.getOrDefault("app_id", "").isEmpty() || !charge[0].equals(d.get("sns_id")) || !ss.matches("[012]")
				|| ss.equals("0") && (sig.isEmpty() || signed.isEmpty())) {
			location(r, "http://joshige/charge/chargeResponseError?status=1&u_charge_info_id=" + enc(id));
			return;
		}
		String sid = "S" + (++lastId);
		String token = jsonFields(signed).getOrDefault("purchaseToken", signed);
		settlements.put(sid, new String[] {charge[0], ss, String.valueOf(!sig.isEmpty() && !signed.isEmpty()), token});
		String notify = "{\"status\":\"0\",\"settlement_status\":\"" + ss + "\",\"settlement_id\":\"" + sid + "\",\"sns_id\":\""
				+ charge[0] + "\",\"next_get_url\":\"" + res("site_url", "http://localhost:18080/site/") + "charge/result\"}";
		location(r, "http://joshige/chargeCompNotify?send_data=" + enc(notify).replace("+", "%20"));
	}

	/** Site next_get_url: send_data = {"status","settlement_status","settlement_id","sns_id"}; answers {"result":N,"call_back":..}. */
	static void chargeResult(Req r) throws Exception {
		Map<String, String> d = jsonFields(r.p("send_data"));
		String[] s = settlements.get(d.getOrDefault("settlement_id", ""));
		int result;
		if (s == null || !s[0].equals(d.get("sns_id"))) result = 4;
		else if (s[1].equals("0") && s[2].equals("true")) result = granted.add(s[3]) ? 1 : 5;
		else if (s[1].equals("1")) result = 2;
		else result = 3;
		json(r, "{\"result\":" + result + ",\"call_back\":\"" + enc(res("site_url", "http://localhost:18080/site/") + "top?charge_result=" + result) + "\"}");
	}

	/** Flat fields of a JSON object: "key":"string" (unescaped) or "key":number/true/false. */
	static Map<String, String> jsonFields(String json) {
		Map<String, String> m = new HashMap<>();
		Matcher x = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:\\\\.|[^\"\\\\])*)\"|([-\\w.]+))").matcher(json);
		while (x.find()) m.put(x.group(1), x.group(2) != null ? x.group(2).replaceAll("\\\\(.)", "$1") : x.group(3));
		return m;
	}

	// ------------------------------------------------------------------ site, resources, VLink, pages

	static void site(Req r, String rel) throws Exception {
		String sns = r.sid == null ? null : sessions.get(r.sid);
		File file = new File(DIR + "/server/site/" + rel);
		if (is(rel, "register_location", "api/register_location")) {
			if (sns != null) users.get(sns).put("location", r.p("locale") + "/" + r.p("country_code") + " " + r.p("device_time"));
			json(r, "{\"status\":" + (sns != null ? 0 : 1) + "}");
		} else if (is(rel, "voice_json_path", "json/voice.json")) {
			String key = res("nonmember_voice_json_key", "nonmember");
			json(r, "{\"" + key + "\":[\"/audio/voice/" + key + "_1.m4a\",\"/audio/voice/" + key + "_2.m4a\"]}");
		} else if (rel.equals("charge/result")) {
			chargeResult(r);
		} else if (file.isFile()) {
			send(r.ex, 200, rel.endsWith(".json") ? "application/json" : "application/octet-stream", Files.readAllBytes(file.toPath()));
		} else if (rel.endsWith(".json")) {
			send(r.ex, 404, "text/plain", ("no list " + rel).getBytes(StandardCharsets.UTF_8));
		} else page(r, r.path);
	}

	static void resource(Req r, String rel) throws Exception {
		File tone = new File(DIR + "/server/tone.m4a");
		if (rel.startsWith("audio/") && rel.endsWith(".m4a") && tone.exists()) {
			send(r.ex, 200, "audio/mp4", Files.readAllBytes(tone.toPath()));
		} else if (rel.endsWith(".png")) {
			int c = rel.hashCode() | 0xff000000;
			BufferedImage img = new BufferedImage(160, 64, BufferedImage.TYPE_INT_ARGB);
			for (int y = 0; y < 64; y++)
				for (int x = 0; x < 160; x++)
					img.setRGB(x, y, x < 3 || y < 3 || x > 156 || y > 60 ? 0xffffffff : c);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			send(r.ex, 200, "image/png", out.toByteArray());
		} else send(r.ex, 404, "text/plain", ("no resource " + rel).getBytes(StandardCharsets.UTF_8));
	}

	/** start_vlink_android: raw body platform_id&contents_id&unique_id; a new unique id when none is sent. */
	static void startVlink(Req r) throws Exception {
		if (r.p("platform_id").isEmpty() || r.p("contents_id").isEmpty()) { send(r.ex, 400, "text/plain", "-1".getBytes()); return; }
		String uid = r.p("unique_id").isEmpty() ? "u" + (++lastId) : r.p("unique_id");
		json(r, "{\"id_use\":{\"ime\":true,\"ims\":true,\"and\":true,\"ser\":true,\"adv\":true,\"uni\":true},\"unique_id\":\"" + uid + "\"}");
	}

	/** set_vlink_result: "0" without an app user, else an access code computed from lead_uid and appli_uid. */
	static void setVlinkResult(Req r) throws Exception {
		String user = r.p("appli_uid");
		String code = "0";
		if (!user.isEmpty() && !r.p("lead_uid").isEmpty()) {
			byte[] h = MessageDigest.getInstance("SHA-1").digest((r.p("lead_uid") + "|" + user).getBytes(StandardCharsets.UTF_8));
			code = String.format("ac%02x%02x%02x%02x", h[0], h[1], h[2], h[3]);
		}
		send(r.ex, 200, "text/plain", code.getBytes(StandardCharsets.UTF_8));
	}

	static void admin(Req r) throws Exception {
		for (Map.Entry<String, String> e : r.p.entrySet()) if (SETTINGS.containsKey(e.getKey())) SETTINGS.put(e.getKey(), e.getValue());
		send(r.ex, 200, "text/plain", (SETTINGS + "\n").getBytes(StandardCharsets.UTF_8));
	}

	/** Any other page: a plain HTML page naming its path; the game page (call_back) also offers a purchase, the terms page the agreement. */
	static void page(Req r, String path) throws Exception {
		String sns = r.sid == null ? null : sessions.get(r.sid);
		StringBuilder b = new StringBuilder("<p>Page " + path + "</p>");
		if (sns != null && path.equals("/site/top")) {
			b.append("<p>sns_id ").append(sns).append("</p>");
			String id = String.valueOf(++lastId), product = res("product_id_1", "item_1");
			charges.put(id, new String[] {sns, product});
			String req = "{\"sns_id\":\"" + sns + "\",\"u_charge_info_id\":\"" + id + "\",\"product_id\":\"" + product + "\",\"call_back\":\""
					+ enc(res("joshige_url", "http://localhost:18080/joshige/") + "charge/chargeResponse") + "\"}";
			b.append("<a href=\"http://joshige/chargeRequest?send_data=")
					.append(Base64.getEncoder().encodeToString(req.getBytes(StandardCharsets.UTF_8)).replace('+', '_')).append("\">Buy ").append(product).append("</a>");
		} else if (path.equals("/joshige/" + res("agreement_page_path", "android_app/agreement"))) {
			String v = SETTINGS.get("agreement_version");
			b.append("<p><a href=\"").append(res("app_controll", "nativeapp")).append("://agreement/status?params=")
				.append(enc("{\"version\":\"" + v + "\"}")).append("\">Agree to terms version ").append(v).append("</a></p>");
		}
		html(r, path, b.toString());
	}

	static void html(Req r, String title, String body) throws Exception {
		send(r.ex, 200, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title
				+ "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	static void json(Req r, String json) throws Exception {
		send(r.ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
	}

	static void parseForm(String s, Map<String, String> into) throws Exception {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) into.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
		}
	}

	/** VLink bodies are not URL-encoded: keep a value that does not decode as it is. */
	static String dec(String s) {
		try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}
}
