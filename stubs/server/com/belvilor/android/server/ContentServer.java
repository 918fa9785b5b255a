// Stand-in for the app's content server (backend): answers the app's API on localhost, computing
// every answer from content/videos.json (class path), and serves the placeholder files of
// content/files/ (images, previews, media segments, apk) under /files/.
package com.belvilor.android.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ContentServer {
	private static final String ROOT = "content/";
	private static final Map<String, String> TYPES = Map.of("png", "image/png", "mp4", "video/mp4",
			"apk", "application/vnd.android.package-archive");

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final HttpServer server;
	private final JsonObject app;
	private final JsonObject initials;
	private final List<JsonObject> videos = new ArrayList<>(); // hottest first

	private ContentServer(int port) throws IOException {
		try (Reader in = new InputStreamReader(resource("videos.json"), UTF_8)) {
			JsonObject data = JsonParser.parseReader(in).getAsJsonObject();
			app = data.getAsJsonObject("app");
			initials = data.getAsJsonObject("initials");
			data.getAsJsonArray("videos").forEach(v -> videos.add(v.getAsJsonObject()));
		}
		videos.sort(Comparator.comparingDouble((JsonObject v) -> v.get("hotness").getAsDouble()).reversed());
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
	}

	/** Starts a server on the port (0 = a free one). */
	public static ContentServer start(int port) throws IOException {
		ContentServer s = new ContentServer(port);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://localhost:" + port();
	}

	public void stop() {
		server.stop(0);
		pool.shutdown();
	}

	public static void main(String[] args) throws Exception {
		ContentServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8610);
		System.out.println("Content server stand-in at " + s.baseUrl());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			Map<String, Object> answer = new LinkedHashMap<>();
			switch (path) {
			case "/api/video/tab":
				answer.put("datas", tab(q.get("value"), q.get("tab"), size(q, 20)));
				break;
			case "/api/search/hots":
				answer.put("queryList", hots(size(q, 10)));
				break;
			case "/api/search/tips":
				answer.put("suggestion", tips(q.getOrDefault("q", "").toLowerCase(), size(q, 10)));
				break;
			case "/api/search/video":
				answer.put("datas", search(q.getOrDefault("q", "").toLowerCase(), size(q, 20)));
				break;
			case "/api/video/parse":
				answer.put("wid", q.get("wid"));
				answer.put("resolu", q.get("resolu"));
				answer.put("urls", parse(q.get("wid"), q.get("resolu")));
				break;
			case "/api/update":
				int version = Integer.parseInt(q.getOrDefault("version", "0"));
				answer.put("newer", app.get("versionCode").getAsInt() > version);
				answer.put("versionCode", app.get("versionCode").getAsInt());
				answer.put("versionName", app.get("versionName").getAsString());
				answer.put("apkUrl", fileUrl(app.get("apk").getAsString()));
				answer.put("desc", app.get("desc").getAsString());
				break;
			case "/api/events":
				String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
				Arrays.stream(body.split("\\|")).filter(s -> !s.isEmpty()).forEach(System.out::println);
				ex.sendResponseHeaders(200, -1);
				return;
			default:
				InputStream in = path.startsWith("/files/") && path.lastIndexOf('.') > path.lastIndexOf('/')
						? resource("files/" + path.substring(7)) : null;
				if (in == null) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				try (in) {
					String type = TYPES.getOrDefault(path.substring(path.lastIndexOf('.') + 1), "application/octet-stream");
					send(ex, type, in.readAllBytes());
				}
				return;
			}
			send(ex, "application/json; charset=utf-8", gson.toJson(answer).getBytes(UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private List<JsonObject> tab(String value, String tab, int size) {
		Predicate<JsonObject> match = "dance".equals(tab) ? v -> tags(v).contains(value)
				: "team".equals(tab) ? v -> topicNames(v).contains(value) : v -> false;
		return videos.stream().filter(match).limit(size).map(this::out).collect(Collectors.toList());
	}

	/** Tags ranked by the summed watchCount of their videos. */
	private List<String> hots(int size) {
		Map<String, Long> watched = new LinkedHashMap<>();
		for (JsonObject v : videos) {
			for (String tag : tags(v)) {
				watched.merge(tag, v.get("watchCount").getAsLong(), Long::sum);
			}
		}
		return watched.entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue().reversed())
				.limit(size).map(Map.Entry::getKey).collect(Collectors.toList());
	}

	private List<String> tips(String q, int size) {
		Set<String> found = new LinkedHashSet<>();
		for (JsonObject v : videos) {
			texts(v).stream().filter(t -> matches(t, q)).forEach(found::add);
		}
		return found.stream().limit(size).collect(Collectors.toList());
	}

	/** The text, or the pinyin initials that the data gives for it (what the app's keyboard types), contains q. */
	private boolean matches(String text, String q) {
		return text.toLowerCase().contains(q) || initials.has(text) && initials.get(text).getAsString().contains(q);
	}

	private List<JsonObject> search(String q, int size) {
		return videos.stream().filter(v -> texts(v).stream().anyMatch(t -> matches(t, q)))
				.limit(size).map(this::out).collect(Collectors.toList());
	}

	private List<String> parse(String wid, String resolu) {
		List<String> urls = new ArrayList<>();
		for (JsonObject v : videos) {
			JsonArray files = v.get("wid").getAsString().equals(wid) && resolu != null
					? v.getAsJsonObject("media").getAsJsonArray(resolu) : null;
			if (files != null) {
				files.forEach(f -> urls.add(fileUrl(f.getAsString())));
			}
		}
		return urls;
	}

	/** A video as the API hands it out: no segment list, file names made absolute URLs. */
	private JsonObject out(JsonObject v) {
		JsonObject o = v.deepCopy();
		o.remove("media");
		for (String key : new String[] {"imgUrl", "preview", "url"}) {
			o.addProperty(key, fileUrl(v.get(key).getAsString()));
		}
		return o;
	}

	private static List<String> tags(JsonObject v) {
		return Arrays.asList(v.get("tags").getAsString().split(","));
	}

	private static List<String> topicNames(JsonObject v) {
		List<String> names = new ArrayList<>();
		for (JsonElement t : v.getAsJsonArray("topics")) {
			names.add(t.getAsJsonObject().get("name").getAsString());
		}
		return names;
	}

	/** Title, tags and topic names of a video. */
	private static List<String> texts(JsonObject v) {
		List<String> texts = new ArrayList<>();
		texts.add(v.get("title").getAsString());
		texts.addAll(tags(v));
		texts.addAll(topicNames(v));
		return texts;
	}

	private String fileUrl(String file) {
		return baseUrl() + "/files/" + file;
	}

	private static int size(Map<String, String> q, int def) {
		return q.containsKey("size") ? Integer.parseInt(q.get("size")) : def;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
				}
			}
		}
		return q;
	}

	private static InputStream resource(String name) {
		return ContentServer.class.getClassLoader().getResourceAsStream(ROOT + name);
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
