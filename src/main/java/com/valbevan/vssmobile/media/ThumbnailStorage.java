/*
 * Picks the thumbnail directory, publishes it to AppContext and creates it, then writes and
 * locates JPEG thumbnails there. The constructor must run first, because every static method reads
 * the directory back through AppContext.
 */
package com.valbevan.vssmobile.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.valbevan.vssmobile.common.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThumbnailStorage {

    public static String PACKAGE_NAME = null;
    public static String thumbnailDir = null;

    private static String getThumbnailDir() {
        return AppContext.getInstance().getThumbnailDir();
    }

    /**
     * The app's external "thumbnails" directory is used when storage is mounted and the lookup is
     * non-null; otherwise the app data path plus "/VssPath/thumbnails" is used.
     */
    public ThumbnailStorage (Context context) {
        String path;
        PACKAGE_NAME = context.getPackageName();

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && context.getExternalFilesDir("thumbnails") != null) {
            path = Environment.getExternalStorageDirectory().toString();
            thumbnailDir = context.getExternalFilesDir("thumbnails").getPath();
        } else {
            path = Environment.getDataDirectory().getPath() + "/data/" + PACKAGE_NAME; //判断有无内部存储
            thumbnailDir = path + "/VssPath/thumbnails";
        }

        AppContext.getInstance().setThumbnailPath(thumbnailDir);

        File file = new File(thumbnailDir);
        if (!file.exists())
            file.mkdirs();
    }


    /**
     * The file is named "<macAddress>_<subStream>.jpeg" at JPEG quality 80. Saving again for the
     * same pair replaces the earlier image. The parent is created after a failed createNewFile,
     * and the stream then creates the file.
     */
    public static void saveThumbnail(Bitmap bitmap, String macAddress, int subStream)
    {
        String thumbnailPath = getThumbnailDir();
        String fileName = macAddress + "_" + subStream;
        File file = new File(thumbnailPath, fileName + ".jpeg");
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        File parentDir = file.getParentFile();
        if (parentDir != null && !parentDir.exists())
            parentDir.mkdirs();
        try {
            FileOutputStream output = new FileOutputStream(file);
            if (null != output) {
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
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
     * For example, width 640 and height 360 give "<thumbnailDir>/640_360.jpeg"; the path is only
     * built, not checked.
     */
    public static String buildSizedThumbnailPath(int width, int height) {
        return getThumbnailDir() + "/" + String.format("%d_%d", width, height) + ".jpeg";
    }

    /**
     * Produces the same path that saveThumbnail writes for the same MAC address and substream.
     */
    public static String buildNamedThumbnailPath(String macAddress, int subStream) {
        String thumbnailPath = getThumbnailDir();
        String fileName = macAddress + "_" + subStream;
        return thumbnailPath + "/" + fileName + ".jpeg";
    }
}
