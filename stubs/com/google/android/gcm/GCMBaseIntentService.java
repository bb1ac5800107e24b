// Stand-in for the GCM client library's base service: hands push intents to the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.*;

public abstract class GCMBaseIntentService extends IntentService
{
	protected GCMBaseIntentService(String... senderIds)
	{
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent)
	{
		// Never calls onUnregistered, unlike the GCM library, which calls it when a registration
		// intent carries an unregistered extra.
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction()))
		{
			String error = intent.getStringExtra("error");
			if (error != null)
			{
				onError(this, error);
				return;
			}
			String regId = intent.getStringExtra("registration_id");
			GCMRegistrar.preferences(this).edit().putString("regId", regId).commit();
			onRegistered(this, regId);
		}
		else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
			onMessage(this, intent);
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);
}
