package org.syroto.daily.glide;

import android.content.Context;

import com.bumptech.glide.e.a_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.h_2;
import com.bumptech.glide.load.b.b.k;
import com.bumptech.glide.load.b.b.p;

public class DailyGlideModule implements a_2 {

	@Override
	public void a(Context context, g_2 gBuilder) {
		// Do nothing.
	}

	/**
	 * The third argument of k works out to 100 * 1024 * 1024 = 104857600.
	 */
	@Override
	public void a(Context context, h_2 glide) {
		// Apply options to the builder here.
		glide.a(new k(context, "glide", 100 * 1024 * 1024));
		p calculator = new p(context);
		int defaultMemoryCacheSize = calculator.a();
		int defaultBitmapPoolSize = calculator.b();
		// The two sizes are only passed into this message. Nothing here applies them.
		c.a.a_2.a(
				"glide options applied[defaultMemoryCacheSize=%s,defaultBitmapPoolSize=%s]",
				defaultMemoryCacheSize, defaultBitmapPoolSize);
	}

}
