// Stand-in for the daily API server, for runs and tests on this machine. It serves the paths of
// org.syroto.daily.api.ApiConfig from an in-memory state loaded from daily-api.json (categories,
// cast and image items, comments) on the JDK's own HTTP server, and small solid-colour media.
package org.syroto.daily.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.syroto.daily.api.ApiConfig;

/**
 * Replies are {"msg":"ok","data":...} as application/json; a failure is a non-2xx status with
 * {"msg":reason}. Every path but media/ must carry appkey and sign as ShareHelper.signParams makes
 * them. Requests are handled one at a time on the server's thread; the accessors lock the same
 * object.
 */
public final class DailyApiServer {
	/** the salt ReportTask.sign appends to the first 50 characters of the report body */
	private static final String CHECK_STR_SALT = "CHECK_STR_SALT_PLACEHOLDER";
	/** the first box of an MP4 file: the host's player is a stand-in, so no real video is needed */
	private static final byte[] MP4_PLACEHOLDER = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2',
			0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm' };

	private final HttpServer http;
	private final String baseUrl;
	private final JsonArray categories;
	/** "cast" and "image" to their items; each item also keeps cid, color, file and thumb */
	private final Map<String, List<JsonObject>> items = new HashMap<>();
	/** each comment also keeps cat */
	private final List<JsonObject> comments = new ArrayList<>();
	private final List<String> reports = new ArrayList<>();
	/** media file name to its content type and bytes, filled on first request or by an upload */
	private final Map<String, String> mediaTypes = new HashMap<>();
	private final Map<String, byte[]> media = new HashMap<>();
	/** media of the data file's items not made yet: name to {color, width, height}, width 0 for a video */
	private final Map<String, int[]> unmade = new HashMap<>();
	private int nextCommentId = 1;
	private int nextUploadId = 1;

	/** A reply that is not ok: its HTTP status and msg. */
	private static final class Fail extends RuntimeException {
		final int status;

