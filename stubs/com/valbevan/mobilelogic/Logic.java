// Stand-in for the device SDK (native com.valbevan.mobilelogic, not served anywhere): its entry point.
// It reaches the simulated recorders of standin.recorder.Recorder through the login parameters that
// DevicesManager keeps per did, and streams frames of its own format (see frame()) on its own threads.
package com.valbevan.mobilelogic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import standin.recorder.Recorder;

public class Logic {
	private static final Logic instance = new Logic();
	private static final int PAGE = 16;

	private volatile LogicListener listener;
	private volatile LogicRealPlayListener realPlayListener;
	private volatile LogicTalkListener talkListener;
	private volatile LogicPlayBackListener playBackListener;
	private volatile LogicMultiPreviewListener multiPreviewListener;
	private final LOGIC_SERVER_STATE server = new LOGIC_SERVER_STATE();
	private final Map<String, Stream> streams = new ConcurrentHashMap<String, Stream>();
	private final Map<String, LOGIC_REALPLAY_STATE> liveStates = new ConcurrentHashMap<String, LOGIC_REALPLAY_STATE>();
	private final Set<String> stoppedQueries = Collections.synchronizedSet(new HashSet<String>());
	private final Set<Integer> talking = Collections.synchronizedSet(new HashSet<Integer>());

	public static Logic instance() {
		return instance;
	}

	public int init(LOGIC_INIT_PARAM param) {
		synchronized (server) {
			server.online = true;
			server.error = 0;
			server.server = "www.cloud-service.example";
		}
		LogicListener l = listener;
		if (l != null) l.onServerStateChange(getServerState());
		return 0;
	}

	/** Checks each registered recorder again and reports its state (on the caller's thread). */
	public void refresh(boolean all) {
		LogicListener l = listener;
		for (int did : DevicesManager.instance().dids()) {
			if (l != null) l.onDeviceStateChange(did, getDeviceState(did));
		}
	}

	public void setListener(LogicListener l) {
		listener = l;
	}

	public void setRealPlayListener(LogicRealPlayListener l) {
		realPlayListener = l;
	}

	public void setTalkListener(LogicTalkListener l) {
		talkListener = l;
	}

	public void setPlayBackListener(LogicPlayBackListener l) {
		playBackListener = l;
	}

	public void setMultiPreviewListener(LogicMultiPreviewListener l) {
		multiPreviewListener = l;
	}

	public LOGIC_SERVER_STATE getServerState() {
		synchronized (server) {
			LOGIC_SERVER_STATE s = new LOGIC_SERVER_STATE();
			s.online = server.online;
			s.error = server.error;
			s.server = server.server;
			return s;
		}
	}

	public String getP2PVersion() {
		return "1.0.0";
	}

	public LOGIC_DEVICE_STATE getDeviceState(int did) {
		return checkDevice(DevicesManager.instance().param(did), 0);
	}

	public LOGIC_DEVICE_STATE checkDevice(LOGIC_DEVICE_LOGIN_PARAM p, int timeoutMs) {
		LOGIC_DEVICE_STATE s = new LOGIC_DEVICE_STATE();
		Recorder r = p == null ? null : Recorder.find(p.protocol, p.ip, p.port);
		if (r == null) {
			s.error = -2;
		} else if (!r.online) {
			s.error = 1;
		} else if (!r.password.equals(p.pwd) || p.protocol == 0 && !r.user.equals(p.user)) {
			s.error = -3;
		} else {
			s.online = true;
			s.error = 0;
			s.channels = r.channels;
			s.multiPreview = r.multiPreview;
			s.proxy = p.protocol;
		}
		return s;
	}

	/** The recorder behind a did when it is reachable with the registered login, else null. */
	private Recorder recorder(int did) {
		LOGIC_DEVICE_LOGIN_PARAM p = DevicesManager.instance().param(did);
		return p != null && checkDevice(p, 0).online ? Recorder.find(p.protocol, p.ip, p.port) : null;
	}

	private int tell(int did, String what) {
		Recorder r = recorder(did);
		if (r == null) return -1;
		r.received.add(what);
		return 0;
	}

	// ---- live view ----

	public int startRealPlay(int did, int ch, int stream, boolean decode) {
		stopRealPlay(did, ch, stream);
		LOGIC_DEVICE_STATE ds = getDeviceState(did);
		LOGIC_REALPLAY_STATE st = new LOGIC_REALPLAY_STATE();
		st.error = !ds.online ? (ds.error == -3 ? -3 : -2) : ch < 0 || ch >= ds.channels ? -5 : 0;
		st.ok = st.start = st.error == 0;
		liveStates.put(key(0, did, ch, stream), st);
		start(new Stream(0, did, ch, stream, recorder(did), decode, st));
		return st.error;
	}

