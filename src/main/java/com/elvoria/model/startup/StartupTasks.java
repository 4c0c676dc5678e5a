/*
 * Configures and initializes the shared ImageLoader with the application context.
 */
package com.elvoria.model.startup;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.telrivio.ApplicationBase;

/**
 * 应用启动时在后台线程上创建的组件: 图片加载器.
 */
public class StartupTasks {

	public static void runInBackground() {
		// Loader threads run at NORM_PRIORITY - 2 (5 - 2 = 3), and the newest queued request is
		// served first. The memory cache keeps one size per image, and disk files are named by
		// MD5.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ApplicationBase.instance)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}
}