		Fail(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	private static final class Part {
		String filename;
		String type;
		byte[] data;
	}

	private DailyApiServer(int port) throws IOException {
		JsonObject root;
		try (InputStream in = DailyApiServer.class.getResourceAsStream("daily-api.json")) {
			if (in == null) {
				throw new IOException("daily-api.json is not on the class path");
			}
			root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		categories = root.getAsJsonArray("categories");
		items.put("cast", load(root.getAsJsonArray("casts"), true));
		items.put("image", load(root.getAsJsonArray("images"), false));
		for (JsonElement e : root.getAsJsonArray("comments")) {
			JsonObject c = e.getAsJsonObject();
			comments.add(c);
			nextCommentId = Math.max(nextCommentId, c.get("id").getAsInt() + 1);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/**
	 * A cast's media are id.mp4 and its 160x90 thumbnail id.jpg; a photo's are id.jpg at its width
	 * x height and its thumbnail id_t.jpg at half that.
	 */
	private List<JsonObject> load(JsonArray array, boolean cast) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : array) {
			JsonObject item = e.getAsJsonObject();
			String id = item.get("id").getAsString();
			int color = Integer.parseInt(item.get("color").getAsString().substring(1), 16);
			int w = cast ? 0 : item.get("width").getAsInt();
			int h = cast ? 0 : item.get("height").getAsInt();
			item.addProperty("file", id + (cast ? ".mp4" : ".jpg"));
			item.addProperty("thumb", id + (cast ? ".jpg" : "_t.jpg"));
			unmade.put(item.get("file").getAsString(), new int[] { color, w, h });
			unmade.put(item.get("thumb").getAsString(), new int[] { color, cast ? 160 : w / 2, cast ? 90 : h / 2 });
			list.add(item);
		}
		return list;
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. */
	public static DailyApiServer start(int port) throws IOException {
		DailyApiServer server = new DailyApiServer(port);
		server.http.start();
		return server;
	}

	/** "http://127.0.0.1:PORT/" */
	public String baseUrl() {
		return baseUrl;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		DailyApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("daily api stand-in listening on " + server.baseUrl());
		Thread.currentThread().join();
	}

	// accessors for tests

	public synchronized int thumbUp(String cat, String id) {
		return item(cat, id).get("thumb_up").getAsInt();
	}

	public synchronized int thumbDown(String cat, String id) {
		return item(cat, id).get("thumb_down").getAsInt();
	}

	public synchronized int commentThumbUp(int commentId) {
		return comment(commentId).get("thumb_up").getAsInt();
	}

	public synchronized int commentCount(String cat, String id) {
		return commentsOf(cat, id, Long.MAX_VALUE, Integer.MAX_VALUE).size();
	}

	/** the bodies of the reports received, oldest first */
	public synchronized List<String> reports() {
		return new ArrayList<>(reports);
	}

	public synchronized int itemCount(String cat) {
		return items.containsKey(cat) ? items.get(cat).size() : 0;
	}

	/** test-only: replies leave this field out of item cat/id, as a faulty server would */
	public synchronized void omitField(String cat, String id, String field) {
		item(cat, id).addProperty("omit", field);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().substring(1);
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (this) {
				if (path.startsWith("media/")) {
					serveMedia(ex, path.substring("media/".length()));
					return;
				}
				List<String[]> params = parseQuery(ex.getRequestURI().getRawQuery());
				Map<String, String> q = new HashMap<>();
				for (String[] p : params) {
					q.put(p[0], p[1]);
				}
				if (!signed(params)) {
					throw new Fail(403, "invalid sign");
				}
				reply(ex, 200, answer(ex, path, q, body));
			}
		} catch (Fail f) {
			reply(ex, f.status, msg(f.getMessage()));
		} catch (Exception e) {
			reply(ex, 500, msg(e.toString()));
		} finally {
			ex.close();
		}
	}

	/** The ok reply of one API path, or a Fail. */
	private JsonObject answer(HttpExchange ex, String path, Map<String, String> q, byte[] body) {
		String method = ex.getRequestMethod();
		switch (path) {
		case "category":
			if (!"cast".equals(q.get("cat"))) {
				throw new Fail(404, "no categories for cat " + q.get("cat"));
			}
			return ok(categories.deepCopy());
		case "list/refresh":
			return ok(list(q.get("cat"), q.get("cid"), number(q, "max_modified", 0), Long.MAX_VALUE, null, q));
		case "list/load":
			return ok(list(q.get("cat"), q.get("cid"), Long.MIN_VALUE,
					number(q, "min_modified", Long.MAX_VALUE), null, q));
		case "list/search":
			return ok(list(q.containsKey("cat") ? q.get("cat") : "cast", q.get("cid"), Long.MIN_VALUE,
					number(q, "min_modified", Long.MAX_VALUE), required(q, "q"), q));
		case "comment": {
			if ("POST".equals(method)) {
				return ok(submitComment(ex, q, json(body)));
			}
			JsonArray list = new JsonArray();
			String cat = required(q, "cat");
			String id = required(q, "id");
			item(cat, id);
			for (JsonObject c : commentsOf(cat, id, number(q, "max_created", Long.MAX_VALUE), pageSize(q))) {
				list.add(commentJson(c));
			}
			return ok(list);
		}
		case "comment/thumb": {
			JsonObject c = comment((int) number(q, "id", -1));
			c.addProperty("thumb_up", c.get("thumb_up").getAsInt() + 1);
			return ok(commentJson(c));
		}
		case "thumb": {
			String cat = required(q, "cat");
			JsonObject item = item(cat, required(q, "id"));
			String type = q.get("type");
			if (!"up".equals(type) && !"down".equals(type)) {
				throw new Fail(400, "type must be up or down");
			}
			String field = "thumb_" + type;
			item.addProperty(field, item.get(field).getAsInt() + 1);
			return ok(itemJson(cat, item));
		}
		case "report": {
			String content = new String(body, StandardCharsets.UTF_8);
			String head = content.length() > 50 ? content.substring(0, 50) : content;
			if (!md5(head + CHECK_STR_SALT).equals(q.get("checkStr"))) {
				throw new Fail(400, "invalid checkStr");
			}
			json(body);
			reports.add(content);
			return ok(null);
		}
		case "upload":
			return ok(upload(q, ex.getRequestHeaders().getFirst("Content-Type"), body));
		default:
			throw new Fail(404, "not found");
		}
	}

	/**
	 * Items of cat (and of category cid, when given) modified after newer and before older, whose
	 * title holds query (ignoring case, when given): newest first, at most ps.
	 */
	private JsonArray list(String cat, String cid, long newer, long older, String query, Map<String, String> q) {
		if (cat == null || !items.containsKey(cat)) {
			throw new Fail(404, "unknown cat " + cat);
		}
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject item : items.get(cat)) {
			long modified = item.get("modified").getAsLong();
			if (modified > newer && modified < older
					&& (cid == null || (item.has("cid") && cid.equals(item.get("cid").getAsString())))
					&& (query == null || item.get("title").getAsString().toLowerCase().contains(query.toLowerCase()))) {
				found.add(item);
			}
		}
		found.sort((a, b) -> Long.compare(b.get("modified").getAsLong(), a.get("modified").getAsLong()));
		JsonArray array = new JsonArray();
		for (JsonObject item : found.subList(0, Math.min(found.size(), pageSize(q)))) {
			array.add(itemJson(cat, item));
		}
		return array;
	}

	/** The fields ItemParser, ImageListTask and UploadTask read. */
	private JsonObject itemJson(String cat, JsonObject item) {
		JsonObject o = new JsonObject();
		String id = item.get("id").getAsString();
		o.addProperty("id", id);
		o.addProperty("title", item.get("title").getAsString());
		o.addProperty("url", baseUrl + "media/" + item.get("file").getAsString());
		o.addProperty("share_url", baseUrl + "media/" + item.get("file").getAsString());
		o.addProperty("thumbnail_url", baseUrl + "media/" + item.get("thumb").getAsString());
		o.addProperty("thumb_up", item.get("thumb_up").getAsInt());
		o.addProperty("thumb_down", item.get("thumb_down").getAsInt());
		o.addProperty("comment_count", commentCount(cat, id));
		o.addProperty("modified", item.get("modified").getAsLong());
		for (String field : new String[] { "duration", "width", "height" }) {
			if (item.has(field)) {
				o.add(field, item.get(field));
			}
		}
		if (item.has("omit")) {
			o.remove(item.get("omit").getAsString());
		}
		return o;
	}

	private JsonObject item(String cat, String id) {
		for (JsonObject item : items.getOrDefault(cat, new ArrayList<>())) {
			if (item.get("id").getAsString().equals(id)) {
				return item;
			}
		}
		throw new Fail(404, "no " + cat + " item " + id);
	}

	private JsonObject comment(int id) {
		for (JsonObject c : comments) {
			if (c.get("id").getAsInt() == id) {
				return c;
			}
		}
		throw new Fail(404, "no comment " + id);
	}

	/** Comments on item cat/id created before olderThan, newest first, at most ps. */
	private List<JsonObject> commentsOf(String cat, String id, long olderThan, int ps) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject c : comments) {
			if (cat.equals(c.get("cat").getAsString()) && id.equals(c.get("reference_id").getAsString())
					&& c.get("created").getAsLong() < olderThan) {
				found.add(c);
			}
		}
		found.sort((a, b) -> Long.compare(b.get("created").getAsLong(), a.get("created").getAsLong()));
		return found.subList(0, Math.min(found.size(), ps));
	}

