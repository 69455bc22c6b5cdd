package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's service (push is not rebuilt here): dispatches what the
 * push service hands it to the app's callbacks.
 */
public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		// Only four callbacks are dispatched; the library also reports deleted messages through
		// onDeletedMessages.
		if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(this, intent);
		} else if (intent.hasExtra(GCMRegistrar.EXTRA_ERROR)) {
			onError(this, intent.getStringExtra(GCMRegistrar.EXTRA_ERROR));
		} else if (intent.hasExtra(GCMRegistrar.EXTRA_UNREGISTERED)) {
			onUnregistered(this, intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED));
		} else if (intent.hasExtra(GCMRegistrar.EXTRA_REGISTRATION_ID)) {
			onRegistered(this, intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
		}
	}
}
