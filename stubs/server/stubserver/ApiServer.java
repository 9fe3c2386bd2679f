// Stand-in for the app's API server (Constants.GRAPH_URI), which can't be had: a small working
// replacement on the JDK's HttpServer that keeps its users, friends, messages and photos in memory.
// It listens on 127.0.0.1:8080 under /privateshare/api/; the "SMS" verification codes it sends are
// printed. Run it with `mvn -q test-compile exec:java`; tests start it in their own JVM.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every request under BASE goes through handle, which returns stored bytes for files/ paths and
 * otherwise turns "METHOD path" into a JSON answer, holding the server lock so the public test
 * accessors see a consistent state. Apart from signup, login, the code requests, password reset,
 * time and version check, each call needs a token issued by session, sent in the app_auth_token
 * header. Refused carries the HTTP status and message; any other runtime error becomes 500 with an
 * empty object.
 */
public class ApiServer {
	private static final String BASE = "/privateshare/api/";
	private static final Gson gson = new Gson();

	static class User {
		String id, username, nickName, password, gender, phone, avatarUrl = "";
		Double lat, lon;
		final Map<String, String> friends = new LinkedHashMap<>(); // friend id -> remark name
		final List<JsonObject> notifications = new ArrayList<>();
		final List<JsonObject> contacts = new ArrayList<>();
		String deviceToken;
	}

	static class Refused extends Exception {
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private final HttpServer server;
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 1;
	private String version;
	private boolean forced;
	private int versionChecks;

