// Stand-in for the app's cloud servers, which can't be had: the cloud login service that the SDK
// stand-in's VssManager speaks to (/vss/*, this stand-in's own JSON protocol), the open API
// (cloud-api.example/services/p2p_openapi_v1/*), the app server (RemoteApi.baseUrl: /android/*,
// /mobile/*, /logout), the statistics upload (cms-server.example:6089) and the alarm-event store behind
// s3.DynamoDBManager (/events/*; POST /events/put {deviceSn, channel, alarmTime, alarmType} gives it a
// recorder's alarm event). One plain JDK HttpServer per port, all state in memory.
// In-process: CloudServer.start(ports...) / stop(). As a program: java standin.cloud.CloudServer [port...]
// (ports 80 6089 9601 when none are given; the *.example names must resolve to this machine).
package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudServer implements HttpHandler {

	/** A cloud account (login service and open API). */
	static class Account {
		String name, password, mail, phone, avatar = "";
		JSONObject push = new JSONObject();
		final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();
		final Map<String, String> pushDevices = new HashMap<String, String>();
		final Map<String, JSONObject> favorites = new HashMap<String, JSONObject>();
	}

	private static final Map<String, Account> accounts = new HashMap<String, Account>();
	private static final Map<String, Account> tokens = new HashMap<String, Account>();
	/** App-server ("sync") accounts by name: {password, userId}; devices bound there by sn: {userId, name}. */
	private static final Map<String, String[]> syncUsers = new HashMap<String, String[]>();
	private static final Map<String, String[]> bound = new HashMap<String, String[]>();
	private static final List<JSONObject> events = new ArrayList<JSONObject>();
	private static final List<String[]> records = new ArrayList<String[]>();
	private static final Random random = new Random();
	private static final Map<Integer, HttpServer> servers = new HashMap<Integer, HttpServer>();
	private static ExecutorService pool;

	public static void main(String[] args) throws IOException {
		int[] ports = new int[args.length == 0 ? 3 : args.length];
		for (int i = 0; i < ports.length; i++) ports[i] = args.length == 0 ? new int[]{80, 6089, 9601}[i] : Integer.parseInt(args[i]);
		start(ports);
		System.out.println("cloud stand-in listening on ports " + java.util.Arrays.toString(ports));
	}

	/**
	 * Listens on each port not yet served. A server left running by a copy of this class from
	 * another class loader (another Robolectric sandbox) gives way.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized void start(int... ports) throws IOException {
		if (pool == null) pool = Executors.newCachedThreadPool();
		Map<Integer, HttpServer> running = (Map<Integer, HttpServer>) System.getProperties().get("standin.cloud.servers");
		if (running == null) System.getProperties().put("standin.cloud.servers", running = new ConcurrentHashMap<Integer, HttpServer>());
		for (int port : ports) {
			HttpServer old = running.get(port);
			if (old != null && old == servers.get(port)) continue;
			if (old != null) old.stop(0);
			HttpServer s = HttpServer.create(new InetSocketAddress(port), 0);
			s.createContext("/", new CloudServer());
			s.setExecutor(pool);
			s.start();
			servers.put(port, s);
			running.put(port, s);
		}
	}

	public static synchronized void stop() {
		Map<?, ?> running = (Map<?, ?>) System.getProperties().get("standin.cloud.servers");
		for (HttpServer s : servers.values()) {
			s.stop(0);
			if (running != null) running.values().remove(s);
		}
		servers.clear();
		if (pool != null) pool.shutdownNow();
		pool = null;
	}

	/**
	 * An alarm event of a recorder, as the recorder would report it to the event store, with its pictures
	 * (kept as mediaKey_0.jpg, mediaKey_1.jpg ...); gives its media key.
	 */
	public static synchronized String addEvent(String deviceSn, int channel, String alarmTime, int alarmType, byte[]... pictures) {
		String key = deviceSn + "_" + channel + "_" + alarmType + "_" + alarmTime.replaceAll("\\D", "");
		try {
			events.add(new JSONObject().put("deviceSn", deviceSn).put("channel", channel).put("alarmTime", alarmTime)
					.put("alarmType", alarmType).put("alarmLevel", 0).put("status", "0").put("mediaKey", key)
					.put("mediaNum", pictures.length).put("mediaExt", ".jpg"));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		for (int i = 0; i < pictures.length; i++) eventPictures.put(key + "_" + i + ".jpg", pictures[i]);
		return key;
	}

	/** A copy of the stored event of a device at a time, or null. */
	public static synchronized JSONObject event(String deviceSn, String alarmTime) throws JSONException {
		for (JSONObject e : events) {
			if (e.getString("deviceSn").equals(deviceSn) && e.getString("alarmTime").equals(alarmTime)) return new JSONObject(e.toString());
		}
		return null;
	}

	/** The statistics files uploaded so far: {type, file name, content}. */
	public static synchronized List<String[]> records() {
		return new ArrayList<String[]>(records);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] in = read(ex.getRequestBody());
		Object[] reply;
		String text;
		try {
			synchronized (CloudServer.class) {
				reply = route(path.substring(path.lastIndexOf('/') + 1), path, ex.getRequestURI().getRawQuery(), in);
				text = reply[1].toString();
			}
		} catch (Exception e) {
			reply = new Object[]{400, null};
			text = "{\"error\":\"" + e.getClass().getSimpleName() + "\"}";
		}
		byte[] out = text.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders((Integer) reply[0], out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static Object[] route(String op, String path, String query, byte[] in) throws Exception {
		if (op.equals("upload_click") || op.equals("upload_geo")) return upload(op.substring(7), new String(in, "UTF-8"));
		String text = new String(in, "UTF-8").trim();
		JSONObject q = text.startsWith("{") ? new JSONObject(text) : form(text + "&" + (query == null ? "" : query));
		if (path.startsWith("/vss/")) return ok(vss(op, q));
		if (path.startsWith("/events/")) return ok(eventStore(op, q));
		if (path.startsWith("/services/p2p_openapi_v1/")) return openApi(op, q);
		JSONObject data = appServer(path, q);
		return data == null ? new Object[]{404, "{}"} : ok(data);
	}

	// ---- cloud login service (VssManager) ----

	private static JSONObject vss(String op, JSONObject q) throws JSONException {
		if (op.equals("login")) {
			Account a = accounts.get(q.optString("user"));
			if (a == null || !a.password.equals(q.optString("pwd"))) return err(-3);
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, a);
			return err(0).put("token", token);
		}
		Account a = tokens.get(q.optString("token"));
		if (op.equals("logout")) {
			tokens.remove(q.optString("token"));
			return err(0);
		}
		if (a == null) return err(-1).put("devices", new JSONArray());
		String uuid = q.optString("uuid");
		JSONObject d = a.devices.get(uuid);
		if (op.equals("devices")) {
			JSONArray list = new JSONArray();
			for (JSONObject dev : a.devices.values()) list.put(new JSONObject(dev.toString()).put("alarm", unread(dev.getString("uuid"))));
			// an account without devices answers -3 with a single {"state": -3}
			return a.devices.isEmpty() ? err(-3).put("devices", new JSONArray().put(new JSONObject().put("state", -3))) : err(0).put("devices", list);
		}
		if (op.equals("addDevice")) {
			for (Account other : accounts.values()) if (other != a && other.devices.containsKey(uuid)) return err(-4);
			a.devices.put(uuid, new JSONObject().put("uuid", uuid).put("mac", q.optString("mac")).put("pwd", q.optString("pwd"))
					.put("sn", q.optString("sn")).put("type", q.optInt("type", 1)));
			return err(0);
		}
		if (op.equals("modifyDevice") || op.equals("deleteDevice")) {
			if (d == null) return err(-5);
			if (op.equals("deleteDevice")) {
				a.devices.remove(uuid);
				bound.remove(uuid);
			} else d.put("mac", q.optString("mac")).put("pwd", q.optString("pwd")).put("sn", q.optString("sn")).put("type", q.optInt("type", 1));
			return err(0);
		}
		if (op.equals("avatar")) return err(0).put("avatar", a.avatar);
		return null;
	}

	private static JSONObject err(int err) throws JSONException {
		return new JSONObject().put("err", err);
	}

	// ---- open API ----

	private static Object[] openApi(String op, JSONObject q) throws JSONException {
		Account a = tokens.get(q.optString("token"));
		if (op.equals("mobiledevice.registerEx") || op.equals("mobiledevice.unregisterEx")) {
			JSONArray sids = q.optJSONArray("sids");
			if (a == null || sids == null || sids.length() == 0) return state(a == null ? -2 : -1);
			for (int i = 0; i < sids.length(); i++) {
				if (op.equals("mobiledevice.registerEx")) a.pushDevices.put(sids.getString(i), q.optString("loginId"));
				else a.pushDevices.remove(sids.getString(i));
			}
			return state(0);
		}
		if (op.startsWith("mobiledevice.pushconfig")) {
			Account owner = tokens.get(q.optString("sn"));
			if (op.endsWith("download")) return owner == null ? new Object[]{403, "{\"state\":-2}"} : ok(owner.push);
			if (owner == null) return state(-2);
			JSONObject c = q.getJSONObject("config");
			for (String k : new String[]{"key", "secret"}) if (c.optString(k).isEmpty()) c.put(k, owner.push.optString(k));
			owner.push = c.put("target", q.optString("userId"));
			return state(0);
		}
		if (op.equals("signup")) {
			String name = q.optString("username"), pwd = q.optString("password");
			if (name.isEmpty() || pwd.isEmpty()) return state(-2);
			if (accounts.containsKey(name)) return state(-1);
			Account n = new Account();
			n.name = name;
			n.password = pwd;
			n.mail = q.optString("mail");
			n.phone = q.optString("phone");
			n.push.put("open", false).put("alarm", false).put("key", hex()).put("secret", hex()).put("beginTime", "").put("endTime", "");
			accounts.put(name, n);
			return state(0);
		}
		if (op.equals("retrievePassword")) {
			Account n = accounts.get(q.optString("username"));
			if (n == null || n.mail.isEmpty()) return state(n == null ? -1 : -2);
			n.password = hex().substring(0, 8);
			// the mail that would carry the new password
			System.out.println("to " + n.mail + ": the new password of " + n.name + " is " + n.password);
			return state(0);
		}
		if (a == null) a = accounts.get(q.optString("token"));
		if (a == null) return state(-2);
		if (op.equals("uploadPassword")) {
			String old = q.optString("oldPwd"), pwd = q.optString("newPwd");
			if (!a.password.equals(old)) return state(-4);
			if (pwd.equals(old)) return state(-5);
			if (pwd.isEmpty()) return state(-1);
			a.password = pwd;
			return state(0);
		}
		if (op.equals("uploadAvatar")) {
			a.avatar = q.optString("avatar");
			return state(0);
		}
		String type = q.optString("type");
		if (op.equals("uploadFavorites")) {
			q.remove("token");
			a.favorites.put(type, q);
			return state(0);
		}
		if (op.equals("downloadFavorites")) {
			JSONObject f = a.favorites.containsKey(type) ? a.favorites.get(type) : new JSONObject().put("type", type);
			return ok(new JSONObject(f.toString()).put("state", 0));
		}
		return new Object[]{404, "{}"};
	}

	private static Object[] state(int state) throws JSONException {
		return ok(new JSONObject().put("state", state));
	}

	private static Object[] ok(Object body) {
		return body == null ? new Object[]{404, "{}"} : new Object[]{200, body};
	}

	// ---- app server: answers {"msg": ...} ----

	private static JSONObject appServer(String path, JSONObject q) throws Exception {
		String msg;
		String[] user = null;
		for (String[] u : syncUsers.values()) if (u[1].equals(q.optString("userId"))) user = u;
		if (path.endsWith("/android/register")) {
			String name = q.optString("username");
			if (syncUsers.containsKey(name) || name.isEmpty()) return new JSONObject().put("msg", "failure");
			syncUsers.put(name, new String[]{q.optString("password"), "" + (syncUsers.size() + 1)});
			return new JSONObject().put("msg", "success").put("userId", syncUsers.get(name)[1]);
		} else if (path.endsWith("/logout")) {
			msg = user == null && !accounts.containsKey(q.optString("userId")) ? "failure" : "success";
		} else if (path.endsWith("/android/deviceIntoUsers")) {
			String sn = q.optString("sn");
			String[] b = bound.get(sn);
			// a cloud account signed in by its name binds the device into its own device list
			Account owner = accounts.get(q.optString("userId"));
			String uid = user != null ? user[1] : owner != null ? owner.name : null;
			// the recorder at the id checks its password; an account that uploaded it from its phone holds it too
			standin.recorder.Recorder r = standin.recorder.Recorder.find(1, sn, 0);
			for (Account other : accounts.values()) if (other != owner && other.devices.containsKey(sn)) b = new String[]{other.name};
			msg = sn.isEmpty() || r == null ? "snNotExist" : uid == null || !r.password.equals(q.optString("vn")) ? "failure"
					: b != null && !b[0].equals(uid) ? "existOtherUser" : "success";
			if (msg.equals("success")) bound.put(sn, new String[]{uid, q.optString("vn")});
			if (msg.equals("success") && owner != null && !owner.devices.containsKey(sn))
				owner.devices.put(sn, new JSONObject().put("uuid", sn).put("mac", sn).put("pwd", q.optString("vn")).put("sn", "").put("type", 1));
		} else if (path.endsWith("/android/updatePwd")) {
			msg = user == null ? "user not exists" : !user[0].equals(q.optString("password")) ? "password no match" : "success";
			if (msg.equals("success")) user[0] = q.optString("newPwd");
		} else if (path.endsWith("/mobile/setPsw")) {
			String name = q.optString("username");
			user = syncUsers.get(name);
			String keys = md5(md5(name + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())));
			msg = user == null ? "user not exists" : !keys.equals(q.optString("keys")) ? "error" : "success";
			if (msg.equals("success")) user[0] = q.optString("newPwd");
		} else if (path.endsWith("/android/updateDevName")) {
			String[] b = bound.get(q.optString("sid"));
			msg = b == null ? "failure" : "success";
			if (b != null) b[1] = q.optString("devicesname");
		} else if (path.endsWith("/mobile/readMessage")) {
			int n = 0;
			for (JSONObject e : events) {
				if (e.getString("mediaKey").equals(q.optString("mid")) || e.getString("deviceSn").equals(q.optString("sid"))) {
					e.put("status", "1");
					n++;
				}
			}
			if (n == 0) return null;
			msg = "success";
		} else {
			return null;
		}
		return new JSONObject().put("msg", msg);
	}

	// ---- statistics upload: a multipart form with one file; answers "100" ----

	private static Object[] upload(String type, String body) {
		int name = body.indexOf("filename=\"") + 10, start = body.indexOf("\r\n\r\n") + 4, end = body.lastIndexOf("\r\n--");
		if (name < 10 || start < 4 || end < start) return new Object[]{400, "101"};
		records.add(new String[]{type, body.substring(name, body.indexOf('"', name)), body.substring(start, end)});
		return new Object[]{200, "100"};
	}

	// ---- alarm-event store ----

	/** The events' pictures by name. */
	private static final Map<String, byte[]> eventPictures = new HashMap<String, byte[]>();

	private static JSONObject eventStore(String op, JSONObject q) throws Exception {
		if (op.equals("count") || op.equals("query")) {
			JSONArray uuids = q.getJSONArray("uuids"), found = new JSONArray();
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject e : events) {
				for (int i = 0; i < uuids.length(); i++) if (e.getString("deviceSn").equals(uuids.getString(i))) mine.add(e);
			}
			// the newest "top" events are looked at
			java.util.Collections.sort(mine, new java.util.Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return b.optString("alarmTime").compareTo(a.optString("alarmTime"));
				}
			});
			int n = 0;
			for (JSONObject e : mine.subList(0, Math.min(mine.size(), q.optInt("top", 100)))) {
				if ("0".equals(e.getString("status"))) n++;
				found.put(e);
			}
			return op.equals("count") ? new JSONObject().put("count", n) : new JSONObject().put("events", found);
		}
		// a recorder reports an alarm event (as addEvent does in-process), with the picture files named
		if (op.equals("put")) {
			JSONArray files = q.optJSONArray("pictures");
			byte[][] pictures = new byte[files == null ? 0 : files.length()][];
			for (int i = 0; i < pictures.length; i++) pictures[i] = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(files.getString(i)));
			return new JSONObject().put("mediaKey", addEvent(q.getString("deviceSn"), q.getInt("channel"), q.getString("alarmTime"), q.getInt("alarmType"), pictures));
		}
		if (op.equals("picture")) {
			byte[] picture = eventPictures.get(q.optString("key"));
			return picture == null ? null : new JSONObject().put("picture", java.util.Base64.getEncoder().encodeToString(picture));
		}
		if (!op.matches("delete|level|status")) return null;
		int n = 0;
		for (Iterator<JSONObject> it = events.iterator(); it.hasNext(); ) {
			JSONObject e = it.next();
			if (!e.getString("deviceSn").equals(q.optString("sn")) || !e.getString("alarmTime").equals(q.optString("time"))) continue;
			n++;
			if (op.equals("delete")) it.remove();
			else if (op.equals("level")) e.put("alarmLevel", q.getInt("level"));
			else e.put("status", "1");
		}
		return new JSONObject().put("count", n);
	}

	private static int unread(String uuid) throws JSONException {
		int n = 0;
		for (JSONObject e : events) if (e.getString("deviceSn").equals(uuid) && "0".equals(e.getString("status"))) n++;
		return n;
	}

	// ---- helpers ----

	private static JSONObject form(String text) throws Exception {
		JSONObject q = new JSONObject();
		for (String kv : text.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) q.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		return b.toByteArray();
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
		return sb.toString();
	}

	private static String hex() {
		return Long.toHexString(random.nextLong() | Long.MIN_VALUE);
	}
}