	public int stopRealPlay(int did, int ch, int stream) {
		liveStates.remove(key(0, did, ch, stream));
		return stop(0, did, ch, stream);
	}

	public LOGIC_REALPLAY_STATE getRealPlayState(int did, int ch, int stream) {
		LOGIC_REALPLAY_STATE s = liveStates.get(key(0, did, ch, stream));
		return s != null ? s : new LOGIC_REALPLAY_STATE();
	}

	/** Bytes per second of a live stream over its last second. */
	public double getRealPlayFlux(int did, int ch, int stream) {
		Stream s = streams.get(key(0, did, ch, stream));
		return s == null ? 0 : s.flux;
	}

	public int forceIframe(int did, int ch, int stream) {
		Stream s = streams.get(key(0, did, ch, stream));
		if (s != null) s.keyFrame = true;
		return s == null ? -1 : 0;
	}

	public int supportStream(int did, int ch, int stream, LOGIC_INT out) {
		Recorder r = recorder(did);
		out.value = r != null && ch >= 0 && ch < r.channels ? 1 : 0;
		return r == null ? -1 : 0;
	}

	/** mode 0 live, 1 playback: soft true makes the SDK decode the stream and deliver YUV too. */
	public int switchDecoder(int mode, int did, int ch, int stream, boolean soft) {
		Stream s = streams.get(key(mode == 0 ? 0 : 1, did, ch, stream));
		if (s != null) s.decode = soft;
		return s == null ? -1 : 0;
	}

	public int startTalk(int did) {
		int err = recorder(did) == null ? -1 : 0;
		if (err == 0) talking.add(did);
		LogicTalkListener l = talkListener;
		if (l != null) l.onTalkResult(did, err);
		return err;
	}

	public int stopTalk(int did) {
		talking.remove(did);
		return 0;
	}

	public int sendTalkData(int did, byte[] pcm) {
		Recorder r = recorder(did);
		if (r == null || pcm == null || !talking.contains(did)) return -1;
		r.talkBytes += pcm.length;
		return 0;
	}

	public int ptzControl(int did, int ch, int cmd, int step, boolean start) {
		return tell(did, "ptz " + ch + " " + cmd + " " + step + " " + start);
	}

	public int ptzCtrlCamera(int did, int ch, int param) {
		return tell(did, "camera " + ch + " " + param);
	}

	public int ptzSetPreset(int did, int ch, int preset) {
		Recorder r = recorder(did);
		if (r == null) return -1;
		synchronized (r.presets) {
			if (!r.presets.containsKey(ch)) r.presets.put(ch, new HashSet<Integer>());
			r.presets.get(ch).add(preset);
		}
		return tell(did, "preset-set " + ch + " " + preset);
	}

	public int ptzCallPreset(int did, int ch, int preset) {
		Recorder r = recorder(did);
		if (r == null) return -1;
		synchronized (r.presets) {
			if (!r.presets.containsKey(ch) || !r.presets.get(ch).contains(preset)) return -1;
		}
		return tell(did, "preset-call " + ch + " " + preset);
	}

	public int ptzCtrlCreise(int did, int ch, int speed, boolean start) {
		return tell(did, "cruise " + ch + " " + speed + " " + start);
	}

	public int ptzCtrlPattern(int did, int ch, int point, boolean start) {
		return tell(did, "pattern " + ch + " " + point + " " + start);
	}

	/** A config table as {"id", "session", "result", "params": {"name", "table": [...]}}. */
	public String getDevConfig(int did, String name) {
		Recorder r = recorder(did);
		try {
			JSONObject o = new JSONObject().put("id", did).put("session", did).put("result", r != null);
			if (r != null) o.put("params", new JSONObject().put("name", name).put("table", new JSONArray(table(r, name))));
			return o.toString();
		} catch (JSONException e) {
			return "{}";
		}
	}

	/** Takes {"method": "configManager.setConfig", "params": {"name", "table"}}; below 0 is rejected. */
	public int setDevConfig(int did, String json) {
		Recorder r = recorder(did);
		try {
			JSONObject o = new JSONObject(json);
			JSONObject p = o.getJSONObject("params");
			if (r == null || !"configManager.setConfig".equals(o.optString("method"))) return -1;
			synchronized (r.configs) {
				r.configs.put(p.getString("name"), p.getJSONArray("table").toString());
			}
			return 0;
		} catch (JSONException e) {
			return -1;
		}
	}

