// Stand-in for the video recorders (DVR/NVR) the app connects to: a small in-process simulation that
// the device SDK stand-in (com.valbevan.mobilelogic) reaches. Recorders come from the JSON file named
// by the system property "standin.recorders" (a JSON array of objects with the public fields below;
// "records": [{"channel": 1, "start": "yyyy-MM-dd HH:mm:ss", "end": ..., "type": 0}]) and from add().
package standin.recorder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class Recorder {
	public String uuid = "", host = "", user = "admin", password = "";
	public int port = 8000, channels = 1, width = 640, height = 360, fps = 25, alarmOuts = 0, controlAbility = 1;
	public boolean online = true, multiPreview = true;
	/** Alarm output states, bit i = output i; presets set per channel; config tables by name. */
	public int alarmOutBits;
	public final Map<Integer, Set<Integer>> presets = new HashMap<Integer, Set<Integer>>();
	public final Map<String, String> configs = new HashMap<String, String>();
	/** Stored recordings per 0-based channel, each {start, end, type} in seconds (UTC fields). */
	public final Map<Integer, List<long[]>> records = new HashMap<Integer, List<long[]>>();
	/** What the recorder was told (keys, clicks, text, PTZ); bytes of talk audio it heard. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	public volatile int talkBytes;

	private static List<Recorder> all;

	/** Adds a stored recording to a 1-based channel. */
	public Recorder addRecord(int channel, String start, String end, int type) {
		List<long[]> list = records.get(channel - 1);
		if (list == null) records.put(channel - 1, list = new ArrayList<long[]>());
		list.add(new long[]{secs(start), secs(end), type});
		return this;
	}

	public static synchronized Recorder add(Recorder r) {
		list().add(r);
		return r;
	}

	public static synchronized void clear() {
		list().clear();
	}

	/** The recorder at a uuid (protocol 1) or at host:port (protocol 0), or null. */
	public static synchronized Recorder find(int protocol, String ip, int port) {
		for (Recorder r : list()) {
			if (protocol == 1 ? r.uuid.equalsIgnoreCase(ip) : r.host.equalsIgnoreCase(ip) && r.port == port) return r;
		}
		return null;
	}

	public static long secs(String time) {
		try {
			return fmt().parse(time).getTime() / 1000;
		} catch (Exception e) {
			return 0;
		}
	}

	private static SimpleDateFormat fmt() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	/** All recorders, as the launcher lists what each was told. */
	public static synchronized List<Recorder> list() {
		if (all == null) {
			all = new ArrayList<Recorder>();
			String file = System.getProperty("standin.recorders");
			if (file != null) load(new File(file));
		}
		return all;
	}

	private static void load(File file) {
		try {
			JSONArray a = new JSONArray(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Recorder r = new Recorder();
				r.uuid = o.optString("uuid", r.uuid);
				r.host = o.optString("host", r.host);
				r.user = o.optString("user", r.user);
				r.password = o.optString("password", r.password);
				r.port = o.optInt("port", r.port);
				r.channels = o.optInt("channels", r.channels);
				r.width = o.optInt("width", r.width);
				r.height = o.optInt("height", r.height);
				r.fps = o.optInt("fps", r.fps);
				r.alarmOuts = o.optInt("alarmOuts", r.alarmOuts);
				r.controlAbility = o.optInt("controlAbility", r.controlAbility);
				r.online = o.optBoolean("online", r.online);
				r.multiPreview = o.optBoolean("multiPreview", r.multiPreview);
				JSONArray recs = o.optJSONArray("records");
				for (int j = 0; recs != null && j < recs.length(); j++) {
					JSONObject rec = recs.getJSONObject(j);
					r.addRecord(rec.optInt("channel", 1), rec.optString("start"), rec.optString("end"), rec.optInt("type"));
				}
				all.add(r);
			}
		} catch (Exception e) {
			System.err.println("standin.recorders: cannot read " + file + ": " + e);
		}
	}
}
