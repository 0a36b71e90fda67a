/*
 * Holds the two settings that ImageLoader.displayImage reads; the fields are package-private, so
 * only code in this package reads them directly.
 */
package com.lanrator.mswk.imageloader;

import android.content.Context;

/**
 * How a picture is shown: the drawable shown while it loads (-1 for none) and the sample size
 * it is decoded with (1 for full size).
 */
public class ImageConfig {

	int defaultImage;
	int sampleSize;

	public ImageConfig(Context context, int defaultImage, int sampleSize) {
		this.defaultImage = defaultImage;
		this.sampleSize = sampleSize;
	}
}
