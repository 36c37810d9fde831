package com.melvovio.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melvovio.tcanalytics.R;

import java.lang.reflect.Method;

/**
 * What the app keeps of its user: the device id, the screen to reopen after a restart, and the
 * e-mail address of the conference bag (prefs "MelvoVio").
 */
public class User {
	private static final String PREFS = "MelvoVio";

	public static String getDeviceId() {
		// The system's ANDROID_ID; it changes on a factory reset.
		return Settings.Secure.getString(App.act.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void saveIntent(Context c, Intent i) {
		// commit writes at once, so the intent survives the process being killed right after.
		c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("intent", i.toUri(0)).commit();
	}

	/**
	 * The saved screen, or null when there is none.
	 */
	public static Intent restoreIntent(Context c) {
		String uri = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("intent", null);
		try {
			// An unreadable saved intent counts as none.
			return uri == null ? null : Intent.parseUri(uri, 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static void clearIntent(Context c) {
		c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("intent").commit();
	}

	/**
	 * Runs the given method of the activity once the user's e-mail is known; the first time it
	 * asks for it (layout confbag_dialog) and refuses an address that is not valid.
	 */
	public static void getUserEmail(final Activity act, final Method m) {
		final SharedPreferences prefs = act.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Once an address is stored, the dialog never shows again.
		if (!prefs.getString("email", "").equals("")) {
			invoke(act, m);
			return;
		}
		View v = act.getLayoutInflater().inflate(R.layout.confbag_dialog, null);
		final EditText email = (EditText) v.findViewById(R.id.EmailText);
		final AlertDialog dialog = new AlertDialog.Builder(act).setTitle(R.string.createconfbag).setView(v)
				.setNegativeButton(R.string.cancel, null).create();
		// A button of the dialog's own layout, not an AlertDialog button, so an invalid address
		// keeps the dialog open.
		v.findViewById(R.id.SubmitBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View b) {
				String mail = email.getText().toString().trim();
				if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
					Toast.makeText(act, R.string.invalidemail, Toast.LENGTH_SHORT).show();
					return;
				}
				// Saved before the call so the method can read it.
				prefs.edit().putString("email", mail).commit();
				dialog.dismiss();
				invoke(act, m);
			}
		});
		dialog.show();
	}

	private static void invoke(Activity act, Method m) {
		try {
			// m may be private and must take no parameters. Exceptions it throws are only printed.
			m.setAccessible(true);
			m.invoke(act);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
