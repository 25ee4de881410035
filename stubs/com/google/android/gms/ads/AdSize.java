// Stand-in for the ad service's banner size, not rebuilt: the adaptive size keeps the width it is given.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

	private final int width;

	private AdSize(int width) {
		this.width = width;
	}

	/**
	 * No height is derived here, unlike the library.
	 */
	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
		return new AdSize(width);
	}

	public int getWidth() {
		return width;
	}
}
