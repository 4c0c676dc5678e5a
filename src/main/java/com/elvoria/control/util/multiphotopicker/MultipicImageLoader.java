/*
 * Loads local image thumbnails into ImageViews through one shared instance. loadImage answers from
 * an LRU memory cache when it can. Otherwise it queues a decode on a single worker thread, caches
 * the result and posts it back to the main thread. Each view is tagged with its requested path,
 * and a result is applied only if the tag still matches, so a reused view never shows the bitmap
 * of an older request.
 */
package com.elvoria.control.util.multiphotopicker;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.elvoria.control.util.BitmapUtil;
import com.elvoria.control.util.ImageSize2;

/**
 * 本地图片缩略图加载: 后台线程解码, 内存缓存, 按 FIFO 或 LIFO 顺序处理请求.
 */
public class MultipicImageLoader {

	public enum Type {
		FIFO, LIFO
	}

	private static MultipicImageLoader instance;

	private final Type type;
	private final LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
		@Override
		public boolean offer(Runnable r) {
			// ThreadPoolExecutor enqueues through offer, so in LIFO mode new work goes to the head
			// and the most recently requested images decode first.
			return MultipicImageLoader.this.type == Type.LIFO ? offerFirst(r) : offerLast(r);
		}
	};
	/**
	 * There is one worker thread, so queue order is also decode order.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, queue);
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The budget is one eighth of the maximum heap, counted in bytes through sizeOf.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	private MultipicImageLoader(Type type) {
		this.type = type;
	}

	/**
	 * The type argument matters only on the first call; later calls get the existing loader
	 * whatever type they pass.
	 */
	public static synchronized MultipicImageLoader getInstance(Type type) {
		if (instance == null) {
			instance = new MultipicImageLoader(type);
		}
		return instance;
	}

	public void loadImage(final String path, final ImageView imageView) {
		imageView.setTag(path);
		Bitmap cached = cache.get(path);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Clearing the image keeps a reused view from showing its previous picture while the new
		// one decodes.
		imageView.setImageBitmap(null);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = BitmapUtil.decodeBitmap(new ImageSize2(200, 200), path);
				// A failed decode leaves the view blank and caches nothing, so the next request
				// for that path decodes again.
				if (bitmap == null) {
					return;
				}
				cache.put(path, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
