package com.valbevan.vssmobile.media.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads picture files into ImageViews on a pool of worker threads, scaled down to the size the view
 * asks for, and keeps the bitmaps in a memory cache. Waiting requests are taken first in, first out.
 * A view gets the bitmap only while its tag still holds the path it asked for, so a recycled view
 * never shows another cell's picture.
 */
public class ImageLoader {

	public enum ImageLoaderQueueType {
		FIFO
	}

	private static ImageLoader instance;

	private final ExecutorService pool;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/** The first call fixes the thread count for the whole app. */
	public static synchronized ImageLoader getInstance(int threadCount, ImageLoaderQueueType type) {
		if (instance == null) {
			instance = new ImageLoader(threadCount);
		}
		return instance;
	}

	private ImageLoader(int threadCount) {
		pool = Executors.newFixedThreadPool(threadCount);
	}

	public void loadImage(final String path, final ImageView view) {
		Bitmap cached = cache.get(path);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		final int width = view.getLayoutParams() != null ? view.getLayoutParams().width : 0;
		final int height = view.getLayoutParams() != null ? view.getLayoutParams().height : 0;
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = decode(path, width, height);
				if (bitmap == null) {
					return;
				}
				cache.put(path, bitmap);
				uiHandler.post(new Runnable() {
					public void run() {
						if (path.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** Decodes the file with the largest power-of-two step that keeps it at least width by height. */
	private static Bitmap decode(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