	private static String table(Recorder r, String name) throws JSONException {
		synchronized (r.configs) {
			if (!r.configs.containsKey(name) && "Alarm".equals(name)) {
				JSONArray a = new JSONArray();
				for (int i = 0; i < r.channels; i++) a.put(new JSONObject().put("Channel", i).put("DefenceAreaEnalbe", false));
				r.configs.put(name, a.toString());
			}
			return r.configs.containsKey(name) ? r.configs.get(name) : "[]";
		}
	}

	public int getAlarmOutCount(int did, LOGIC_INT out) {
		Recorder r = recorder(did);
		out.value = r == null ? 0 : r.alarmOuts;
		return r == null ? -1 : 0;
	}

	public int getAlarmOut(int did, LOGIC_INT bits) {
		Recorder r = recorder(did);
		bits.value = r == null ? 0 : r.alarmOutBits;
		return r == null ? -1 : 0;
	}

	public int setAlarmOut(int did, int bits) {
		Recorder r = recorder(did);
		if (r == null) return -1;
		r.alarmOutBits = bits & (int) ((1L << r.alarmOuts) - 1);
		return 0;
	}

	// ---- playback ----

	/** Answers in onQueryRecord in pages of PAGE records, then an empty page that ends the answer. */
	public int queryRecord(final int did, final int ch, final int stream, LOGIC_TIME from, LOGIC_TIME to, final int tag) {
		final Recorder r = recorder(did);
		final List<long[]> found = r == null ? new ArrayList<long[]>() : segments(r.records.get(ch), secs(from), secs(to));
		final String key = key(tag, did, ch, stream);
		stoppedQueries.remove(key);
		if (r != null) r.received.add("query " + ch + " " + stream + " " + from.format() + " " + to.format());
		new Thread() {
			@Override
			public void run() {
				for (int i = 0; i <= found.size(); i += PAGE) {
					ArrayList<LOGIC_RECORD_INFO> page = new ArrayList<LOGIC_RECORD_INFO>();
					for (long[] rec : found.subList(i, Math.min(i + PAGE, found.size()))) page.add(info(rec));
					LogicPlayBackListener l = playBackListener;
					if (stoppedQueries.contains(key) || l == null) return;
					l.onQueryRecord(did, ch, stream, page, tag);
					if (i + PAGE > found.size() && !page.isEmpty()) l.onQueryRecord(did, ch, stream, new ArrayList<LOGIC_RECORD_INFO>(), tag);
				}
			}
		}.start();
		return r == null ? -1 : 0;
	}

	public int stopQueryRecord(int did, int ch, int stream, int tag) {
		stoppedQueries.add(key(tag, did, ch, stream));
		return 0;
	}

	/** Bit (day - 1) of daysMask is set for each day of the month with a recording. */
	public int getMonthRecord(int did, int ch, int year, int month, LOGIC_INT daysMask) {
		Recorder r = recorder(did);
		if (r == null) return -1;
		daysMask.value = 0;
		for (int d = 1; d <= 31; d++) {
			LOGIC_TIME t = time(0);
			t.year = year;
			t.month = month;
			t.day = d;
			long s = secs(t);
			if (time(s).month == month && !segments(r.records.get(ch), s, s + 86399).isEmpty()) daysMask.value |= 1 << (d - 1);
		}
		return 0;
	}

	public int startPlayBack(int did, int ch, int stream, LOGIC_TIME start, LOGIC_TIME end, ArrayList<LOGIC_RECORD_INFO> list, boolean decode) {
		stopPlayBack(did, ch, stream);
		Recorder r = recorder(did);
		List<long[]> segs = new ArrayList<long[]>();
		for (LOGIC_RECORD_INFO i : list) segs.add(new long[]{secs(i.start), secs(i.end), i.type});
		segs = segments(segs, secs(start), secs(end));
		if (r == null || segs.isEmpty()) return -1;
		Stream s = new Stream(1, did, ch, stream, r, decode, null);
		s.segs = segs;
		s.pos = segs.get(0)[0] * 1000;
		start(s);
		return tell(did, "playback-start " + ch + " " + stream + " " + time(segs.get(0)[0]).format());
	}

	public int stopPlayBack(int did, int ch, int stream) {
		return stop(1, did, ch, stream);
	}

