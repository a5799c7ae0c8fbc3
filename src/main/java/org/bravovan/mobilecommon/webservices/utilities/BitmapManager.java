package org.bravovan.mobilecommon.webservices.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs off the UI thread, scaled to the given size, and keeps them by URL and size.
 * A view shows the image of the URL it was last asked for.
 */
public class BitmapManager {
	private static final HashMap<String, Bitmap> _cache = new HashMap<String, Bitmap>();
	private static final ExecutorService _pool = Executors.newFixedThreadPool(2);
	private final Handler _handler = new Handler(Looper.getMainLooper());

	public void loadBitmap(final String url, final ImageView view, final int width, final int height) {
		view.setTag(url);
		final String key = url + "#" + width + "x" + height;
		synchronized (_cache) {
			if (_cache.containsKey(key)) {
				view.setImageBitmap(_cache.get(key));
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
