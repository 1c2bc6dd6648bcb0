// Stand-in for the device SDK's recording writer (native com.valbevan.mobilelogic.Mp4Enc, not served
// anywhere). It writes a plain stream, not MP4: "VSSR", codec type and frame rate (1 byte each), then
// each frame as a 4-byte big-endian length and the frame's bytes as the SDK delivered them.
package com.valbevan.mobilelogic;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Mp4Enc {
	private static final Map<Long, Mp4Enc> writers = new HashMap<Long, Mp4Enc>();
	private static long next = 1;
	private DataOutputStream out;
	private int codec, fps;
	private boolean started;

	public static synchronized long getInstance() {
		writers.put(next, new Mp4Enc());
		return next++;
	}

	private static synchronized Mp4Enc get(long handle) {
		return writers.get(handle);
	}

	public static int startWrite(long handle, String path) {
		Mp4Enc w = get(handle);
		if (w == null) return -1;
		synchronized (w) {
			try {
				w.close();
				w.out = new DataOutputStream(new FileOutputStream(path));
				w.started = false;
				return 0;
			} catch (IOException e) {
				return -1;
			}
		}
	}

	public static int stop(long handle) {
		Mp4Enc w = get(handle);
		if (w == null) return -1;
		synchronized (w) {
			w.close();
		}
		return 0;
	}

	public static int setCodecType(long handle, int type) {
		Mp4Enc w = get(handle);
		if (w != null) w.codec = type;
		return w == null ? -1 : 0;
	}

	public static int setVideoFrameRate(long handle, int fps) {
		Mp4Enc w = get(handle);
		if (w != null) w.fps = fps;
		return w == null ? -1 : 0;
	}

	/** The size travels inside each frame, so it is only checked here. */
	public static int setVideoSize(long handle, int width, int height) {
		return get(handle) == null || width <= 0 || height <= 0 ? -1 : 0;
	}

	public static int insertVideoBuffer(long handle, byte[] data, int size) {
		Mp4Enc w = get(handle);
		if (w == null) return -1;
		synchronized (w) {
			if (w.out == null) return -1;
			try {
				if (!w.started) {
					w.out.writeBytes("VSSR");
					w.out.write(w.codec);
					w.out.write(w.fps);
					w.started = true;
				}
				w.out.writeInt(size);
				w.out.write(data, 0, size);
				return 0;
			} catch (IOException e) {
				return -1;
			}
		}
	}

	private void close() {
		try {
			if (out != null) out.close();
		} catch (IOException e) {
			// nothing more can be written
		}
		out = null;
	}
}