	/** code 1 pause, 0 resume at normal speed, 4 resume, 2 one step slower, 3 one step faster (0.5x to 2x). */
	public int controlPlayBack(int did, int ch, int stream, int code) {
		Stream s = streams.get(key(1, did, ch, stream));
		if (s == null) return -1;
		if (code == 1) s.paused = true;
		if (code == 0 || code == 4) s.paused = false;
		if (code == 0 || code == 2 || code == 3) s.speed = code == 2 ? Math.max(0.5f, s.speed / 2) : code == 3 ? Math.min(2f, s.speed * 2) : 1f;
		return tell(did, "playback " + ch + " " + stream + " " + code);
	}

	public int seekPlayBack(int did, int ch, int stream, LOGIC_TIME time) {
		Stream s = streams.get(key(1, did, ch, stream));
		if (s == null) return -1;
		s.pos = secs(time) * 1000;
		s.keyFrame = true;
		return tell(did, "seek " + ch + " " + stream + " " + time.format());
	}

	// ---- remote desktop (multi-preview) ----

	/** 0 started, -1 recorder not reachable, -21 recorder without multi-preview. */
	public int startMultiPreview(int did, boolean decode) {
		stopMultiPreview(did);
		Recorder r = recorder(did);
		if (r == null) return -1;
		if (!r.multiPreview) return -21;
		start(new Stream(2, did, -1, 0, r, true, null));
		return 0;
	}

	public int switchMultiPreview(int did, int layout) {
		Stream s = streams.get(key(2, did, -1, 0));
		if (s != null) s.layout = layout;
		return s == null ? -1 : tell(did, "layout " + layout);
	}

	public int stopMultiPreview(int did) {
		return stop(2, did, -1, 0);
	}

	public int getControlAbility(int did, LOGIC_INT out) {
		Recorder r = recorder(did);
		out.value = r == null ? 0 : r.controlAbility;
		return r == null ? -1 : 0;
	}

	public int keyboardControl(int did, int key) {
		return tell(did, "key " + key);
	}

	public int controlMouseClick(int did, int button, int x, int y) {
		return tell(did, "click " + button + " " + x + " " + y);
	}

	public int controlTextInput(int did, String text) {
		return tell(did, "text " + text);
	}

	// ---- frames ----

