/*
 * Startup screen that hides the action bar, starts analytics sessions, sets up push notifications
 * and then launches the site fetch. onCreate registers two broadcast receivers before starting the
 * push manager, so both are listening before it begins; onResume and onPause then register and
 * drop them as the screen is shown or hidden. If the device is online, a SiteTask runs after a
 * one-second delay with this activity as its host; otherwise an alert reports that there is no
 * connection. Push-related extras on the activity's intent are cleared after each registration
 * broadcast and on each new intent.
 */
package br.com.weltarix.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import br.com.weltarix.app.R;
import br.com.weltarix.app.task.SiteTask;
import br.com.weltarix.app.util.Util;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

public class SplashActivity extends ActionBarActivity {

	private static final String APP_ID = "YOUR_PUSHWOOSH_APP_ID";
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	// Registration receiver
	BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver() {
		@Override
		protected void onRegisterActionReceive(Context context, Intent intent) {
			// Every registration broadcast clears leftover push extras from this activity's
			// intent.
			checkMessage(intent);
		}
	};

	private BroadcastReceiver mReceiver = new BasePushMessageReceiver() {
		@Override
		protected void onMessageReceive(Intent intent) {
			// "pw_data_json_string" contains JSON payload of push notification.
			showMessage("push message is " + intent.getExtras().getString("pw_data_json_string"));
		}
	};

	// Set while the receivers are registered, so onResume after onCreate does not register them
	// a second time.
	private boolean mReceiversRegistered;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		getSupportActionBar().hide();
		
		// resgistro de stats flurry
		FlurryAgent.onStartSession(getApplicationContext(), getString(R.string.API_KEY));
		
		// register receivers for push notifications
		registerReceivers();

		// Create and start push manager
		PushManager pushManager = new PushManager(this, APP_ID, SENDER_ID);
		// Called after registerReceivers, so the registration receiver is already listening.
		pushManager.onStartup(this);
		
		iniciar();

	}
	
	private void iniciar(){
		if(Util.isConnected(getApplicationContext())){
			executarBusca();
		}else{
			// With no connection the fetch is never scheduled.
			Util.exibirAlerta(this, null, getString(R.string.mSemConexao), R.drawable.ic_launcher);
		}
	}

	private void executarBusca() {
		
		// The Handler is created on the main thread, so the task is started from there 1000 ms
		// later; nothing cancels it if the activity leaves in the meantime.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				new SiteTask(getApplicationContext(), SplashActivity.this).execute();
			}
		}, 1000);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		FlurryAgent.onEndSession(this);
	}

	public void registerReceivers() {
		if (mReceiversRegistered) {
			return;
		}
		mReceiversRegistered = true;
		// Both filters are prefixed with the package name, so only actions scoped to this app
		// match.
		IntentFilter intentFilter = new IntentFilter(getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");

		registerReceiver(mReceiver, intentFilter);

		registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName() + "."
				+ "com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
	}

	public void unregisterReceivers() {
		mReceiversRegistered = false;
		// Unregister receivers on pause
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; each call has its own try so a failure on the first still lets the
			// second run.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}

		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-register receivers on resume
		registerReceivers();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Unregister receivers on pause
		unregisterReceivers();
	}

	private void checkMessage(Intent intent) {
		// A null intent is ignored; any non-null one triggers clearing, whatever it contains.
		if (null != intent) {
			resetIntentValues();
		}
	}

	/**
	 * Will check main Activity intent and if it contains any PushWoosh data,
	 * will clear it
	 */
	private void resetIntentValues() {
		Intent mainAppIntent = getIntent();

		// The else-if chain removes at most one extra per call, the first one found in this order.
		if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
			mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
		} else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_EVENT");
		} else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_EVENT");
		} else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
		} else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
		}

		setIntent(mainAppIntent);
	}

	private void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		checkMessage(intent);

		// After handling, the activity's intent is replaced with an empty one, so later getIntent
		// calls see none of the delivered extras.
		setIntent(new Intent());
		
	}

}
