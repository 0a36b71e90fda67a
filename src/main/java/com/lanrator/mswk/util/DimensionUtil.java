/*
 * Converts dp to pixels using the display density.
 */
package com.lanrator.mswk.util;

import android.content.Context;

public class DimensionUtil {

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5,
		// then 5.0, then 5.
		return (int) (dipValue * scale + 0.5f);
	}
}