	public ApiServer(int port) throws IOException {
		version = manifestVersion();
		files.put("yhjf.apk", ("new version of the app " + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(BASE, this::handle);
	}

	public static void main(String[] args) throws IOException {
		new ApiServer(8080).start();
		System.out.println("stub API server on http://127.0.0.1:8080" + BASE);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last code "sent" by SMS to that phone. */
	public synchronized String codeSentTo(String phone) {
		return codes.get(phone);
	}

	/** The server's view of a user, found by 草莓拍号 or phone; null when there is none. */
	public synchronized JsonObject user(String login) {
		User u = byLogin(login);
		if (u == null) {
			return null;
		}
		JsonObject o = profile(u);
		o.addProperty("password", u.password);
		o.addProperty("deviceToken", u.deviceToken);
		o.add("contacts", gson.toJsonTree(u.contacts));
		return o;
	}

	/** The messages waiting for that user, left waiting. */
	public synchronized JsonArray waiting(String userId) {
		JsonArray list = new JsonArray();
		// Deep copies leave the queue as it is, unlike GET activity, which hands out the same
		// objects and then empties the list.
		users.get(userId).notifications.forEach(n -> list.add(n.deepCopy()));
		return list;
	}

	/** The position the user last posted, as {lat, lon}; null when there is none. */
	public synchronized double[] waitingPosition(String userId) {
		User u = users.get(userId);
		return u.lat == null ? null : new double[] { u.lat, u.lon };
	}

	/** How many version checks the server has answered. */
	public synchronized int versionChecks() {
		return versionChecks;
	}

	/** Sets the current version of the app that the version check compares with. */
	public synchronized void setVersion(String version, boolean forced) {
		this.version = version;
		this.forced = forced;
	}

	private static String manifestVersion() {
		try {
			Matcher m = Pattern.compile("versionName=\"([^\"]+)\"").matcher(
					new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8));
			return m.find() ? m.group(1) : "1.0";
		} catch (IOException e) {
			return "1.0";
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] out;
		String type = "application/json; charset=utf-8";
		try {
			String path = ex.getRequestURI().getPath().substring(BASE.length());
			if (path.startsWith("files/")) {
				out = file(path.substring(6));
				type = "application/octet-stream";
			} else {
				JsonElement answer;
				synchronized (this) {
					// The body is read inside the lock too, so requests are handled strictly one
					// at a time.
					answer = route(ex, ex.getRequestMethod() + " " + path, query(ex), body(ex));
				}
				out = gson.toJson(answer == null ? new JsonObject() : answer).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Refused r) {
			status = r.status;
			JsonObject error = new JsonObject();
			error.addProperty("message", r.getMessage());
			out = gson.toJson(error).getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			status = 500;
			out = "{}".getBytes(StandardCharsets.UTF_8);
			e.printStackTrace();
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private synchronized byte[] file(String name) throws Refused {
		byte[] data = files.get(name);
		if (data == null) {
			throw new Refused(404, "文件不存在");
		}
		return data;
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return q;
	}

	private static JsonObject body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		in.transferTo(buf);
		String text = buf.toString(StandardCharsets.UTF_8).trim();
		JsonElement json = text.isEmpty() ? null : JsonParser.parseString(text);
		return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
	}

	private JsonElement route(HttpExchange ex, String call, Map<String, String> q, JsonObject b) throws Refused {
		switch (call) {
		case "POST v1/users/signup":
			return signup(b);
		case "POST v1/users/login": {
			User u = byLogin(str(b, "login"));
			if (u == null || !u.password.equals(str(b, "password"))) {
				throw new Refused(400, "帐号或密码错误");
			}
			return session(u);
		}
		case "POST v1/phone/validation/request":
			if (byLogin(need(b, "phone")) != null) {
				throw new Refused(400, "该手机号已注册");
			}
			sendCode(need(b, "phone"));
			return null;
		case "POST v1/phone/validation/validate":
			checkCode(need(b, "phone"), need(b, "captcha"));
			return null;
		case "POST v1/users/password/forget":
			if (byLogin(need(b, "phone")) == null) {
				throw new Refused(400, "该手机号未注册");
			}
			sendCode(need(b, "phone"));
			return null;
		case "PUT v1/users/password/reset": {
			checkCode(need(b, "phone"), need(b, "captcha"));
			User u = byLogin(need(b, "phone"));
			u.password = need(b, "password");
			return session(u);
		}
		case "GET v1/app/sys/time": {
			JsonObject o = new JsonObject();
			o.addProperty("timeMillis", System.currentTimeMillis());
			return o;
		}
		case "GET v1/app/version/check":
			return versionCheck(ex);
		default:
			return routeSelf(ex, call, q, b, self(ex));
		}
	}

	private JsonElement routeSelf(HttpExchange ex, String call, Map<String, String> q, JsonObject b, User me)
			throws Refused {
		switch (call) {
		case "GET v1/users/self/profile":
			return profile(me);
		case "PUT v1/users/self/profile":
			if (b.has("nickName") && !b.get("nickName").isJsonNull()) {
				me.nickName = str(b, "nickName");
			}
			if (b.has("gender") && !b.get("gender").isJsonNull()) {
				me.gender = str(b, "gender");
			}
			return null;
		case "PUT v1/users/self/profile/avatar": {
			String bytes = str(b, "bytesString");
			me.avatarUrl = bytes == null || bytes.isEmpty() ? "" : store(ex, decode(bytes));
			return null;
		}
		case "PUT v1/users/self/password": {
			if (!me.password.equals(str(b, "oldPwd"))) {
				throw new Refused(400, "原密码错误");
			}
			me.password = need(b, "newPwd");
			// Every token of this user is dropped, so other sessions must log in again; the
			// session returned here is the only live one.
			tokens.values().removeIf(me.id::equals);
			return session(me);
		}
		case "POST v1/phone/bind": {
			checkCode(need(b, "phone"), need(b, "captcha"));
			me.phone = str(b, "phone");
			return null;
		}
		case "GET v1/users/self/friends": {
			JsonArray list = new JsonArray();
			list.add(friend(me, null));
			for (Map.Entry<String, String> f : me.friends.entrySet()) {
				list.add(friend(users.get(f.getKey()), f.getValue()));
			}
			JsonObject o = new JsonObject();
			o.add("friends", list);
			return o;
		}
		case "POST v1/users/self/friends/add": {
			User other = users.get(str(b, "userId"));
			if (other == null || other == me) {
				throw new Refused(400, other == null ? "用户不存在" : "不能添加自己");
			}
			if (!me.friends.containsKey(other.id)) {
				me.friends.put(other.id, null);
				// Friendship is stored one-sided: adding sends friend_added when the other already
				// lists me, else friend_propose, and a repeat add sends nothing.
				notify(other, other.friends.containsKey(me.id) ? "friend_added" : "friend_propose", me);
			}
			return null;
		}
		case "PUT v1/users/self/friends/remarkname": {
			String id = need(b, "userId");
			if (!me.friends.containsKey(id)) {
				throw new Refused(400, "不是好友");
			}
			me.friends.put(id, str(b, "remarkName"));
			return null;
		}
		case "GET v1/users/self/activity": {
			JsonArray list = new JsonArray();
			me.notifications.forEach(list::add);
			me.notifications.clear();
			JsonObject o = new JsonObject();
			o.add("notifications", list);
			return o;
		}
		case "POST v1/users/self/contacts/phone":
			for (JsonElement c : b.getAsJsonArray("contacts")) {
				me.contacts.add(c.getAsJsonObject());
			}
			return null;
		case "POST v1/users/self/devices/token":
			me.deviceToken = need(b, "token");
			return null;
		case "POST v1/users/self/logout":
			tokens.remove(ex.getRequestHeaders().getFirst("app_auth_token"));
			return null;
		case "POST v1/photos/send":
			return sendPhoto(ex, me, b);
		case "POST v1/photos/read": {
			User sender = users.get(str(b, "photoUserId"));
			if (sender == null) {
				throw new Refused(400, "用户不存在");
			}
			notify(sender, "user_read", me);
			return null;
		}
		case "POST v1/home/nearby/location":
			me.lat = b.get("lat").getAsDouble();
			me.lon = b.get("lon").getAsDouble();
			return null;
		case "POST v1/home/nearby/clear":
			me.lat = me.lon = null;
			return null;
		case "GET v1/home/nearby":
			return nearby(me, q);
		case "GET v1/users/find/id": {
			User u = null;
			for (User each : users.values()) {
				if (each.username.equals(q.get("id"))) {
					u = each;
				}
			}
			if (u == null) {
				throw new Refused(404, "用户不存在");
			}
			return light(u);
		}
		default:
			if (call.startsWith("DELETE v1/users/self/friends/")) {
				me.friends.remove(call.substring("DELETE v1/users/self/friends/".length()));
				return null;
			}
			throw new Refused(404, "没有这个接口");
		}
	}

	private JsonElement signup(JsonObject b) throws Refused {
		User u = new User();
		u.nickName = need(b, "nickName");
		u.password = need(b, "password");
		u.gender = need(b, "gender");
		u.phone = need(b, "phone");
		if (byLogin(u.phone) != null) {
			throw new Refused(400, "该手机号已注册");
		}
		u.id = String.valueOf(nextId++);
		do {
			// Eight digits, 10000000 to 99999999, redrawn until no user has the value as username
			// or phone.
			u.username = String.valueOf(10000000 + random.nextInt(90000000));
		} while (byLogin(u.username) != null);
		users.put(u.id, u);
		return session(u);
	}

	private JsonElement versionCheck(HttpExchange ex) {
		String app = ex.getRequestHeaders().getFirst("APP_VERSION");
		versionChecks++;
		JsonObject o = new JsonObject();
		// With version 1.2, a client sending APP_VERSION and_1.2 gets 0; any other header value
		// gets 2 when forced, else 1.
		o.addProperty("code", ("and_" + version).equals(app) ? "0" : forced ? "2" : "1");
		o.addProperty("newVersion", version);
		o.addProperty("content", "草莓拍 " + version + " 已发布");
		o.addProperty("link", "http://" + ex.getRequestHeaders().getFirst("Host") + BASE + "files/yhjf.apk");
		return o;
	}

	private JsonElement sendPhoto(HttpExchange ex, User me, JsonObject b) throws Refused {
		String url = store(ex, decode(need(b, "bytesString")));
		for (JsonElement id : b.getAsJsonArray("sendToUserIds")) {
			User to = users.get(id.getAsString());
			if (to != null) {
				JsonObject n = notify(to, "send_photo", me);
				n.addProperty("photoUrl", url);
				n.addProperty("photoTime", b.has("time") ? b.get("time").getAsInt() : 5);
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", url.substring(url.lastIndexOf('/') + 1));
		return o;
	}

	private JsonElement nearby(User me, Map<String, String> q) {
		double lat = Double.parseDouble(q.get("lat"));
		double lon = Double.parseDouble(q.get("lon"));
		String gender = q.get("gender");
		List<JsonObject> found = new ArrayList<>();
		for (User u : users.values()) {
			if (u != me && u.lat != null && (gender == null || gender.isEmpty() || gender.equals(u.gender))) {
				JsonObject o = light(u);
				o.addProperty("gender", u.gender);
				o.addProperty("distance", (int) Math.round(metres(lat, lon, u.lat, u.lon)));
				found.add(o);
			}
		}
		found.sort((x, y) -> Integer.compare(x.get("distance").getAsInt(), y.get("distance").getAsInt()));
		JsonArray list = new JsonArray();
		found.forEach(list::add);
		JsonObject o = new JsonObject();
		o.add("users", list);
		return o;
	}

	static double metres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private JsonObject notify(User to, String type, User from) {
		JsonObject n = new JsonObject();
		n.addProperty("type", type);
		n.add("requestUser", light(from));
		n.addProperty("ceatedAt", new SimpleDateFormat("yyyy-MM-ddHH:mm:ss ZZ").format(new Date()));
		n.addProperty("id", UUID.randomUUID().toString());
		to.notifications.add(n);
		return n;
	}

	private String store(HttpExchange ex, byte[] data) {
		String name = UUID.randomUUID() + ".jpg";
		files.put(name, data);
		return "http://" + ex.getRequestHeaders().getFirst("Host") + BASE + "files/" + name;
	}

	private static byte[] decode(String base64) throws Refused {
		try {
			return Base64.getMimeDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			throw new Refused(400, "图片数据有误");
		}
	}

	private void sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("SMS to " + phone + ": 草莓拍验证码 " + code);
	}

	private void checkCode(String phone, String captcha) throws Refused {
		// Codes are neither consumed nor timed out: the last code sent to a phone stays valid
		// until a new one replaces it.
		if (!captcha.equals(codes.get(phone))) {
			throw new Refused(400, "验证码错误");
		}
	}

	private User self(HttpExchange ex) throws Refused {
		String id = tokens.get(ex.getRequestHeaders().getFirst("app_auth_token"));
		if (id == null) {
			throw new Refused(401, "请先登录");
		}
		return users.get(id);
	}

	private User byLogin(String login) {
		for (User u : users.values()) {
			// A match on username or phone counts, and the first user in insertion order wins.
			if (login != null && (login.equals(u.username) || login.equals(u.phone))) {
				return u;
			}
		}
		return null;
	}

	private JsonObject session(User u) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, u.id);
		JsonObject o = new JsonObject();
		o.addProperty("authToken", token);
		o.addProperty("id", u.id);
		return o;
	}

	private static JsonObject light(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("id", u.id);
		o.addProperty("nickName", u.nickName);
		o.addProperty("avatarUrl", u.avatarUrl);
		o.addProperty("username", u.username);
		return o;
	}

	private static JsonObject friend(User u, String remark) {
		JsonObject o = light(u);
		o.remove("id");
		o.addProperty("userId", u.id);
		o.addProperty("remarkName", remark);
		return o;
	}

	private static JsonObject profile(User u) {
		JsonObject o = light(u);
		o.addProperty("gender", u.gender);
		o.addProperty("phone", u.phone);
		return o;
	}

	private static String str(JsonObject b, String name) {
		JsonElement e = b.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static String need(JsonObject b, String name) throws Refused {
		String v = str(b, name);
		if (v == null || v.isEmpty()) {
			throw new Refused(400, "缺少" + name);
		}
		return v;
	}
}
