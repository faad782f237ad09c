/*
 * Sets up Glide when it starts. applyOptions replaces the disk cache with a 100 MiB cache named
 * "glide" in the app's internal cache directory, and registerComponents adds nothing. The memory
 * cache and bitmap pool sizes that MemorySizeCalculator computes are only logged.
 */
package org.syroto.daily.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;
import timber.log.Timber;

public class DailyGlideModule implements GlideModule {

	@Override
	public void registerComponents(Context context, Glide glide) {
		// Do nothing.
	}

	/**
	 * The third argument of InternalCacheDiskCacheFactory works out to 100 * 1024 * 1024 = 104857600.
	 */
	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		// Apply options to the builder here.
		builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "glide", 100 * 1024 * 1024));
		// The calculator's sizes are only read for the log; setMemoryCache and setBitmapPool are
		// never called, so Glide keeps its own defaults.
		MemorySizeCalculator calculator = new MemorySizeCalculator(context);
		int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
		int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
		Timber.d(
				"glide options applied[defaultMemoryCacheSize=%s,defaultBitmapPoolSize=%s]",
				defaultMemoryCacheSize, defaultBitmapPoolSize);
	}

}
