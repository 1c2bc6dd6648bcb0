/*
 * Picks a directory for event snapshots when constructed and publishes it through AppContext.
 * Static methods then save JPEGs there and look up local copies. The constructor must run before
 * saveBitmap or resolvePath, because both read the directory back from AppContext rather than from
 * imageDir.
 */
package com.valbevan.vssmobile.event;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.utils.HandlerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EventImages{
	//图片保存路径
	public static  String imageDir = null;
	public static  String PACKAGE_NAME = null;

	public EventImages(Context context)
	{
		PACKAGE_NAME = context.getPackageName();
		// Falls back to a path under the data directory when external storage is not mounted or
		// getExternalFilesDir returns null.
		if (Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED )
				&&  ( context.getExternalFilesDir( "eventImg" )) != null)
		{
			imageDir = context.getExternalFilesDir( "eventImg" ).getPath();
		}
		else
		{
			String patch = Environment.getDataDirectory().getPath() + "/data/" + PACKAGE_NAME; 			
			imageDir = patch + "/VssPath/eventImg";
		}
		AppContext.getInstance().setEventImageDir(imageDir);
		
		File file = new File(imageDir);
        if ( ! file.exists())
        {
        	file.mkdirs();
        }
	}
	
	//获取存储路径
	private static String getBaseDir() {
		return AppContext.getInstance().getEventImageDir();
	}
	
	//保存图片
	public static void saveBitmap (Bitmap bm, String name)
	{
		String full = getBaseDir();
		File file = new File(full, name); 
		try
		{
			// If the directory is missing, this throws and the error is only logged. The
			// directories are then made below, and FileOutputStream creates the file itself.
			file.createNewFile();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		if ( ! file.getParentFile().exists()) 
			file.getParentFile().mkdirs();
		
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			if (out != null) 
			{
				try
				{
					// JPEG at quality 80. An existing file of the same name is overwritten because
					// FileOutputStream truncates it.
					bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
					out.flush();
				}
				finally
				{
					out.close();
				}
			}
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	//转化路径
	public static String resolvePath(String imageSrc)
	{
		String full = getBaseDir() + "/";
		String result = HandlerUtils.toFileName( imageSrc );
		full += result;

		File file = new File(full);
		if (file.exists())
		{
			return full;
		}
		else
		{
			return imageSrc;
		} 
	}
}
