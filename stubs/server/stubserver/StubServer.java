// Stand-in for the app's own server, which is the maker's and can't be had: a small working
// replacement on loopback port 80 (JDK's HTTP server). It answers the calls the app makes
// (Internet.request posts a method name to R.string.basecallurl, http://localhost/api/) from the
// data files in stubs/data, selecting the rows by the request's parameters, serves the images of
// stubs/img under R.string.baseimgurl (http://localhost/img/), and keeps what the app sends it.
// The outside hosts that the code names (stubs/hosts) reach it too.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	/** One request the app made: its host, path and parameters. */
	public static class Request {
		public final String host, path;
		public final Map<String, String> params;

		Request(String host, String path, Map<String, String> params) {
			this.host = host;
			this.path = path;
			this.params = params;
		}

		@Override
		public String toString() {
			return host + path + " " + params;
		}
	}

	private static HttpServer server;
	/** The data of stubs/data: table name to rows; tables starting with "_" stay on the server. */
	public static JSONObject data;
	/** Every request, in order. */
	public static final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	/** When set, every api call fails with a server error. */
	public static volatile boolean failing;
	/** What the app sent to keep: per table and user ("favorites mail", "personal mail"), rows by id. */
	public static final Map<String, JSONObject> kept = Collections.synchronizedMap(new HashMap<String, JSONObject>());

	public static synchronized void start() throws Exception {
		data = load(new File(System.getProperty("stub.dir", "stubs"), "data"));
		requests.clear();
		kept.clear();
		failing = false;
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", StubServer::handle);
		server.start();
	}

	static JSONObject load(File dir) throws Exception {
		JSONObject all = new JSONObject();
		File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
		Arrays.sort(files);
		for (File f : files) {
			JSONObject jo = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			for (Iterator<String> it = jo.keys(); it.hasNext();) {
				String table = it.next();
				JSONArray rows = jo.getJSONArray(table);
				JSONArray to = all.optJSONArray(table);
				if (to == null)
					all.put(table, to = new JSONArray());
				for (int i = 0; i < rows.length(); i++)
					to.put(rows.get(i));
			}
		}
		return all;
	}

	private static void handle(HttpExchange ex) {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "localhost" : host.replaceAll(":.*", "");
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// a JSON body (the ordering API's) is kept whole under "json"
			if (body.startsWith("{"))
				params.put("json", body);
			else
				params.putAll(parse(body));
			requests.add(new Request(host, path, params));
			if (path.startsWith("/img/")) {
				File f = new File(new File(System.getProperty("stub.dir", "stubs"), "img"), path.substring(5));
				if (f.isFile())
					send(ex, 200, Files.readAllBytes(f.toPath()), "image/png");
				else
					send(ex, 404, new byte[0], "text/plain");
				return;
			}
			String answer = failing ? null : answer(host, path, params);
			if (answer == null)
				send(ex, 500, "error".getBytes(StandardCharsets.UTF_8), "text/plain");
			else
				send(ex, 200, answer.getBytes(StandardCharsets.UTF_8), path.endsWith(".html") ? "text/html" : "application/json");
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
			} catch (Exception ignored) {
			}
		}
	}

	/** The answer to a call, or null for a server error. */
	static String answer(String host, String path, Map<String, String> p) throws Exception {
		if (path.startsWith("/pages/")) {
			File f = new File(new File(System.getProperty("stub.dir", "stubs"), "pages"), path.substring(7));
			return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
		}
		String method = path.startsWith("/api/") ? path.substring(5) : path;
		switch (method) {
		case "getApp":
			return getApp(p).toString();
		case "getEvent":
			return scoped(row -> p.get("eventid").equals(row.optString("eventid")), "events", p.get("eventid")).toString();
		case "getVenue":
			return scoped(row -> p.get("venueid").equals(row.optString("venueid")), "venues", p.get("venueid")).toString();
		case "getApps":
			return getApps(p).toString();
		case "/search.json":
			return search(p.get("q")).toString();
		case "twitter/getTweet":
		case "twitter/updateStatus":
		case "twitter/retweetStatus":
		case "twitter/destroyRetweetStatus":
		case "twitter/favorStatus":
		case "twitter/destroyFavorStatus":
			return twitter(method.substring(8), p);
		case "/order-api/order":
			return order(new JSONObject(p.get("json")).getJSONObject("Order"));
		case "facebook/me/photos":
			return facebook(p);
		case "pushFavourite":
			return pushFavourite(p).toString();
		case "synchConferencebag":
			return synchConferencebag(p).toString();
		case "log":
		case "stopSession":
			// kept in requests, where a later call or a test reads it
			return "{\"message\":\"ok\"}";
		default:
			return method.startsWith("facebook/") && method.endsWith("/feed") ? feed(method.split("/")[1]).toString() : null;
		}
	}

	/** A Facebook page's public feed: the posts of table _fbposts whose page it is. */
	static JSONObject feed(String page) throws Exception {
		JSONArray posts = new JSONArray(), all = data.optJSONArray("_fbposts");
		for (int i = 0; all != null && i < all.length(); i++)
			if (all.getJSONObject(i).optString("page").equals(page))
				posts.put(dated(all.getJSONObject(i)));
		return new JSONObject().put("data", posts);
	}

	/** A photo upload to the signed-in user's album: a picture and a token give the photo's id. */
	static String facebook(Map<String, String> p) throws Exception {
		if (p.getOrDefault("access_token", "").isEmpty() || Integer.parseInt(p.getOrDefault("picture", "0")) == 0)
			return null;
		return new JSONObject().put("id", "photo" + requests.size()).toString();
	}

	/**
	 * The ordering API (ordering.example, where BasketOrder posts): takes the order
	 * {"items":[{itemid,quantity}],"table":{tableid},"venue":{venueid}} when its venue is the
	 * externalvenueid of a venue's basket that sends orders to the API and its items are that
	 * venue's catalog items (by externalid), each at least once; else answers the reason.
	 */
	static String order(JSONObject order) throws Exception {
		String venue = order.getJSONObject("venue").optString("venueid"), venueid = null;
		JSONArray baskets = data.optJSONArray("basket");
		for (int i = 0; baskets != null && i < baskets.length(); i++)
			if (baskets.getJSONObject(i).optString("externalvenueid").equals(venue)
					&& baskets.getJSONObject(i).optString("send_order_to_api").equals("alfazet"))
				venueid = baskets.getJSONObject(i).optString("venueid");
		if (venueid == null)
			return message("Unknown venue " + venue);
		Set<String> known = new HashSet<String>();
		JSONArray catalog = data.optJSONArray("catalog");
		for (int i = 0; catalog != null && i < catalog.length(); i++)
			if (catalog.getJSONObject(i).optString("venueid").equals(venueid))
				known.add(catalog.getJSONObject(i).optString("externalid"));
		JSONArray items = order.getJSONArray("items");
		if (items.length() == 0)
			return message("The order has no items");
		for (int i = 0; i < items.length(); i++) {
			String item = items.getJSONObject(i).optString("itemid");
			if (!known.contains(item))
				return message("Item " + item + " is not on the menu");
			if (items.getJSONObject(i).optInt("quantity") < 1)
				return message("Wrong quantity of item " + item);
		}
		return message("ok");
	}

	static String message(String message) throws Exception {
		return new JSONObject().put("message", message).toString();
	}

	interface RowTest {
		boolean test(JSONObject row);
	}

	/**
	 * The rows of every table that the test selects, with the row of the owner table whose id is
	 * given. As a full answer, it holds each table, empty ones too, so the app drops rows that are
	 * gone; but for the push inbox and the picker's spotlight apps, which stay until rows come.
	 */
	static JSONObject scoped(RowTest test, String ownerTable, String ownerId) throws Exception {
		JSONObject out = new JSONObject();
		for (Iterator<String> it = data.keys(); it.hasNext();) {
			String table = it.next();
			if (table.startsWith("_"))
				continue;
			JSONArray rows = data.getJSONArray(table), sel = new JSONArray();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				if (test.test(row) || (table.equals(ownerTable) && row.optString("id").equals(ownerId)))
					sel.put(dated(row));
			}
			if (sel.length() > 0 || !Arrays.asList("push", "spotlightapps").contains(table))
				out.put(table, sel);
		}
		return out;
	}

	/**
	 * The app asked for (by appid, else the app whose bundleid is the caller's): its own rows and
	 * those of its events and venues, in the language asked for (rows with a "lang" of another
	 * language are left out; the app's first language is the default).
	 */
	static JSONObject getApp(Map<String, String> p) throws Exception {
		JSONObject app = null;
		JSONArray apps = data.getJSONArray("app");
		for (int i = 0; i < apps.length(); i++) {
			JSONObject a = apps.getJSONObject(i);
			String appid = p.getOrDefault("appid", "");
			if (appid.equals("") ? a.optString("bundleid").equals(p.get("bundleid")) : a.optString("id").equals(appid))
				app = a;
		}
		if (app == null)
			return new JSONObject();
		final String id = app.getString("id");
		final Set<String> events = ids("events", id), venues = ids("venues", id);
		String language = p.getOrDefault("language", "");
		if (language.equals("")) {
			JSONArray langs = data.optJSONArray("languages");
			for (int i = 0; langs != null && i < langs.length(); i++)
				if (langs.getJSONObject(i).optString("appid").equals(id)) {
					language = langs.getJSONObject(i).optString("language");
					break;
				}
		}
		final String lang = language;
		return scoped(row -> (row.optString("appid").equals(id) || events.contains(row.optString("eventid"))
				|| venues.contains(row.optString("venueid"))) && (!row.has("lang") || row.optString("lang").equals(lang)),
				"app", id);
	}

	/**
	 * The app sends pushFavourite when a session becomes a favourite and when it stops being one, so
	 * each call turns the session over in the user's favourites; the answer lists them.
	 */
	static JSONObject pushFavourite(Map<String, String> p) throws Exception {
		JSONObject favs = keep("favorites", p.get("email"));
		String id = p.get("sessionid");
		if (favs.remove(id) == null)
			favs.put(id, new JSONObject().put("sessionid", id).put("eventid", p.get("eventid")));
		return rows("favorites", favs);
	}

	/**
	 * The conference-bag items sent (rows of the app's personal table) join the user's bag, or
	 * leave it when deleted; the answer lists the bag.
	 */
	static JSONObject synchConferencebag(Map<String, String> p) throws Exception {
		JSONObject bag = keep("personal", p.get("email"));
		JSONArray items = new JSONArray(p.get("items"));
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.optString("deleted").equals("1"))
				bag.remove(item.getString("id"));
			else
				bag.put(item.getString("id"), item);
		}
		return rows("personal", bag);
	}

	private static JSONObject rows(String table, JSONObject byId) throws Exception {
		JSONArray rows = new JSONArray();
		for (Iterator<String> it = byId.keys(); it.hasNext();)
			rows.put(byId.get(it.next()));
		return new JSONObject().put(table, rows);
	}

	private static JSONObject keep(String table, String email) {
		synchronized (kept) {
			if (!kept.containsKey(table + " " + email))
				kept.put(table + " " + email, new JSONObject());
			return kept.get(table + " " + email);
		}
	}

	/**
	 * The row with its relative dates made real, so the sample events stay current: "@+2" is the
	 * day after tomorrow (yyyy-MM-dd), "@-1 20:30" yesterday at 20:30, "@+1|dd/MM/yyyy" tomorrow in
	 * that pattern.
	 */
	static JSONObject dated(JSONObject row) throws Exception {
		JSONObject out = new JSONObject();
		for (Iterator<String> it = row.keys(); it.hasNext();) {
			String key = it.next();
			Object v = row.get(key);
			Matcher m = v instanceof String ? DATE.matcher((String) v) : null;
			LocalDate day = m != null && m.matches() ? LocalDate.now().plusDays(Integer.parseInt(m.group(1))) : null;
			out.put(key, day == null ? v : m.group(2).startsWith("|") ? day.format(DateTimeFormatter.ofPattern(m.group(2).substring(1))) : day + m.group(2));
		}
		return out;
	}

	private static final Pattern DATE = Pattern.compile("@([+-]?\\d+)(.*)");

	private static Set<String> ids(String table, String appid) throws Exception {
		Set<String> ids = new HashSet<String>();
		JSONArray rows = data.optJSONArray(table);
		for (int i = 0; rows != null && i < rows.length(); i++)
			if (rows.getJSONObject(i).optString("appid").equals(appid))
				ids.add(rows.getJSONObject(i).getString("id"));
		return ids;
	}

	/**
	 * The apps of a user (table _users: user, pass, apps) whose password's md5 was sent; none for
	 * a wrong password.
	 */
	static JSONObject getApps(Map<String, String> p) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray users = data.optJSONArray("_users");
		for (int i = 0; users != null && i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (u.getString("user").equals(p.get("user")) && md5(u.getString("pass")).equals(p.get("pass"))) {
				JSONArray mine = u.getJSONArray("apps");
				JSONArray apps = data.getJSONArray("app");
				for (int j = 0; j < apps.length(); j++)
					for (int k = 0; k < mine.length(); k++)
						if (apps.getJSONObject(j).getString("id").equals(mine.getString(k)))
							out.put(apps.getJSONObject(j));
			}
		}
		return new JSONObject().put("apps", out);
	}

	/**
	 * Twitter's old search (search.twitter.com) for "from:@name": the tweets of that user (table
	 * _tweets, statuses as Twitter sends them), each with the search's own fields too.
	 */
	static JSONObject search(String q) throws Exception {
		String name = q.replace("from:", "").replace("@", "");
		JSONArray out = new JSONArray(), tweets = data.getJSONArray("_tweets");
		for (int i = 0; i < tweets.length(); i++) {
			JSONObject t = tweets.getJSONObject(i), user = t.getJSONObject("user");
			if (user.getString("screen_name").equalsIgnoreCase(name))
				out.put(new JSONObject(t.toString()).put("id", t.getString("id_str")).put("from_user", user.getString("screen_name"))
						.put("profile_image_url", user.getString("profile_image_url")));
		}
		return new JSONObject().put("results", out);
	}

	/**
	 * What TwitterApp asks for a signed-in user (access_token): the tweet of that id, as it stands
	 * after the retweet or favourite asked for, or the status posted; null (an error) without a
	 * token or for an unknown tweet.
	 */
	static String twitter(String method, Map<String, String> p) throws Exception {
		if (p.getOrDefault("access_token", "").isEmpty())
			return null;
		if (method.equals("updateStatus"))
			return new JSONObject().put("text", p.get("status")).toString();
		JSONArray tweets = data.getJSONArray("_tweets");
		for (int i = 0; i < tweets.length(); i++) {
			JSONObject t = new JSONObject(tweets.getJSONObject(i).toString());
			if (!t.getString("id_str").equals(p.get("id")))
				continue;
			if (method.contains("etweet"))
				t.put("retweeted", !method.startsWith("destroy"));
			if (method.contains("avor"))
				t.put("favorited", !method.startsWith("destroy"));
			return t.toString();
		}
		return null;
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	static Map<String, String> parse(String query) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null || query.isEmpty())
			return map;
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return map;
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
