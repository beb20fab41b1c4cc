package com.arellomobile.android.push.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push service's registration receiver: hands each broadcast to
 * onRegisterActionReceive.
 */
public abstract class RegisterBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		onRegisterActionReceive(context, intent);
	}

	protected abstract void onRegisterActionReceive(Context context, Intent intent);
}
