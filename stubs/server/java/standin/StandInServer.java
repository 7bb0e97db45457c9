/*
 * Stand-in for the app's content API, community API, image, icon, media, map tile, routing, PDF,
 * web page and usage-tracing servers and for Twitter's sign-in (TwitterApi), which cannot be had
 * here: a small HTTP server that computes its answers from the data files
 * (categories-{treetype}.json, objects.json, regions.json, version.json, users.json,
 * platform.json) in the folder that the system property standin.data names, else
 * stubs/server/data. Port 443 serves the same over TLS with the key of
 * stubs/server/standin-tls.p12 (see stubs/server/make-certificate.sh).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

	public static final int API_PORT = 8089;
	public static final int HOST_PORT = 80;
	/** TLS for the code's own https hosts (routing, Swiss topo tiles); system property standin.tls.port for another */
	public static final int TLS_PORT = 443;
	static final List<String> TREE_TYPES = List.of("tour", "poi", "hut", "offer", "condition", "skiresort", "toptip");
	private static final int MAX_IDS = 40;
	/** the paths of the tile layers (maps/MapLayerType), each followed by /{zoom}/{x}/{y}.png */
	private static final Set<String> TILE_LAYERS = Set.of("map/MirorixSummer", "map/MirorixWinter", "map/OSMSummer",
			"map/OSMWinter", "ch/topo", "osm/radwege", "map/xRad", "map/xMTB", "map/xWandern3", "map/xReiten",
			"map/xGradient", "map/xPiste", "mobile/topo", "map/xPaerke", "map/xLimesweltenGebaeude",
			"map/xLimesweltenHistorischeKarte");
	private static final int MAX_ZOOM = 19;

	private static StandInServer sRunning;

	private final File mData;
	private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
	private final List<String> mTracingCalls = new CopyOnWriteArrayList<>();
	private final List<HttpServer> mServers = new ArrayList<>();
	private final Community mCommunity = new Community(this);
	private final TwitterApi mTwitter = new TwitterApi();
	private final ExecutorService mExecutor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "standin-http");
		t.setDaemon(true);
		return t;
	});

	private StandInServer(File data) {
		mData = data;
	}

	/** Starts the server (once; a second call returns the running one). */
	public static synchronized StandInServer start() {
		if (sRunning != null) {
			return sRunning;
		}
		String dir = System.getProperty("standin.data");
		StandInServer server = new StandInServer(new File(dir != null && !dir.isEmpty() ? dir : "stubs/server/data"));
		try {
			server.listen(API_PORT);
		} catch (IOException e) {
			server.stop();
			throw new IllegalStateException("stand-in server: cannot listen on port " + API_PORT, e);
		}
		try {
			server.listen(HOST_PORT);
		} catch (IOException e) {
			System.err.println("stand-in server: port " + HOST_PORT + " not available (" + e.getMessage() + "), icons, tiles and tracing only on " + API_PORT);
		}
		int tlsPort = Integer.getInteger("standin.tls.port", TLS_PORT);
		try {
			server.listenTls(tlsPort);
		} catch (IOException | GeneralSecurityException e) {
			System.err.println("stand-in server: no TLS on port " + tlsPort + " (" + e.getMessage() + "), routing and https tiles only over http on " + API_PORT);
		}
		sRunning = server;
		return server;
	}

	public static void main(String[] args) throws InterruptedException {
		StandInServer server = start();
		StringBuilder ports = new StringBuilder();
		for (HttpServer s : server.mServers) {
			ports.append(' ').append(s.getAddress().getPort());
		}
		System.out.println("stand-in server on ports" + ports + ", data " + server.mData.getAbsolutePath());
		Thread.currentThread().join();
	}

	private void listen(int port) throws IOException {
		listen(HttpServer.create(new InetSocketAddress(port), 0));
	}

	/**
	 * TLS with the key pair of the PKCS12 key store that the system property standin.keystore
	 * names, else stubs/server/standin-tls.p12 (password: standin.keystore.password, else
	 * "standin").
	 */
	private void listenTls(int port) throws IOException, GeneralSecurityException {
		File file = new File(System.getProperty("standin.keystore", "stubs/server/standin-tls.p12"));
		char[] password = System.getProperty("standin.keystore.password", "standin").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			keys.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		// In a Robolectric JVM, Conscrypt may come first among the security providers. The JDK's
		// TLS then cannot set up its named groups on the first handshake (Conscrypt rejects the
		// binary curves), so TLS comes from the provider of the EC parameters, and is set up at once.
		Provider ec = Security.getProviders("AlgorithmParameters.EC")[0];
		SSLContext tls = ec.getService("SSLContext", "TLS") != null ? SSLContext.getInstance("TLS", ec) : SSLContext.getInstance("TLS");
		tls.init(factory.getKeyManagers(), null, null);
		tls.createSSLEngine();
		HttpsServer s = HttpsServer.create(new InetSocketAddress(port), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(tls));
		listen(s);
	}

	private void listen(HttpServer s) {
		s.createContext("/", this::handle);
		s.setExecutor(mExecutor);
		// The dispatcher thread inherits daemon status from the thread that starts it: started
		// from a daemon thread, a server left running does not keep a test JVM alive.
		Thread starter = new Thread(s::start, "standin-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		mServers.add(s);
	}

	public void stop() {
		synchronized (StandInServer.class) {
			for (HttpServer s : mServers) {
				s.stop(0);
			}
			mServers.clear();
			mExecutor.shutdownNow();
			if (sRunning == this) {
				sRunning = null;
			}
		}
	}

	/** The query strings of the tracing calls received so far, oldest first. */
	public List<String> tracingCalls() {
		return new ArrayList<>(mTracingCalls);
	}

	/** The mails that the community sent so far (activation and password reset links), oldest first. */
	public List<String> sentMails() {
		return mCommunity.mails();
	}

	/** The texts of the status updates that Twitter received so far, oldest first. */
	public List<String> tweets() {
		return mTwitter.statuses();
	}

	/** Forgets the community's changes: logins, new users, conditions, comments, deletions, mails. */
	public void resetCommunity() {
		mCommunity.reset();
	}

	/** An answer other than 200: {"error": message}, or the body given. */
	static final class Failure extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;
		final JsonObject body;

		Failure(int status, String message) {
			this(status, message, null);
		}

		Failure(int status, String message, JsonObject body) {
			super(message);
			this.status = status;
			this.body = body;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			try {
				String[] path = ex.getRequestURI().getPath().substring(1).split("/", -1);
				Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
				String[] apiPath = Arrays.copyOfRange(path, 1, path.length);
				if (path[0].equals("api") && Community.serves(apiPath)) {
					json(ex, mCommunity.answer(ex.getRequestMethod(), apiPath, query, body(ex)));
					return;
				} else if (TwitterApi.serves(path)) {
					// Twitter's paths are answered whatever the OAuth signature. Only the token,
					// callback and verifier in the Authorization header are read, so a request
					// with a wrong signature still succeeds here, where Twitter answers it with
					// 401.
					send(ex, 200, TwitterApi.type(path), mTwitter.answer(ex.getRequestMethod(), path, query, ex.getRequestHeaders().getFirst("Authorization"),
							ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes()).getBytes(StandardCharsets.UTF_8));
					return;
				} else if (!"GET".equals(ex.getRequestMethod()) && !"HEAD".equals(ex.getRequestMethod())) {
					throw new Failure(405, "only GET");
				}
				switch (path[0]) {
				case "api" -> json(ex, api(apiPath, query));
				case "map", "osm", "ch", "mobile" -> send(ex, 200, "image/png", tile(path));
				case "routingengine", "r" -> json(ex, new Router(objects().values()).answer(String.join("/", path), query));
				case "pdf" -> send(ex, 200, "application/pdf", pdf(path, query));
				case "web" -> send(ex, 200, "text/html; charset=utf-8", webPage(path));
				case "img" -> send(ex, 200, "image/png", image(path));
				// the JVM's URL.getContent() hands octet-stream over as a stream, as Android does any image
				case "icons" -> send(ex, 200, "application/octet-stream", icon(path));
				case "media" -> media(ex, path);
				case "tracing" -> json(ex, tracing(ex.getRequestURI().getRawQuery(), query));
				default -> throw new Failure(404, "unknown path");
				}
			} catch (Failure f) {
				JsonObject error = f.body;
				if (error == null) {
					error = new JsonObject();
					error.addProperty("error", f.getMessage());
				}
				send(ex, f.status, "application/json; charset=utf-8", mGson.toJson(error).getBytes(StandardCharsets.UTF_8));
			} catch (RuntimeException e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	/** The JSON object of the request's body, {} for none. */
	private static JsonObject body(HttpExchange ex) throws Failure, IOException {
		try (Reader in = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
			JsonElement body = JsonParser.parseReader(in);
			if (body.isJsonNull()) {
				return new JsonObject();
			} else if (!body.isJsonObject()) {
				throw new Failure(400, "a JSON object expected as body");
			}
			return body.getAsJsonObject();
		} catch (RuntimeException e) {
			throw new Failure(400, "body is no JSON: " + e.getMessage());
		}
	}

	private void json(HttpExchange ex, JsonElement answer) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", mGson.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				query.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	// ---- content API

	private JsonElement api(String[] p, Map<String, String> q) throws Failure {
		if (q.getOrDefault("key", "").isEmpty()) {
			throw new Failure(401, "missing api key");
		}
		String route = String.join("/", p);
		if (p.length == 3 && route.startsWith("v2/categories/")) {
			return tree(treeType(p[2]));
		} else if (p.length == 4 && p[0].equals("v1") && p[1].equals("category") && p[3].equals("oois") && !p[2].isEmpty()) {
			return categoryIds(p[2], q.get("since"), q.get("region"));
		} else if (p.length == 3 && route.startsWith("v1/oois/")) {
			return objects(p[2]);
		}
		switch (route) {
		case "v1/search":
			return search(q);
		case "v1/regions":
			JsonObject regions = readObject("regions.json");
			return regions != null ? regions : wrap("region", new JsonArray());
		case "v1/regions/location":
			JsonArray ids = new JsonArray();
			regionsAt(array(readObject("regions.json"), "region"), number(q, "lat", 90), number(q, "lon", 180), ids);
			return wrap("ids", ids);
		case "v1/project/version":
			JsonObject version = readObject("version.json");
			if (version == null) {
				throw new Failure(404, "no version.json");
			}
			return version;
		default:
			throw new Failure(404, "unknown path");
		}
	}

	private static String treeType(String type) throws Failure {
		if (!TREE_TYPES.contains(type)) {
			throw new Failure(400, "unknown tree type " + type);
		}
		return type;
	}

	private JsonObject tree(String type) {
		JsonObject tree = readObject("categories-" + type + ".json");
		return tree != null ? tree : wrap("category", new JsonArray());
	}

	private JsonElement categoryIds(String categoryId, String since, String region) throws Failure {
		LocalDate from = null;
		if (since != null) {
			try {
				// a date, or a date and time such as 2026-12-01T10:00:00Z
				from = LocalDate.parse(since.length() > 10 && since.charAt(10) == 'T' ? since.substring(0, 10) : since);
			} catch (DateTimeParseException e) {
				throw new Failure(400, "since is not yyyy-MM-dd: " + since);
			}
		}
		List<String> regions = region != null ? Arrays.asList(region.split(",")) : null;
		Set<String> categories = categoryWithDescendants(categoryId);
		// the categories of the top-tip tree hold the objects marked as top tips
		boolean topTips = findCategory(array(tree("toptip"), "category"), categoryId) != null;
		JsonArray ids = new JsonArray();
		for (JsonObject o : objects().values()) {
			boolean top = topTips && o.has("top") && o.get("top").getAsBoolean();
			if ((top || categories.contains(string(o, "categoryid"))) && (from == null || changedSince(o, from))
					&& (regions == null || inRegions(o, regions))) {
				ids.add(string(o, "id"));
			}
		}
		return wrap("ids", ids);
	}

	private static boolean inRegions(JsonObject o, List<String> regions) {
		for (JsonElement r : array(o, "regions")) {
			if (regions.contains(r.getAsString())) {
				return true;
			}
		}
		return false;
	}

	private JsonElement objects(String idList) throws Failure {
		List<String> ids = new ArrayList<>();
		for (String id : idList.split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		if (ids.isEmpty() || ids.size() > MAX_IDS) {
			throw new Failure(400, "between 1 and " + MAX_IDS + " ids expected, got " + ids.size());
		}
		Map<String, JsonObject> all = objects();
		JsonArray items = new JsonArray();
		for (String id : ids) {
			if (all.containsKey(id)) {
				items.add(all.get(id));
			}
		}
		return wrap("items", items);
	}

	private JsonElement search(Map<String, String> q) throws Failure {
		String text = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
		String category = q.get("category");
		String type = q.get("type");
		if (text.isEmpty() || (category == null && type == null) || "".equals(category)) {
			throw new Failure(400, "q and category or type expected");
		}
		Set<String> categories = category != null ? categoryWithDescendants(category) : null;
		Set<String> typeCategories = null;
		if (type != null) {
			typeCategories = new LinkedHashSet<>();
			collectIds(array(tree(treeType(type)), "category"), typeCategories);
		}
		JsonArray ids = new JsonArray();
		for (JsonObject o : objects().values()) {
			String cat = string(o, "categoryid");
			boolean inType = typeCategories == null || type.equalsIgnoreCase(string(o, "type")) || typeCategories.contains(cat);
			if ((categories == null || categories.contains(cat)) && inType && (contains(o, "title", text)
					|| contains(o, "shortText", text) || contains(o, "longText", text))) {
				ids.add(string(o, "id"));
			}
		}
		return wrap("ids", ids);
	}

	private static boolean contains(JsonObject o, String field, String lowerText) {
		String value = string(o, field);
		return value != null && value.toLowerCase(Locale.ROOT).contains(lowerText);
	}

	/** The id and the ids of all categories below it, in any tree. */
	private Set<String> categoryWithDescendants(String id) {
		Set<String> ids = new LinkedHashSet<>();
		ids.add(id);
		for (String type : TREE_TYPES) {
			JsonObject node = findCategory(array(tree(type), "category"), id);
			if (node != null) {
				collectIds(array(node, "category"), ids);
			}
		}
		return ids;
	}

	private static JsonObject findCategory(JsonArray categories, String id) {
		for (JsonElement e : categories) {
			JsonObject c = e.getAsJsonObject();
			JsonObject found = id.equals(string(c, "id")) ? c : findCategory(array(c, "category"), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void collectIds(JsonArray categories, Set<String> ids) {
		for (JsonElement e : categories) {
			ids.add(string(e.getAsJsonObject(), "id"));
			collectIds(array(e.getAsJsonObject(), "category"), ids);
		}
	}

	private static boolean changedSince(JsonObject o, LocalDate from) {
		for (String field : new String[] { "dayOfInspection", "lastModified" }) {
			LocalDate date = date(string(o, field));
			if (date != null && !date.isBefore(from)) {
				return true;
			}
		}
		return false;
	}

	/** A date as yyyy-MM-dd (with or without a time after it), dd.MM.yyyy or epoch milliseconds. */
	static LocalDate date(String value) {
		if (value == null) {
			return null;
		}
		try {
			if (value.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
				return LocalDate.parse(value.substring(0, 10));
			} else if (value.matches("\\d{1,2}\\.\\d{1,2}\\.\\d{4}")) {
				String[] dmy = value.split("\\.");
				return LocalDate.of(Integer.parseInt(dmy[2]), Integer.parseInt(dmy[1]), Integer.parseInt(dmy[0]));
			} else if (value.matches("\\d{9,}")) {
				return Instant.ofEpochMilli(Long.parseLong(value)).atZone(ZoneOffset.UTC).toLocalDate();
			}
		} catch (RuntimeException e) {
			// not a date
		}
		return null;
	}

	private static double number(Map<String, String> q, String name, double limit) throws Failure {
		try {
			double value = Double.parseDouble(q.getOrDefault(name, ""));
			if (Math.abs(value) <= limit) {
				return value;
			}
		} catch (NumberFormatException e) {
			// reported below
		}
		throw new Failure(400, name + " must be a number within +-" + (int) limit);
	}

	static void regionsAt(JsonArray regions, double lat, double lon, JsonArray ids) {
		for (JsonElement e : regions) {
			JsonObject r = e.getAsJsonObject();
			JsonObject b = r.has("bbox") && r.get("bbox").isJsonObject() ? r.getAsJsonObject("bbox") : null;
			if (b != null && b.has("north") && b.has("south") && b.has("east") && b.has("west")) {
				double west = b.get("west").getAsDouble();
				double east = b.get("east").getAsDouble();
				boolean inLon = west <= east ? lon >= west && lon <= east : lon >= west || lon <= east;
				if (inLon && lat >= b.get("south").getAsDouble() && lat <= b.get("north").getAsDouble()) {
					ids.add(string(r, "id"));
				}
			}
			regionsAt(array(r, "region"), lat, lon, ids);
		}
	}

	// ---- images, icons, media, tracing

	private byte[] image(String[] p) throws Failure {
		// img/{width}/{height}/{fit}/{imageId}/t
		if (p.length != 6 || !p[5].equals("t") || p[4].isEmpty()) {
			throw new Failure(404, "expected img/{width}/{height}/{fit}/{imageId}/t");
		}
		int width = size(p[1], 200);
		int height = size(p[2], 150);
		if (!imageIds(readObject("objects.json")).contains(p[4]) && !mCommunity.profileImageIds().contains(p[4])) {
			throw new Failure(404, "unknown image " + p[4]);
		}
		return Png.solid(width, height, Png.colour(p[4]));
	}

	/**
	 * @return the ids that the data set names as images: image ids, author photos, and the ids of
	 *         the photos, elevation profiles and source logos of the objects
	 */
	private static Set<String> imageIds(JsonObject data) {
		Set<String> ids = namedValues(data, "imageid", new LinkedHashSet<>());
		namedValues(data, "profileImageId", ids);
		for (String holder : new String[] { "images", "elevationProfile", "logo" }) {
			for (JsonElement object : array(data, "items")) {
				collectIdsBelow(object, holder, ids);
			}
		}
		return ids;
	}

	private static void collectIdsBelow(JsonElement e, String holder, Set<String> ids) {
		if (e != null && e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
				if (field.getKey().equals(holder)) {
					namedValues(field.getValue(), "id", ids);
				} else {
					collectIdsBelow(field.getValue(), holder, ids);
				}
			}
		}
	}

	private static int size(String value, int fallback) throws Failure {
		if (value.isEmpty()) {
			return fallback;
		}
		try {
			int size = Integer.parseInt(value);
			if (size > 0 && size <= 4096) {
				return size;
			}
		} catch (NumberFormatException e) {
			// reported below
		}
		throw new Failure(400, "bad image size " + value);
	}

	private static byte[] icon(String[] p) throws Failure {
		// icons/{set}/{name}/{name}.geocontent.png
		if (p.length != 4 || p[2].isEmpty() || !p[3].equals(p[2] + ".geocontent.png")) {
			throw new Failure(404, "expected icons/{set}/{name}/{name}.geocontent.png");
		}
		return Png.solid(32, 32, Png.colour(p[2]));
	}

	private void media(HttpExchange ex, String[] p) throws Failure, IOException {
		String file = p.length == 2 ? p[1] : "";
		if (file.isEmpty() || !mentioned(readObject("objects.json"), file)) {
			throw new Failure(404, "unknown media file " + file);
		}
		if (file.toLowerCase(Locale.ROOT).endsWith(".png")) {
			send(ex, 200, "image/png", Png.solid(64, 64, Png.colour(file)));
		} else {
			send(ex, 200, "application/octet-stream", ("Stand-in media file " + file + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	private JsonElement tracing(String rawQuery, Map<String, String> q) throws Failure {
		if (q.getOrDefault("aspectx", "").isEmpty()) {
			throw new Failure(400, "aspectx expected");
		}
		mTracingCalls.add(rawQuery);
		return wrap("status", new JsonPrimitive("ok"));
	}

	// ---- map tiles, PDF, web pages

	/**
	 * {layer path}/{zoom}/{x}/{y}.png: a 256x256 tile in the layer's colour, lighter the higher the
	 * zoom; 404 for an unknown layer or a tile outside the zoom level.
	 */
	private static byte[] tile(String[] p) throws Failure {
		if (p.length != 5 || !TILE_LAYERS.contains(p[0] + "/" + p[1]) || !p[2].matches("\\d{1,2}") || !p[3].matches("\\d{1,7}")
				|| !p[4].matches("\\d{1,7}\\.png")) {
			throw new Failure(404, "expected {layer}/{zoom}/{x}/{y}.png of a known layer");
		}
		int zoom = Integer.parseInt(p[2]);
		long x = Long.parseLong(p[3]);
		long y = Long.parseLong(p[4].substring(0, p[4].length() - 4));
		if (zoom > MAX_ZOOM || x >= 1L << zoom || y >= 1L << zoom) {
			throw new Failure(404, "no tile " + x + "/" + y + " at zoom " + zoom);
		}
		int base = Png.colour(p[0] + "/" + p[1]);
		double light = 0.6 * zoom / MAX_ZOOM;
		int rgb = 0;
		for (int shift = 16; shift >= 0; shift -= 8) {
			int c = base >> shift & 0xff;
			rgb |= (int) Math.round(c + (255 - c) * light) << shift;
		}
		// Every tile is a single flat colour, lighter at higher zooms, where a real tile server
		// returns a picture of the map. Layers and zoom levels can therefore be told apart only by
		// colour.
		return Png.solid(256, 256, rgb);
	}

	/**
	 * generatePdf?requestType=result&ids=..&scale=..&layout=..&maptype=..&language=.. (the other
	 * parameters are taken as they come): a one-page PDF with the objects' titles and short texts;
	 * 404 when an id is unknown.
	 */
	private byte[] pdf(String[] p, Map<String, String> q) throws Failure {
		if (p.length != 2 || !p[1].equals("generatePdf")) {
			throw new Failure(404, "expected pdf/generatePdf");
		}
		String ids = q.getOrDefault("ids", "");
		if (!"result".equals(q.get("requestType")) || ids.isBlank()) {
			throw new Failure(400, "requestType=result and ids expected");
		}
		Map<String, JsonObject> all = objects();
		List<String> lines = new ArrayList<>();
		String title = null;
		for (String id : ids.split(",")) {
			JsonObject o = all.get(id.trim());
			if (o == null) {
				throw new Failure(404, "unknown object " + id);
			}
			title = title == null ? string(o, "title") : title + ", " + string(o, "title");
			if (lines.size() > 0) {
				lines.add("");
			}
			lines.add("#" + string(o, "title"));
			String text = string(o, "shortText");
			if (text != null) {
				lines.addAll(Pdf.wrap(text, 90));
			}
		}
		lines.add("");
		lines.add("Layout " + q.getOrDefault("layout", "-") + ", Maßstab 1:" + q.getOrDefault("scale", "-") + ", Karte "
				+ q.getOrDefault("maptype", "-") + ", Sprache " + q.getOrDefault("language", "-"));
		return Pdf.page(title, lines);
	}

	/** web/{type}/{id}: a small HTML page with the object's title and short text. */
	private byte[] webPage(String[] p) throws Failure {
		JsonObject o = p.length == 3 ? objects().get(p[2]) : null;
		if (o == null || !p[1].equals(string(o, "type"))) {
			throw new Failure(404, "expected web/{type}/{id} of a known object");
		}
		String title = html(string(o, "title"));
		String text = string(o, "shortText");
		return ("<!DOCTYPE html>\n<html lang=\"de\"><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body><h1>"
				+ title + "</h1>\n" + (text != null ? "<p>" + html(text) + "</p>\n" : "") + "</body></html>\n")
				.getBytes(StandardCharsets.UTF_8);
	}

	private static String html(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- data files

	JsonObject readObject(String name) {
		File file = new File(mData, name);
		if (!file.isFile()) {
			return null;
		}
		try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(in).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The objects of objects.json by id, in the file's order, with the community's changes: new
	 * conditions added (and named by the objects they are about), deleted ones left out.
	 */
	Map<String, JsonObject> objects() {
		Map<String, JsonObject> byId = new LinkedHashMap<>();
		for (JsonElement e : array(readObject("objects.json"), "items")) {
			byId.put(string(e.getAsJsonObject(), "id"), e.getAsJsonObject());
		}
		mCommunity.apply(byId);
		return byId;
	}

	static JsonObject wrap(String name, JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(name, value);
		return o;
	}

	static JsonArray array(JsonObject o, String name) {
		return o != null && o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
	}

	static String string(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
	}

	/** The values of the fields named so (any case, any depth). */
	private static Set<String> namedValues(JsonElement e, String name, Set<String> values) {
		if (e != null && e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
				if (field.getKey().equalsIgnoreCase(name) && field.getValue().isJsonPrimitive()) {
					values.add(field.getValue().getAsString());
				}
				namedValues(field.getValue(), name, values);
			}
		} else if (e != null && e.isJsonArray()) {
			e.getAsJsonArray().forEach(item -> namedValues(item, name, values));
		}
		return values;
	}

	/** Whether a string anywhere in the data is the file name or a path or url ending in it. */
	private static boolean mentioned(JsonElement e, String file) {
		if (e == null || e.isJsonNull()) {
			return false;
		} else if (e.isJsonPrimitive()) {
			String s = e.getAsString();
			return s.equals(file) || s.endsWith("/" + file);
		} else if (e.isJsonArray()) {
			for (JsonElement item : e.getAsJsonArray()) {
				if (mentioned(item, file)) {
					return true;
				}
			}
			return false;
		}
		return e.getAsJsonObject().entrySet().stream().anyMatch(field -> mentioned(field.getValue(), file));
	}
}