	/** The fields CommentLoadTask2 and CommentSubmitTask read. */
	private static JsonObject commentJson(JsonObject c) {
		JsonObject o = c.deepCopy();
		o.remove("cat");
		return o;
	}

	/** Body {cat, id, content}; empty content is refused with 400. */
	private JsonObject submitComment(HttpExchange ex, Map<String, String> q, JsonObject in) {
		String cat = in.has("cat") ? in.get("cat").getAsString() : q.get("cat");
		String id = in.has("id") ? in.get("id").getAsString() : q.get("id");
		String content = in.has("content") && !in.get("content").isJsonNull() ? in.get("content").getAsString() : "";
		if (content.trim().isEmpty()) {
			throw new Fail(400, "empty content");
		}
		item(cat, id);
		String token = q.get("token") == null ? "" : q.get("token");
		JsonObject c = new JsonObject();
		c.addProperty("id", nextCommentId++);
		c.addProperty("reference_id", id);
		c.addProperty("cat", cat);
		c.addProperty("created", System.currentTimeMillis());
		c.addProperty("ip", ex.getRemoteAddress().getAddress().getHostAddress());
		c.addProperty("nickname", "guest" + (token.length() >= 4 ? token.substring(0, 4) : ""));
		c.addProperty("token", token);
		c.addProperty("thumb_up", 0);
		c.addProperty("content", content);
		comments.add(c);
		return commentJson(c);
	}

