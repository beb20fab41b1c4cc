package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's request: AdView.loadAd takes it and sends nothing.
 */
public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
