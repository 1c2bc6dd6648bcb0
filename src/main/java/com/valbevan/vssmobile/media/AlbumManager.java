package com.valbevan.vssmobile.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;

import com.valbevan.vssmobile.utils.HandlerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The local album: the pictures and clips that MediaStorage keeps, grouped into one folder per day,
 * newest first. Each clip is shown by a thumbnail "VCT_<clip name>.jpeg" in the pictures folder,
 * made on reload when missing; a thumbnail whose clip is gone is dropped. Every change is reported
 * to the refresh handler of the open album.
 */
public class AlbumManager {

	private static AlbumManager instance;

	private int maxCount = 1;
	private Handler refreshHandler;
	/** Pictures and clip thumbnails, newest first. */
	private final List<String> fileList = new ArrayList<String>();
	/** The pictures of fileList without the clip thumbnails: what the gallery pages through. */
	private final List<String> imageList = new ArrayList<String>();
	private final List<String> folderNames = new ArrayList<String>();
	/** Day "yyyy-MM-dd" to the paths of that day joined by ';'. */
	private final Map<String, String> folderMap = new HashMap<String, String>();
	private final Map<String, String> days = new HashMap<String, String>();
	/** Clip thumbnail path to clip path. */
	private final Map<String, String> clips = new HashMap<String, String>();

	public static synchronized AlbumManager getInstance(Context context) {
		if (instance == null) {
			instance = new AlbumManager();
			instance.reload();
		}
		return instance;
	}

	/** How many clip thumbnails are made at once. */
	public void setMaxCount(int maxCount) {
		this.maxCount = Math.max(1, maxCount);
	}

	public void setRefreshHandler(Handler handler) {
		refreshHandler = handler;
	}

	/** Live view reports a new photo (1) or clip (0); both reach the album through a reload. */
	public void notifyMediaAdded(int type) {
		reload();
	}

	/** Playback reports a snapshot (1) or a finished recording (0). */
	public void setRecordState(int state) {
		notifyMediaAdded(state);
	}

	/** Playback reports a closed clip cut. */
	public void setState(int state) {
		notifyMediaAdded(state);
	}

	/** Reads the pictures and clips from MediaStorage's folders again. */
	public synchronized void reload() {
		clips.clear();
		List<Callable<Object>> jobs = new ArrayList<Callable<Object>>();
		for (final String clip : MediaStorage.listTempVideos()) {
			final File thumb = new File(MediaStorage.getPicturesDir(), "VCT_" + HandlerUtils.getFileName(clip).replaceAll("\\.[^.]*$", "") + ".jpeg");
			clips.put(thumb.getAbsolutePath(), clip);
			if (!thumb.exists()) {
				jobs.add(new Callable<Object>() {
					public Object call() throws Exception {
						saveThumbnail(clip, thumb);
						return null;
					}
				});
			}
		}
		if (jobs.size() > 0) {
			ExecutorService pool = Executors.newFixedThreadPool(Math.min(maxCount, jobs.size()));
			try {
				pool.invokeAll(jobs);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			pool.shutdown();
		}
		fileList.clear();
		days.clear();
		for (String entry : MediaStorage.listPictures()) {
			String[] pathAndDay = entry.split(";");
			String path = pathAndDay[0];
			String name = HandlerUtils.getFileName(path);
			if (name.startsWith("VCT_") && path.startsWith(MediaStorage.getPicturesDir()) && !clips.containsKey(path)) {
				MediaStorage.deleteFile(path);
			} else if (name.toLowerCase().matches(".*\\.(jpe?g|png)") && !fileList.contains(path)) {
				fileList.add(path);
				days.put(path, pathAndDay[1]);
			}
		}
		refreshFolders();
	}

	/** The first frame of the clip, or a plain dark picture when it can't be read. */
	private static void saveThumbnail(String clip, File thumb) throws Exception {
		Bitmap bitmap = null;
		try {
			bitmap = ThumbnailUtils.createVideoThumbnail(clip, MediaStore.Images.Thumbnails.MINI_KIND);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565);
			bitmap.eraseColor(Color.DKGRAY);
		}
		FileOutputStream out = new FileOutputStream(thumb);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
	}

	/** Groups fileList into the day folders and the gallery list again and tells the album. */
	public synchronized void refreshFolders() {
		folderNames.clear();
		folderMap.clear();
		imageList.clear();
		for (String path : fileList) {
			String day = days.get(path);
			if (folderMap.containsKey(day)) {
				folderMap.put(day, folderMap.get(day) + ";" + path);
			} else {
				folderNames.add(day);
				folderMap.put(day, path);
			}
			if (!clips.containsKey(path)) {
				imageList.add(path);
			}
		}
		HandlerUtils.sendMessage(refreshHandler, 0);
	}

	/** The clip that a thumbnail stands for, or "" for a picture. */
	public String getVideoPath(String imagePath) {
		String clip = clips.get(imagePath);
		return clip == null ? "" : clip;
	}

	public synchronized void deleteImage(String path) {
		MediaStorage.deleteFile(path);
		fileList.remove(path);
		imageList.remove(path);
	}

	/** Deletes a clip with its thumbnail, given the thumbnail's path. */
	public synchronized void deleteVideo(String imagePath) {
		String clip = clips.remove(imagePath);
		if (clip != null) {
			MediaStorage.deleteFile(clip);
		}
		deleteImage(imagePath);
	}

	public List<String> getFileList() {
		return fileList;
	}

	public List<String> getImageList() {
		return imageList;
	}

	public List<String> getFolderNames() {
		return folderNames;
	}

	public Map<String, String> getFolderMap() {
		return folderMap;
	}
}