	/**
	 * Multipart parts item (the photo or video), thumbnail (a JPEG) and json ({cat, title, token,
	 * and width, height for a photo}); cat comes from the query. An uploaded cast goes to category
	 * cid when given, else to the first category.
	 */
	private JsonObject upload(Map<String, String> q, String contentType, byte[] body) {
		Map<String, Part> parts = multipart(contentType, body);
		Part file = parts.get("item");
		Part thumbnail = parts.get("thumbnail");
		if (file == null || thumbnail == null || !parts.containsKey("json")) {
			throw new Fail(400, "parts item, thumbnail and json are required");
		}
		JsonObject in = json(parts.get("json").data);
		String cat = q.containsKey("cat") ? q.get("cat") : (in.has("cat") ? in.get("cat").getAsString() : null);
		if (!items.containsKey(cat)) {
			throw new Fail(400, "unknown cat " + cat);
		}
		String id = "u" + nextUploadId++;
		String name = file.filename == null ? "" : file.filename;
		String ext = name.matches(".*\\.[A-Za-z0-9]{1,5}") ? name.substring(name.lastIndexOf('.')).toLowerCase()
				: ("cast".equals(cat) ? ".mp4" : ".jpg");
		JsonObject item = new JsonObject();
		item.addProperty("id", id);
		item.addProperty("title", in.has("title") && !in.get("title").isJsonNull() ? in.get("title").getAsString() : "");
		item.addProperty("modified", System.currentTimeMillis());
		item.addProperty("thumb_up", 0);
		item.addProperty("thumb_down", 0);
		if ("cast".equals(cat)) {
			item.addProperty("cid", q.containsKey("cid") ? q.get("cid")
					: categories.get(0).getAsJsonObject().get("id").getAsString());
		} else {
			item.addProperty("width", in.has("width") ? in.get("width").getAsInt() : 0);
			item.addProperty("height", in.has("height") ? in.get("height").getAsInt() : 0);
		}
		item.addProperty("file", id + ext);
		item.addProperty("thumb", id + "_t.jpg");
		putMedia(id + ext, file.type != null ? file.type : "application/octet-stream", file.data);
		putMedia(id + "_t.jpg", "image/jpeg", thumbnail.data);
		items.get(cat).add(item);
		return itemJson(cat, item);
	}

	private void putMedia(String name, String type, byte[] data) {
		mediaTypes.put(name, type);
		media.put(name, data);
	}