	/**
	 * A frame of this SDK: 'V', 'F', width and height (2 bytes each, big-endian), then the I420
	 * planes (Y, then U and V of a quarter size each) run-length coded as (count 1..255, value)
	 * pairs. The picture is eight grey bands that move with seed, tinted by tint.
	 */
	static byte[] frame(int w, int h, int seed, int tint) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write('V');
		o.write('F');
		o.write(w >> 8);
		o.write(w);
		o.write(h >> 8);
		o.write(h);
		for (int row = 0; row < h; row++) run(o, 16 + ((row * 8 / h + seed) & 7) * 28, w);
		run(o, tint, w * h / 4);
		run(o, 255 - tint, w * h / 4);
		return o.toByteArray();
	}

	private static void run(ByteArrayOutputStream o, int value, int n) {
		for (; n > 0; n -= 255) {
			o.write(Math.min(n, 255));
			o.write(value);
		}
	}

	/** Decodes a frame of this SDK (see frame()); null when it is not one. */
	public LOGIC_AVDECODE codestream2yuv(byte[] f, int x, int w, int h) {
		if (f == null || f.length < 6 || f[0] != 'V' || f[1] != 'F') return null;
		int ys = (((f[2] & 255) << 8) | (f[3] & 255)) * (((f[4] & 255) << 8) | (f[5] & 255)), cs = ys / 4;
		byte[] all = new byte[ys + 2 * cs];
		int p = 0;
		for (int i = 6; i + 1 < f.length; i += 2) {
			for (int k = f[i] & 255; k > 0 && p < all.length; k--) all[p++] = f[i + 1];
		}
		if (p < all.length) return null;
		LOGIC_AVDECODE d = new LOGIC_AVDECODE();
		d.y = Arrays.copyOfRange(all, 0, ys);
		d.u = Arrays.copyOfRange(all, ys, ys + cs);
		d.v = Arrays.copyOfRange(all, ys + cs, all.length);
		return d;
	}

	/** I420 to ARGB_8888 pixels as Bitmap.copyPixelsFromBuffer takes them (R, G, B, A bytes). */
	public byte[] yuv2rgb(byte[] y, byte[] u, byte[] v, int w, int h, int fmt) {
		return rgb(y, u, v, w, h, false);
	}

	public byte[] yuv2rgb32(byte[] y, byte[] u, byte[] v, int w, int h) {
		return rgb(y, u, v, w, h, false);
	}

	/** I420 to RGB_565 pixels, 2 bytes each, low byte first. */
	public byte[] yuv2rgb565(byte[] y, byte[] u, byte[] v, int w, int h) {
		return rgb(y, u, v, w, h, true);
	}

	private static byte[] rgb(byte[] y, byte[] u, byte[] v, int w, int h, boolean r565) {
		int cw = w / 2;
		if (y == null || u == null || v == null || y.length < w * h || u.length < cw * (h / 2) || v.length < cw * (h / 2)) return null;
		byte[] out = new byte[w * h * (r565 ? 2 : 4)];
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int c = Math.min(j / 2, h / 2 - 1) * cw + Math.min(i / 2, cw - 1);
				int yy = y[j * w + i] & 255, uu = (u[c] & 255) - 128, vv = (v[c] & 255) - 128;
				int r = clip(yy + 1.402 * vv), g = clip(yy - 0.344 * uu - 0.714 * vv), b = clip(yy + 1.772 * uu);
				int p = j * w + i;
				if (r565) {
					int s = (r >> 3) << 11 | (g >> 2) << 5 | b >> 3;
					out[2 * p] = (byte) s;
					out[2 * p + 1] = (byte) (s >> 8);
				} else {
					out[4 * p] = (byte) r;
					out[4 * p + 1] = (byte) g;
					out[4 * p + 2] = (byte) b;
					out[4 * p + 3] = (byte) 255;
				}
			}
		}
		return out;
	}

	/** ARGB_8888 pixels (R, G, B, A bytes, as Bitmap.copyPixelsToBuffer gives them) to I420. */
	public byte[] rgb2yuv(byte[] rgb, int fmt, int w, int h) {
		if (rgb == null || rgb.length < w * h * 4) return null;
		int ys = w * h, cs = ys / 4;
		byte[] out = new byte[ys + 2 * cs];
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int p = 4 * (j * w + i), r = rgb[p] & 255, g = rgb[p + 1] & 255, b = rgb[p + 2] & 255;
				out[j * w + i] = (byte) clip(0.299 * r + 0.587 * g + 0.114 * b);
				int c = (j / 2) * (w / 2) + i / 2;
				if (j % 2 == 0 && i % 2 == 0 && c < cs) {
					out[ys + c] = (byte) clip(-0.169 * r - 0.331 * g + 0.5 * b + 128);
					out[ys + cs + c] = (byte) clip(0.5 * r - 0.419 * g - 0.081 * b + 128);
				}
			}
		}
		return out;
	}

	private static int clip(double x) {
		return x < 0 ? 0 : x > 255 ? 255 : (int) x;
	}

	// ---- time ----

	private static long secs(LOGIC_TIME t) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(t.year, t.month - 1, t.day, t.hour, t.minute, t.second);
		return c.getTimeInMillis() / 1000;
	}

	private static LOGIC_TIME time(long secs) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(secs * 1000);
		LOGIC_TIME t = new LOGIC_TIME();
		t.year = c.get(Calendar.YEAR);
		t.month = c.get(Calendar.MONTH) + 1;
		t.day = c.get(Calendar.DAY_OF_MONTH);
		t.hour = c.get(Calendar.HOUR_OF_DAY);
		t.minute = c.get(Calendar.MINUTE);
		t.second = c.get(Calendar.SECOND);
		return t;
	}

	private static LOGIC_RECORD_INFO info(long[] rec) {
		LOGIC_RECORD_INFO i = new LOGIC_RECORD_INFO();
		i.start = time(rec[0]);
		i.end = time(rec[1]);
		i.type = (int) rec[2];
		return i;
	}

	/** The recordings overlapping [from, to], cut to it, in time order. */
	private static List<long[]> segments(List<long[]> recs, long from, long to) {
		List<long[]> out = new ArrayList<long[]>();
		if (recs != null) {
			synchronized (recs) {
				for (long[] r : recs) {
					if (r[1] > from && r[0] < to) out.add(new long[]{Math.max(r[0], from), Math.min(r[1], to), r[2]});
				}
			}
		}
		Collections.sort(out, new Comparator<long[]>() {
			public int compare(long[] a, long[] b) {
				return Long.compare(a[0], b[0]);
			}
		});
		return out;
	}

	// ---- streams ----

	private static String key(int kind, int did, int ch, int stream) {
		return kind + "/" + did + "/" + ch + "/" + stream;
	}

	private void start(Stream s) {
		streams.put(key(s.kind, s.did, s.ch, s.st), s);
		s.setDaemon(true);
		s.start();
	}

	private int stop(int kind, int did, int ch, int stream) {
		Stream s = streams.remove(key(kind, did, ch, stream));
		if (s != null) {
			// taken with the stream's lock: once stop returns, the stream delivers no more frames
			synchronized (s) {
				s.running = false;
			}
		}
		return s == null ? -1 : 0;
	}

	/** One stream: kind 0 live view, 1 playback (with a position in recorded time), 2 multi-preview. */
	private final class Stream extends Thread {
		final int kind, did, ch, st;
		final Recorder r;
		final LOGIC_REALPLAY_STATE state;
		volatile boolean running = true, paused, decode, keyFrame = true;
		volatile float speed = 1;
		volatile long pos;
		volatile int layout = 1;
		volatile double flux;
		List<long[]> segs;

		Stream(int kind, int did, int ch, int st, Recorder r, boolean decode, LOGIC_REALPLAY_STATE state) {
			this.kind = kind;
			this.did = did;
			this.ch = ch;
			this.st = st;
			this.r = r;
			this.decode = decode;
			this.state = state;
		}

		@Override
		public void run() {
			LogicRealPlayListener live = realPlayListener;
			if (kind == 0 && live != null) live.onRealPlayStateChange(did, ch, st, state);
			if (kind == 0 && !state.ok) {
				streams.remove(key(kind, did, ch, st), this);
				return;
			}
			long bytes = 0, since = System.currentTimeMillis();
			for (int index = 0; running; index++) {
				try {
					Thread.sleep(paused ? 20 : (long) (1000 / r.fps / speed));
				} catch (InterruptedException e) {
					return;
				}
				if (paused) {
					index--;
					continue;
				}
				LOGIC_TIME time = null;
				if (kind == 1) {
					long[] seg = null;
					for (long[] s : segs) {
						if (s[1] * 1000 > pos) {
							seg = s;
							break;
						}
					}
					if (seg == null) {
						deliver(null, new byte[0], time(pos / 1000));
						streams.remove(key(kind, did, ch, st), this);
						return;
					}
					pos = Math.max(pos, seg[0] * 1000);
					time = time(pos / 1000);
					pos += 1000 / r.fps;
				}
				LOGIC_VFRAME_INFO info = new LOGIC_VFRAME_INFO();
				info.width = r.width;
				info.height = r.height;
				info.fps = r.fps;
				info.frameType = keyFrame || index % r.fps == 0 ? 0 : 1;
				info.index = index;
				info.pts = index * 1000 / r.fps;
				info.time = (int) ((kind == 1 ? pos : System.currentTimeMillis()) / 1000);
				keyFrame = false;
				byte[] data = frame(r.width, r.height, index, kind == 2 ? 96 + 8 * layout : 96 + 8 * (ch & 15));
				bytes += data.length;
				long now = System.currentTimeMillis();
				if (now - since >= 1000) {
					flux = bytes * 1000.0 / (now - since);
					bytes = 0;
					since = now;
				}
				deliver(info, data, time);
			}
		}

		private synchronized void deliver(LOGIC_VFRAME_INFO info, byte[] data, LOGIC_TIME time) {
			if (!running) return;
			if (info == null) {
				info = new LOGIC_VFRAME_INFO();
				info.frameType = 1;
			}
			LOGIC_AVDECODE yuv = decode && data.length > 0 ? codestream2yuv(data, data.length, info.width, info.height) : null;
			if (kind == 0) {
				LogicRealPlayListener l = realPlayListener;
				if (l == null) return;
				l.onRealPlayVideo(did, ch, st, info, data);
				if (yuv != null) l.onRealPlayDecoderYUV(did, ch, st, info, yuv.y, yuv.u, yuv.v);
			} else if (kind == 1) {
				LogicPlayBackListener l = playBackListener;
				if (l == null) return;
				l.onPlayBackVideo(did, ch, st, time, info, data);
				if (yuv != null) l.onPlayBackDecoderYUV(did, ch, st, time, info, yuv.y, yuv.u, yuv.v);
			} else {
				LogicMultiPreviewListener l = multiPreviewListener;
				if (l == null) return;
				l.onMultiPreviewVideo(did, info, data);
				if (yuv != null) l.onMultiPreviewDecoderYUV(did, info, yuv.y, yuv.u, yuv.v);
			}
		}
	}
}
