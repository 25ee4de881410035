// Stand-in for the ad service's banner view, not rebuilt: it shows no ad and reaches no network.
// It keeps its unit id, size and listener, and a click on it reaches the listener's onAdClicked.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	private String adUnitId;
	private AdSize adSize;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
		// Any click counts as an ad click here; the library calls onAdClicked only for a shown ad.
		setOnClickListener(view -> {
			if (adListener != null) adListener.onAdClicked();
		});
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	// No ad is fetched.
	public void loadAd(AdRequest adRequest) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		adListener = null;
	}
}
