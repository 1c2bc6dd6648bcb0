/*
 * Works out where the app keeps its pictures, PTZ preset images, videos, recordings, covers and
 * camera captures, and publishes those directories to AppContext. It also lists saved media,
 * writes JPEG snapshots, and feeds video frames into an Mp4Enc writer while a recording is open.
 * The constructor must run first: it fills the static path fields, sets the shared encoder handle
 * and creates the directories. The static getters mostly read paths back from AppContext.
 * startRecording, stopRecording and insertVideoFrame share the recording flag and encoder handle
 * under one lock, so frames reach the encoder only between a start and a stop.
 */
package com.valbevan.vssmobile.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.valbevan.mobilelogic.Mp4Enc;
import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MediaStorage {

    public static String PACKAGE_NAME = null;
    public static String picturesPath = null;
    public static String videosPath = null;

    private static String appPicturesDir = null;
    private static String ptzPointDir = null;
    private static String appVideosDir = null;
    private static String jniDir = null;
    private static String tempDir = null;
    private static String coverDir = null;
    private static String cameraDir = null;


    /**
     * Set by startRecording and cleared by stopRecording, both under stateLock; insertVideoFrame
     * reads it under the same lock and drops frames while it is false.
     */
    private static boolean recording = false;
    private static int pendingWidth = 0;
    private static int pendingHeight = 0;
    private static int pendingFrameRate = 0;
    private static Deque<Object> pendingQueue = new LinkedList<Object>();
    private static Lock stateLock = new ReentrantLock();
    /**
     * Obtained once per constructor call from Mp4Enc.getInstance() and passed to every Mp4Enc
     * call, so recording needs a MediaStorage to have been built first.
     */
    private static long encoderHandle;
    private static int BUFFER_SIZE = 1280 * 720 * 3;

    /**
     * Every instance overwrites the shared static paths and replaces the encoder handle.
     */
    public MediaStorage(Context context) {
        PACKAGE_NAME = context.getPackageName();
        String path;
        encoderHandle = Mp4Enc.getInstance();

        // Storage is chosen in this order: external storage when mounted and its root path is
        // non-empty; otherwise the app data path built from the data directory, "/data/" and the
        // package name.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().toString();
            if (path == null || path.equals("")) {
                path = Environment.getDataDirectory().getPath() + "/data/" + PACKAGE_NAME; //判断有无内部存储
                appPicturesDir = path + "/VssPath/pictures";
                ptzPointDir = path + "/VssPath/PTZpoint";
                appVideosDir = path + "/VssPath/videos";
                jniDir = path + "/VssPath/jni/";
                tempDir = path + "/VssPath/temp";
                coverDir = path + "/VssPath/Cover";
            } else {
                // The per-app external directories are used only when all six lookups return
                // non-null; if any is null, all six fall back together to the internal
                // "/VssPath/..." layout.
                if (context.getExternalFilesDir("pictures") == null ||
                        context.getExternalFilesDir("PTZpoint") == null ||
                        context.getExternalFilesDir("videos") == null ||
                        context.getExternalFilesDir("jni") == null ||
                        context.getExternalFilesDir("temp") == null ||
                        context.getExternalFilesDir("Cover") == null) {
                    path = Environment.getDataDirectory().getPath() + "/data/" + PACKAGE_NAME; //判断有无内部存储
                    appPicturesDir = path + "/VssPath/pictures";
                    ptzPointDir = path + "/VssPath/PTZpoint";
                    appVideosDir = path + "/VssPath/videos";
                    jniDir = path + "/VssPath/jni/";
                    tempDir = path + "/VssPath/temp";
                    coverDir = path + "/VssPath/Cover";
                } else {
                    appPicturesDir = context.getExternalFilesDir("pictures").getPath();  //判断有无外部存储
                    ptzPointDir = context.getExternalFilesDir("PTZpoint").getPath();
                    appVideosDir = context.getExternalFilesDir("videos").getPath();
                    jniDir = context.getExternalFilesDir("jni").getPath();
                    tempDir = context.getExternalFilesDir("temp").getPath();
                    coverDir = context.getExternalFilesDir("Cover").getPath();
                }
            }
        } else {
            path = Environment.getDataDirectory().getPath() + "/data/" + PACKAGE_NAME; //判断有无内部存储
            appPicturesDir = path + "/VssPath/pictures";
            ptzPointDir = path + "/VssPath/PTZpoint";
            appVideosDir = path + "/VssPath/videos";
            jniDir = path + "/VssPath/jni/";
            tempDir = path + "/VssPath/temp";
            coverDir = path + "/VssPath/Cover";
        }

        // The DCIM/Camera path is computed from public external storage whatever branch was taken
        // above.
        cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera";

        // These are always built from the base path, so when the app-specific external directories
        // are chosen they name different folders from appPicturesDir and appVideosDir. For
        // example, they sit under the external root plus "/VssPath/pictures".
        picturesPath = path + "/VssPath/pictures";
        videosPath = path + "/VssPath/videos";
        Logger.info("dbg_20180105", "PACKAGE_NAME = " + PACKAGE_NAME);
        Logger.info("dbg_20180105", "path = " + path);
        Logger.info("dbg_20180105", "path 1 = " + Environment.getDataDirectory().getPath() + "/data/" + PACKAGE_NAME);

        // The static getters below return paths from AppContext, so they depend on these setters
        // having run. tempDir is the exception: it is not published and getTempDir reads the field
        // directly.
        AppContext.getInstance().setPicturesPath(picturesPath);
        AppContext.getInstance().setVideoPath(videosPath);

        AppContext.getInstance().setAppPicturesPath(appPicturesDir);
        AppContext.getInstance().setPtzPointPath(ptzPointDir);
        AppContext.getInstance().setAppVideosPath(appVideosDir);
        AppContext.getInstance().setJniPath(jniDir);
        AppContext.getInstance().setCoverPath(coverDir);
        AppContext.getInstance().setCameraPath(cameraDir);


        //判断目录是否存在，创建本地存放文件的路径。
        File picturesFile = new File(picturesPath);
        // mkdirs results are ignored; a directory that cannot be created only shows up later, when
        // a write or listing fails.
        if (!picturesFile.exists())
            picturesFile.mkdirs();
        File videosFile = new File(videosPath);
        if (!videosFile.exists())
            videosFile.mkdirs();
        File appPicturesFile = new File(appPicturesDir);
        if (!appPicturesFile.exists())
            appPicturesFile.mkdirs();
        File ptzPointFile = new File(ptzPointDir);
        if (!ptzPointFile.exists())
            ptzPointFile.mkdirs();

        File appVideosFile = new File(appVideosDir);
        if (!appVideosFile.exists())
            appVideosFile.mkdirs();

        File jniFile = new File(jniDir);
        if (!jniFile.exists())
            jniFile.mkdirs();
        File coverFile = new File(coverDir);
        if (!coverFile.exists())
            coverFile.mkdirs();

        File camereFile = new File(cameraDir);
        if (!camereFile.exists())
            camereFile.mkdirs();



    }

    public static String getPicturesDir() {
        return AppContext.getInstance().getPicturesDir();
    }

    public static String getTempVideoDir() {
        return AppContext.getInstance().getTempVideoDir();
    }

    public static String getVideosDir() {
        return AppContext.getInstance().getVideosDir();
    }

    public static String getPtzPointDir() {
        return AppContext.getInstance().getPtzPointDir();
    }

    public static String getRecordDir() {
        return AppContext.getInstance().getRecordDir();
    }

    public static String getCoverDir() {
        return AppContext.getInstance().getCoverDir();
    }

    /**
     * Returns whatever the last constructor call stored, or null if no instance has been created
     * yet.
     */
    public static String getTempDir() {
        return tempDir;
    }

    //获取内存中的所有图片文件, 倒序, 最新优先
    public static List<String> listPictures() {
        // Each result entry has the form "absolutePath;yyyy-MM-dd", newest first by the
        // name-derived sort key.
        List<String> pictures = new ArrayList<>();

        List<String> sortKeys = new ArrayList<String>();
        List<String> dayEntries = new ArrayList<String>();
        String paths = getPicturesDir();
        File f1 = new File(paths);
        File[] pictureFiles = f1.listFiles();

        // Video files are only scanned when the pictures directory listing is non-null.
        String paths1 = getVideosDir();
        File f2 = new File(paths1);
        File[] videoFiles = f2.listFiles();

        if (pictureFiles != null) {
            for (int j = 0; j < pictureFiles.length; j++) {
                String path1 = pictureFiles[j].getAbsolutePath();

                String key = "";
                //获取文件名字
                String name = HandlerUtils.getFileName(path1);
                // For "VCT_" names the 14 characters before ".JPEG" are the timestamp. For
                // example, "VCT_cam-20180105123045.jpeg" has ".JPEG" at index 22, which gives the
                // key "20180105123045". Names of 18 characters or fewer, or names without ".JPEG",
                // keep an empty key and are skipped.
                if (name.toUpperCase().indexOf("VCT_") != -1) {
                    if (name.length() > 18 && name.toUpperCase().indexOf(".JPEG") != -1)
                        key = name.substring(name.toUpperCase().indexOf(".JPEG") - 14, name.toUpperCase().indexOf(".JPEG"));
                } else if (name.toUpperCase().indexOf("MN_") != -1) {
                    if (name.length() >= 18 && name.toUpperCase().indexOf(".PNG") != -1)
                        key = name.toUpperCase().substring(name.toUpperCase().replace("VCT_", "").indexOf(".PNG") - 14, name.toUpperCase().indexOf(".PNG"));
                } else {
                    // Other names have their known prefixes, suffixes and dashes stripped. For
                    // example, "VSS-H264-20180105123045.png" becomes "20180105123045"; its first
                    // eight characters give the date.
                    key = name.toUpperCase().replace("H264-", "").replace("H265-", "").replace("VCT_", "").replace(".PNG", "").replace("MN_", "").replace("-H264", "").replace("-H265", "").replace("VSS", "").replace("-", "");
                }

                // Keys shorter than 8 characters give no entry; otherwise the stored string is
                // "yyyy-MM-dd;absolutePath".
                if (key.trim().length() >= 8)
                    dayEntries.add(key.substring(0, 4) + "-" + key.substring(4, 6) + "-" + key.substring(6, 8) + ";" + path1);
            }
            // The video branch also strips ".JPEG", and for "VCT_" names it falls back to ".PNG"
            // when no ".JPEG" is present. This lets snapshots saved by saveSnapshot, such as
            // "20180105123045.jpeg", be dated.
            if (videoFiles != null) {
                for (int j = 0; j < videoFiles.length; j++) {
                    String path1 = videoFiles[j].getAbsolutePath();
                    String key = "";
                    //获取文件名字
                    String name = HandlerUtils.getFileName(path1);
                    if (name.toUpperCase().indexOf("VCT_") != -1) {
                        if (name.length() > 18) {
                            if (name.toUpperCase().indexOf(".JPEG") == -1) { //.jpeg的长度为5
                                if (name.toUpperCase().indexOf(".PNG") >= 14)
                                    key = name.substring(name.toUpperCase().indexOf(".PNG") - 14, name.toUpperCase().indexOf(".PNG"));
                            } else
                                key = name.substring(name.toUpperCase().indexOf(".JPEG") - 14, name.toUpperCase().indexOf(".JPEG"));
                        }
                    } else if (name.toUpperCase().indexOf("MN_") != -1) {
                        if (name.length() >= 18 && name.toUpperCase().indexOf(".PNG") != -1)
                            key = name.toUpperCase().substring(name.toUpperCase().replace("VCT_", "").indexOf(".PNG") - 14, name.toUpperCase().indexOf(".PNG"));
                    } else {
                        key = name.toUpperCase().replace("H264-", "").replace("H265-", "").replace("VCT_", "").replace(".JPEG", "").replace(".PNG", "").replace("MN_", "").replace("-H264", "").replace("-H265", "").replace("VSS", "").replace("-", "");
                    }

                    if (key.trim().length() >= 8)
                        dayEntries.add(key.substring(0, 4) + "-" + key.substring(4, 6) + "-" + key.substring(6, 8) + ";" + path1);
                }

            }

            // The sort key is the file name alone, or for "VCT_" names the part after its last
            // dash. Sorting is lexicographic on that string, so names that begin with the
            // timestamp order by time.
            for (String entry : dayEntries) {
                sortKeys.add(sortKey(entry));
            }
            // Sorting then reversing yields descending order, which places equal keys next to each
            // other so the lastSign check skips repeats.
            Collections.sort(sortKeys);//升序
            Collections.reverse(sortKeys);//降序
            String lastSign = null;
            for (String filesign : sortKeys) {
                // Each sorted name is handled once, and a path is added under the name derived
                // from it.
                if (filesign.equals(lastSign))
                    continue;
                lastSign = filesign;
                // Every entry whose key matches is appended, so files sharing a key come out
                // together in directory-listing order.
                for (String path : dayEntries) {
                    if (sortKey(path).equals(filesign)) {
                        String[] str;
                        str = path.split(";");
                        if (str.length > 1) {
                            // The split pieces are swapped so that the path comes before the date
                            // in the output.
                            pictures.add(str[1] + ";" + str[0]);//降序添加(1路径，添加2文件名字)
                        }
                    }
                }
            }
        }
        return pictures;
    }

    /**
     * The entry's text before the first "/" is the date part, so the last "/"-segment is the file
     * name. For example, "2018-01-05;/x/VCT_cam-20180105123045.jpeg" gives "20180105123045.jpeg".
     */
    private static String sortKey(String entry) {
        String[] sf = entry.split("/");
        String ss = sf[sf.length - 1];
        if (ss.contains("VCT_")) {
            String[] ss1 = ss.split("-");
            ss = ss1[ss1.length - 1];
        }
        return ss;
    }

    /**
     * The snapshot is named by the current second, so two snapshots in the same second share one
     * file and the later write replaces the earlier one.
     */
    public static void saveSnapshot(Bitmap bitmap) {
        Date currentTime = new Date();
        SimpleDateFormat fileNameFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = fileNameFormatter.format(currentTime) + ".jpeg";
        String path = getVideosDir();
        File file = new File(path, fileName);
        try {
            // If the directory is missing, createNewFile throws; the exception is printed, mkdirs
            // below creates the parent, and FileOutputStream then creates the file.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!file.exists())
            file.getParentFile().mkdirs();
        //write to file
        try {
            FileOutputStream output = new FileOutputStream(file);
            if (null != output) {
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                    output.flush();
                } finally {
                    output.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param bitmap
     * @param num    为图片添加命名
     */
    public static void savePtzPicture(Bitmap bitmap, String num) {
        // The preset image is named only by num, so saving the same num again replaces the earlier
        // JPEG.
        String fileName = num + ".jpeg";
        String path = getPtzPointDir();
        Logger.info("dbg_20171207", "savePTZPicture 保存预置点 =  || " + num + " || " + path);
        File file = new File(path, fileName);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!file.exists())
            file.getParentFile().mkdirs();
        //write to file
        try {
            FileOutputStream output = new FileOutputStream(file);
            if (null != output) {
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                    output.flush();
                } finally {
                    output.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing file is ignored, and the boolean result of delete is not checked.
     */
    public static void deleteFile(String fileAdress) {
        File file = new File(fileAdress);
        if (file.exists()) {
            file.delete();
        }
    }

    //获取内存中的临时视频文件
    public static List<String> listTempVideos() {

        // Entries from the temp video directory come first, then those from the record directory.
        // Neither set is sorted, and a path is kept when it contains ".MP4" in any letter case.
        List<String> videos = new ArrayList<>();
        File dir = new File(getTempVideoDir());
        File[] files = dir.listFiles();

        File dirApp = new File(getRecordDir());
        File[] filesApp = dirApp.listFiles();


        // Either listing may be null, for example when the directory does not exist; each loop
        // guards its own array.
        if (files != null || filesApp != null) {
            for (int i = 0; files != null && i < files.length; i++) {
                String path = files[i].getAbsolutePath();
                if (path != null && path.trim().length() > 0 && path.toUpperCase().indexOf(".MP4") != -1)
                    videos.add(path);
            }

            for (int i = 0; filesApp != null && i < filesApp.length; i++) {
                String path = filesApp[i].getAbsolutePath();
                if (path != null && path.trim().length() > 0 && path.toUpperCase().indexOf(".MP4") != -1)
                    videos.add(path);
            }
            Logger.info("dbg_20180105", "temp视频数量 = " + videos.size() + "  filesApp = " + (filesApp == null ? 0 : filesApp.length) + " files =" + (files == null ? 0 : files.length));
        }
        return videos;
    }

    public static void deleteTempFile(String fileAdress) {
        File file = new File(fileAdress);
        if (file.exists()) {
            file.delete();
        }
    }


    //开始录像
    public static String startRecording(int codecType) {
        // Holding stateLock while the path is chosen and the flag is set keeps insertVideoFrame
        // from writing a frame before the encoder has been opened.
        stateLock.lock();
        Date currentTime = new Date();
        SimpleDateFormat fileNameFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = null;

        String timestamp;
        // codecType 1 names the file "VSS-H265-yyyyMMddHHmmss.mp4" and 0 names it "VSS-H264-…".
        // listPictures strips these prefixes to date the file.
        if (codecType == 1) {
            timestamp = fileNameFormatter.format(currentTime) + ".mp4";
            fileName = "VSS-H265-" + timestamp;
        } else if (codecType == 0) {
            timestamp = fileNameFormatter.format(currentTime) + ".mp4";
            fileName = "VSS-H264-" + timestamp;
        }

        String path = getRecordDir() + "/" + fileName;
        Logger.info("dbg_20180106" , "录像路径 = " + path);
        // The full recording path is stored in AppConfig and also returned to the caller.
        AppConfig.recordPath =  path;
        Mp4Enc.startWrite(encoderHandle, path);
        // Size and frame rate are reset to 0 so that insertVideoFrame drops frames until a frame
        // arrives carrying positive values for the new recording.
        AppContext.getInstance().setVideoWidth(0);
        AppContext.getInstance().setVideoHeight(0);
        AppContext.getInstance().setVideoFrameRate(0);
        recording = true;
        stateLock.unlock();
        return path;
    }

    //结束录像
    public static void stopRecording() {
        // The flag is cleared and the encoder stopped under the same lock, so no insertVideoFrame
        // call can reach Mp4Enc between the two steps.
        stateLock.lock();
        recording = false;
        Mp4Enc.stop(encoderHandle);
        stateLock.unlock();
    }

    /**
     * Returns 1 when not recording (the frame is discarded) and 0 while width, height or frame
     * rate is still unknown. It also returns 1 once the buffer is handed to the encoder.
     */
    public static int insertVideoFrame(byte[] videoData, int size, int width, int height, int frameRate, int codecType) {
        stateLock.lock();

        if (!recording) { //未在录像
            stateLock.unlock();
            return 1;
        }

        // Values other than 0 and 1 leave the encoder's codec setting unchanged.
        if (codecType == 1) Mp4Enc.setCodecType(encoderHandle, 1);
        else if (codecType == 0) Mp4Enc.setCodecType(encoderHandle, 0);

        // Non-positive arguments keep the last known value, so a later frame may pass 0 once the
        // size is known.
        if (width > 0)
            AppContext.getInstance().setVideoWidth(width);
        if (height > 0)
            AppContext.getInstance().setVideoHeight(height);
        if (frameRate > 0) {
            AppContext.getInstance().setVideoFrameRate(frameRate);
        }

        // For example, a first frame of 1920x1080 with frameRate 0 returns 0 and is dropped. A
        // later frame reporting 25 fps completes the settings and is written.
        if (AppContext.getInstance().getVideoWidth() == 0 || AppContext.getInstance().getVideoHeight() == 0 || AppContext.getInstance().getVideoFrameRate() == 0) {
            stateLock.unlock();
            return 0;
        }
        // Frame rate and size are pushed to the encoder on every frame before the data, using the
        // values last kept in AppContext.
        Mp4Enc.setVideoFrameRate(encoderHandle, AppContext.getInstance().getVideoFrameRate());
        Mp4Enc.setVideoSize(encoderHandle, AppContext.getInstance().getVideoWidth(), AppContext.getInstance().getVideoHeight());
        Mp4Enc.insertVideoBuffer(encoderHandle, videoData, size);
        stateLock.unlock();
        return 1;
    }


}
