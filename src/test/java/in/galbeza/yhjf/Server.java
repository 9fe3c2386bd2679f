/*
 * Keeps one stub ApiServer on port 8080 for the whole JVM, plus helpers that call it over HTTP the
 * way the app does. Each Robolectric sandbox has its own copy of the static fields, but System
 * properties are shared. So a server's stop action is published under a property, and get()
 * compares it by identity to tell whether its own server is the current one. If not, it stops
 * whichever server another sandbox left running, then binds a new one. pageInstead() briefly puts
 * a plain HTML responder on the port and clears the property so the next get() starts the API
 * anew.
 */
package in.galbeza.yhjf;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.sun.net.httpserver.HttpServer;

import in.galbeza.yhjf.util.MD5Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.ApiServer;

/**
 * The stub API server, started once in the test JVM, and the sign-up of users that a test
 * needs on it.
 */
public class Server {
	private static final String STOP = "yhjf.stub.server.stop";
	private static ApiServer server;
	private static Runnable stopper;

	public static synchronized ApiServer get() {
		// A restart is needed when this sandbox has no server or when the published stopper is not
		// its own, because another sandbox started one or pageInstead cleared it.
		if (server == null || System.getProperties().get(STOP) != stopper) {
			// a test class in another Robolectric sandbox may hold the port: its server stops
			Object other = System.getProperties().get(STOP);
			if (other instanceof Runnable) {
				((Runnable) other).run();
			}
			try {
				// Port 8080 is free here only because any earlier server has just been stopped,
				// otherwise binding throws IOException.
				server = new ApiServer(8080);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			server.start();
			stopper = server::stop;
			// The new server publishes its own stop action, so later sandboxes can stop it and
			// this sandbox can recognise it.
			System.getProperties().put(STOP, stopper);
		}
		return server;
	}

	/** Signs a user up the way the app does; returns {authToken, id}. */
	public static JsonObject signup(String phone, String nick, String gender, String password) throws Exception {
		get();
		JsonObject body = new JsonObject();
		body.addProperty("phone", phone);
		body.addProperty("nickName", nick);
		body.addProperty("gender", gender);
		// Only the MD5 of the password followed by a fixed suffix is sent, as the app sends it.
		body.addProperty("password", MD5Util.getMD5String(password + "PASSWORD_SALT_PLACEHOLDER"));
		// Sign-up needs no token. The parsed reply holds the authToken and id that the other
		// helpers read.
		return call("POST", "v1/users/signup", null, body);
	}

	/** The first user adds the second as a friend, as action 13 does. */
	public static void addFriend(JsonObject from, JsonObject to) throws Exception {
		JsonObject body = new JsonObject();
		body.addProperty("userId", to.get("id").getAsString());
		call("POST", "v1/users/self/friends/add", from.get("authToken").getAsString(), body);
	}

	/** The type of the newest message waiting for that user, or "" (the messages stay waiting). */
	public static String lastType(JsonObject user) {
		com.google.gson.JsonArray waiting = get().waiting(user.get("id").getAsString());
		// The newest message is the last in the array. Nothing is removed, so repeated calls give
		// the same answer.
		return waiting.size() == 0 ? "" : waiting.get(waiting.size() - 1).getAsJsonObject().get("type").getAsString();
	}

	/**
	 * Lets the steps throw checked exceptions, which a Runnable could not.
	 */
	public interface Steps {
		void run() throws Exception;
	}

	/** Runs the steps while a web page with that status, not the API, answers on the API's port. */
	public static void pageInstead(int status, Steps steps) throws Exception {
		get().stop();
		// The API was stopped just before, so this page can bind the same address.
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		page.createContext("/", ex -> {
			byte[] html = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
			// Whatever status is given, the body is the same fixed HTML, sent with its exact
			// length.
			ex.sendResponseHeaders(status, html.length);
			ex.getResponseBody().write(html);
			ex.close();
		});
		page.start();
		try {
			steps.run();
		} finally {
			page.stop(0);
			// the next get() starts the API anew
			System.getProperties().remove(STOP);
			// Clearing both the property and the field makes the next get() start a fresh API
			// server.
			server = null;
		}
	}

	/** A request to the server as the app makes it. */
	public static JsonObject call(String method, String path, String token, JsonObject body) throws Exception {
		// Requests are addressed to api.example:8080 unless a host is given.
		return call(method, path, token, body, "api.example:8080");
	}

	/** host is the name the request is addressed to, as its Host header says. */
	public static JsonObject call(String method, String path, String token, JsonObject body, String host) throws Exception {
		// The connection always goes to the loopback port 8080. Only the Host header carries the
		// name passed in.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/privateshare/api/" + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Host", host);
		if (token != null) {
			c.setRequestProperty("app_auth_token", token);
		}
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream os = c.getOutputStream()) {
				os.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		// getInputStream throws IOException for error statuses of 400 and above, so a refused call
		// throws instead of returning JSON.
		try (InputStream is = c.getInputStream()) {
			return JsonParser.parseString(new String(is.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}
}