	/** Uploaded files as sent; those of the data file's items are made on first request. */
	private void serveMedia(HttpExchange ex, String name) throws IOException {
		int[] spec = unmade.remove(name);
		if (spec != null) {
			putMedia(name, spec[1] == 0 ? "video/mp4" : "image/jpeg", spec[1] == 0 ? MP4_PLACEHOLDER : jpeg(spec));
		}
		if (!media.containsKey(name)) {
			throw new Fail(404, "no media " + name);
		}
		byte[] data = media.get(name);
		ex.getResponseHeaders().set("Content-Type", mediaTypes.get(name));
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	/** a solid JPEG of {color, width, height} */
	private static byte[] jpeg(int[] spec) throws IOException {
		BufferedImage image = new BufferedImage(Math.max(1, spec[1]), Math.max(1, spec[2]), BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), spec[0]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** appkey must be ApiConfig's; sign as ShareHelper.signParams computes it over the rest. */
	private static boolean signed(List<String[]> params) {
		Map<String, String> sorted = new TreeMap<>();
		String sign = null;
		for (String[] p : params) {
			if ("sign".equals(p[0])) {
				sign = p[1];
			} else {
				sorted.put(p[0], p[1]);
			}
		}
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			// a value-less parameter appends "null", as it does in signParams
			text.append(e.getKey()).append(e.getValue());
		}
		text.append(ApiConfig.getInstance().getAppSecret());
		return ApiConfig.getInstance().getAppKey().equals(sorted.get("appkey")) && md5(text.toString()).equals(sign);
	}

	/**
	 * Names and values in order, decoded as OkHttp's HttpUrl decodes them ('+' is a space); a
	 * parameter without '=' has the value null.
	 */
	private static List<String[]> parseQuery(String rawQuery) {
		List<String[]> params = new ArrayList<>();
		if (rawQuery == null) {
			return params;
		}
		for (String pair : rawQuery.split("&", -1)) {
			int eq = pair.indexOf('=');
			params.add(eq < 0 ? new String[] { decode(pair), null }
					: new String[] { decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)) });
		}
		return params;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s; // a stray '%': OkHttp never sends one
		}
	}

	/** Parts by name, from a multipart/form-data body. */
	private static Map<String, Part> multipart(String contentType, byte[] body) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
		if (!m.find()) {
			throw new Fail(400, "not multipart");
		}
		byte[] delimiter = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		Map<String, Part> parts = new HashMap<>();
		int at = indexOf(data, delimiter, 0);
		while (at >= 0 && at + delimiter.length + 2 <= data.length && data[at + delimiter.length] != '-') {
			int start = at + delimiter.length + 2;
			int next = indexOf(data, delimiter, start);
			int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headersEnd < 0 || headersEnd > next) {
				throw new Fail(400, "bad multipart body");
			}
			String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
			Part part = new Part();
			part.filename = header(headers, "filename=\"([^\"]*)\"");
			part.type = header(headers, "(?i)content-type:\\s*([^\r\n]+)");
			part.data = Arrays.copyOfRange(data, headersEnd + 4, next);
			parts.put(header(headers, ";\\s*name=\"([^\"]*)\""), part);
			at = next;
		}
		return parts;
	}

	private static String header(String headers, String regex) {
		Matcher m = Pattern.compile(regex).matcher(headers);
		return m.find() ? m.group(1).trim() : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static JsonObject json(byte[] body) {
		try {
			return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new Fail(400, "body is not a JSON object");
		}
	}

	private static long number(Map<String, String> q, String name, long fallback) {
		String value = q.get(name);
		if (value == null) {
			return fallback;
		}
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			throw new Fail(400, name + " is not a number");
		}
	}

	private static int pageSize(Map<String, String> q) {
		return (int) Math.max(1, Math.min(100, number(q, "ps", 10)));
	}

	private static String required(Map<String, String> q, String name) {
		if (q.get(name) == null) {
			throw new Fail(400, name + " is required");
		}
		return q.get(name);
	}

	/** md5 lowercase hex of the text's default-charset bytes, as ShareHelper.md5 computes it */
	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes())) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JsonObject ok(JsonElement data) {
		JsonObject o = msg("ok");
		if (data != null) {
			o.add("data", data);
		}
		return o;
	}

	private static JsonObject msg(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("msg", msg);
		return o;
	}

	private static void reply(HttpExchange ex, int status, JsonObject json) throws IOException {
		byte[] data = json.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.getResponseHeaders().set("Cache-Control", "no-store");
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
