// Stand-in for the device SDK's client of the cloud login service (native com.valbevan.mobilelogic,
// not served anywhere). It speaks this stand-in's own JSON-over-HTTP protocol to the server given at
// login (POST http://server:port/vss/<op>, answered by stubs/standin/cloud/CloudServer): each answer
// carries "err" (0 OK, -1 bad session, -3 wrong user or password, -4 device of another account,
// -5 no such device); a server that cannot be reached gives -2, a failed exchange 1.
package com.valbevan.mobilelogic;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class VssManager {
	private static final VssManager instance = new VssManager();
	private volatile VssManagerListener listener;
	private volatile VssDeviceListener deviceListener;
	private volatile String base = "", token;

	public static VssManager instance() {
		return instance;
	}

	public void setListener(VssManagerListener l) {
		listener = l;
	}

	public void setDeviceListener(VssDeviceListener l) {
		deviceListener = l;
	}

	/** Logs in and reports the result to the listener too. */
	public int login(VSS_LOGIN_PARAM p, int timeoutMs) {
		base = "http://" + p.server + ":" + p.port;
		token = null;
		JSONObject a = call("login", json("user", p.user, "pwd", p.pwd), timeoutMs);
		int err = a.optInt("err", 1);
		if (err == 0) token = a.optString("token");
		VssManagerListener l = listener;
		if (l != null) l.onVssLogin(err);
		return err;
	}

	public int logout() {
		if (token != null) call("logout", json("token", token), 5000);
		token = null;
		return 0;
	}

	public String getToken() {
		return token;
	}

	/** The account's device list arrives in onGetDevices, from a thread of its own. */
	public int getDevices(final String session, int flag) {
		new Thread() {
			@Override
			public void run() {
				JSONObject a = call("devices", json("token", token, "session", session), 30000);
				VssDeviceListener l = deviceListener;
				if (l != null) l.onGetDevices(a.optString("devices", "[]"), a.optInt("err", 1));
			}
		}.start();
		return 0;
	}

	public VSS_RESULT addDevice(String json, int timeoutMs) {
		return result(call("addDevice", json, timeoutMs));
	}

	public VSS_RESULT modifyDevice(String json, int timeoutMs) {
		return result(call("modifyDevice", json, timeoutMs));
	}

	public VSS_RESULT deleteDevice(String json, int timeoutMs) {
		return result(call("deleteDevice", json, timeoutMs));
	}

	/** The account's picture: str is {"avatar": base64 image}. */
	public VSS_RESULT downloadPicture(int timeoutMs) {
		return result(call("avatar", json("token", token), timeoutMs));
	}

	private static VSS_RESULT result(JSONObject a) {
		VSS_RESULT r = new VSS_RESULT();
		r.err = a.optInt("err", 1);
		r.str = a.toString();
		return r;
	}

	private static String json(String... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i + 1 < kv.length; i += 2) o.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		} catch (Exception e) {
			// keys are never null
		}
		return o.toString();
	}

	private JSONObject call(String op, String body, int timeoutMs) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(base + "/vss/" + op).openConnection();
			c.setConnectTimeout(timeoutMs);
			c.setReadTimeout(timeoutMs);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (c.getResponseCode() != 200) return new JSONObject().put("err", 1);
			InputStream in = c.getInputStream();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
			in.close();
			return new JSONObject(b.toString("UTF-8"));
		} catch (Exception e) {
			boolean unreachable = e instanceof ConnectException || e instanceof UnknownHostException;
			JSONObject o = new JSONObject();
			try {
				o.put("err", unreachable ? -2 : 1);
			} catch (Exception e2) {
				// "err" is a valid key
			}
			return o;
		}
	}
}
