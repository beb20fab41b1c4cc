package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ads SDK's banner view: a plain grey strip that layouts inflate. loadAd asks no
 * ad server for anything.
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFDDDDDD);
	}

	public void loadAd(AdRequest adRequest) {
	}
}
