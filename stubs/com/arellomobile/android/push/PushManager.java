package com.arellomobile.android.push;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push service's manager: no push server is reached. onStartup broadcasts the
 * registration result at once, as the real manager does once registered.
 */
public class PushManager {

	/**
	 * Arguments are ignored; the library's manager registers with them.
	 */
	public PushManager(Context context, String appId, String senderId) {
	}

	public void onStartup(Context context) {
		context.sendBroadcast(new Intent(context.getPackageName() + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION")
				.putExtra("REGISTER_EVENT", "registered"));
	}
}
