/*
 * Receives broadcasts, but onReceive takes no action on the context or the intent it is given.
 */
package com.melvovio.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PassiveLocationReceiver extends BroadcastReceiver {

	public PassiveLocationReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
