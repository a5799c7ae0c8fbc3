package org.bravovan.mobilecommon.webservices.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs off the UI thread, scaled to the given size, and keeps the most recently
 * used ones by URL and size.
 * A view shows the image of the URL it was last asked for.
 */
public class BitmapManager {
	private static final LruCache<String, Bitmap> _cache = new LruCache<String, Bitmap>(100);
	private static final ExecutorService _pool = Executors.newFixedThreadPool(2);
	private final Handler _handler = new Handler(Looper.getMainLooper());

	public void loadBitmap(final String url, final ImageView view, final int width, final int height) {
		view.setTag(url);
		final String key = url + "#" + width + "x" + height;
		synchronized (_cache) {
			Bitmap cached = _cache.get(key);
			if (cached != null) {
				view.setImageBitmap(cached);
				return;
			}
		}
		_pool.submit(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					Bitmap full = BitmapFactory.decodeStream(in);
					in.close();
					if (full != null)
						bitmap = Bitmap.createScaledBitmap(full, width, height, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap loaded = bitmap;
				synchronized (_cache) {
					if (loaded != null)
						_cache.put(key, loaded);
				}
				_handler.post(new Runnable() {
					public void run() {
						if (url.equals(view.getTag()))
							view.setImageBitmap(loaded);
					}
				});
			}
		});
	}
}
