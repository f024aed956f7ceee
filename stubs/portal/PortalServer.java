/*
 * Stand-in for the news portal (the real one can't be had; see README). A small HTTP server that
 * the app reaches as its HTTP proxy, for any host name the code uses. Every answer is computed from
 * the content in stubs/portal-data.json and from what the app posted (comments, feedback); each
 * picture that the data names is a small PNG of one colour, which its path picks.
 * Start: PortalServer <port> [data file].
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class PortalServer {

	public static final Path DEFAULT_DATA = Paths.get("stubs", "portal-data.json");

	private final JsonObject data;
	private HttpServer server;

	public PortalServer(Path dataFile) throws IOException {
		data = new Gson().fromJson(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8),
				JsonObject.class);
	}

	/** The live content the answers are computed from. */
	public JsonObject data() {
		return data;
	}

	/** Starts on 127.0.0.1 at the port (0: a free one) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			Map<String, String> params = new HashMap<>();
			parse(uri.getRawQuery(), params);
			parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
			synchronized (data) {
				answer(exchange, uri.getPath(), params);
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void answer(HttpExchange exchange, String path, Map<String, String> p) throws IOException {
		String route = p.getOrDefault("m", "") + "/" + p.getOrDefault("c", "") + "/" + p.getOrDefault("a", "");
		switch (route) {
		case "phone//get_category":
			List<JsonElement> columns = list(data.getAsJsonArray("columns"));
			columns.sort(Comparator.comparingInt(c -> c.getAsJsonObject().get("listorder").getAsInt()));
			json(exchange, reply(columns));
			return;
		case "phone//get_content_list":
			json(exchange, reply(page(p, "catid", p.get("catid"))));
			return;
		case "phone//get_position":
			json(exchange, reply(page(p, "posids", p.get("posid"))));
			return;
		case "phone//search":
			json(exchange, reply(page(p, "title", p.getOrDefault("keyword", ""))));
			return;
		case "phone//get_start_ad":
			json(exchange, reply(list(data.getAsJsonArray("adverts"))));
			return;
		case "pversion/pversion/phone_version":
			json(exchange, data.get("version"));
			return;
		case "comment/index/app_comm_lists":
			JsonElement comments = data.getAsJsonObject("comments").get(p.getOrDefault("commentid", ""));
			json(exchange, comments == null ? new JsonArray() : comments);
			return;
		case "comment/index/app_post":
			JsonObject all = data.getAsJsonObject("comments");
			if (!all.has(p.get("commentid"))) {
				all.add(p.get("commentid"), new JsonArray());
			}
			JsonArray thread = all.getAsJsonArray(p.get("commentid"));
			JsonObject comment = new JsonObject();
			comment.addProperty("id", String.valueOf(thread.size() + 1));
			comment.addProperty("commentid", p.get("commentid"));
			comment.addProperty("username", p.get("username"));
			comment.addProperty("content", p.get("content"));
			comment.addProperty("creat_at", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			comment.addProperty("support", "0");
			thread.add(comment);
			json(exchange, status("评论已提交"));
			return;
		case "phone/feedback_index/init":
			JsonObject feedback = new JsonObject();
			feedback.addProperty("description", p.get("description"));
			feedback.addProperty("phoneoremail", p.get("phoneoremail"));
			data.getAsJsonArray("feedback").add(feedback);
			json(exchange, status("反馈已提交"));
			return;
		default:
			break;
		}
		if (path.equals("/uploadfile/zenbelix.apk")) {
			send(exchange, 200, "application/vnd.android.package-archive", apk());
			return;
		}
		for (JsonElement item : data.getAsJsonArray("news")) {
			JsonObject news = item.getAsJsonObject();
			if (URI.create(news.get("url").getAsString()).getPath().equals(path)) {
				send(exchange, 200, "text/html; charset=utf-8", article(news).getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		if (namesPicture(path)) {
			send(exchange, 200, "image/png", picture(path));
			return;
		}
		send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	/** Whether a news thumb or picture, an advert's image or a column's icon has this path. */
	private boolean namesPicture(String path) {
		for (String set : new String[] {"news", "adverts", "columns"}) {
			for (JsonElement item : data.getAsJsonArray(set)) {
				for (String field : new String[] {"thumb", "pictures", "imageurl", "caticon"}) {
					JsonElement value = item.getAsJsonObject().get(field);
					List<JsonElement> urls = value == null ? List.of() : value.isJsonArray() ? list(value.getAsJsonArray()) : List.of(value);
					for (JsonElement url : urls) {
						if (URI.create(url.getAsString()).getPath().equals(path)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/** A 120x80 PNG of one colour, which a digest of the path picks, so each path has its own. */
	private static byte[] picture(String path) throws IOException {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("SHA-256").digest(path.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		float hue = (digest[0] & 0xff) / 256f;
		float saturation = 0.4f + (digest[1] & 0xff) / 512f;
		float brightness = 0.5f + (digest[2] & 0xff) / 600f;
		BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor(hue, saturation, brightness));
		g.fillRect(0, 0, 120, 80);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	/** The news whose field holds the value (a list field holds it, a title contains it), paged. */
	private List<JsonElement> page(Map<String, String> p, String field, String value) {
		List<JsonElement> found = new ArrayList<>();
		for (JsonElement item : data.getAsJsonArray("news")) {
			JsonElement f = item.getAsJsonObject().get(field);
			boolean match = f != null && (f.isJsonArray() ? list(f.getAsJsonArray()).stream().anyMatch(e -> e.getAsString().equals(value))
					: field.equals("title") ? f.getAsString().contains(value)
					: f.getAsString().equals(value));
			if (match) {
				found.add(item);
			}
		}
		Comparator<JsonElement> byId = Comparator.comparingInt(e -> e.getAsJsonObject().get("id").getAsInt());
		found.sort("desc".equals(p.get("order")) ? byId.reversed() : byId);
		int start = Math.min(Integer.parseInt(p.getOrDefault("start_index", "0")), found.size());
		int num = Integer.parseInt(p.getOrDefault("num", "10"));
		return found.subList(start, Math.min(start + num, found.size()));
	}

	private static JsonObject reply(List<JsonElement> items) {
		JsonObject reply = status("");
		JsonArray array = new JsonArray();
		items.forEach(array::add);
		reply.add("data", array);
		return reply;
	}

	private static JsonObject status(String msg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("ret", "0");
		reply.addProperty("msg", msg);
		return reply;
	}

	private static String article(JsonObject news) {
		return "<html><head><meta charset=\"utf-8\"><title>" + news.get("title").getAsString()
				+ "</title></head><body><h1>" + news.get("title").getAsString() + "</h1><p>"
				+ news.get("inputtime").getAsString() + "</p><p>" + news.get("description").getAsString()
				+ "</p></body></html>";
	}

	/** A small package file: a zip holding the version it brings. */
	private byte[] apk() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("version.json"));
			zip.write(data.get("version").toString().getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	private static List<JsonElement> list(JsonArray array) {
		List<JsonElement> items = new ArrayList<>();
		array.forEach(items::add);
		return items;
	}

	private static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** Slashes go out escaped ("<\/div>"), as the portal's PHP encoder writes them. */
	private static void json(HttpExchange exchange, JsonElement body) throws IOException {
		byte[] bytes = body.toString().replace("/", "\\/").getBytes(StandardCharsets.UTF_8);
		send(exchange, 200, "application/json; charset=utf-8", bytes);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		PortalServer portal = new PortalServer(args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA);
		int port = portal.start(Integer.parseInt(args[0]));
		System.out.println("portal stand-in on 127.0.0.1:" + port);
	}
}
