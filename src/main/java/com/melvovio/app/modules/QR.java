package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Actions;
import com.melvovio.tcanalytics.R;

/**
 * QR scanner: scans a code with zxing's capture screen (the library project built into the app);
 * a web address opens in Webview, any other code is told it can't be used.
 */
public class QR extends TCActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// There is no layout, since the screen only starts the scan and finishes.
		super.onCreate(savedInstanceState);
		Intent i = new Intent("com.google.zxing.client.android.SCAN");
		// Keeps the scan intent inside this app, so only its own capture screen answers.
		i.setPackage(getPackageName());
		i.putExtra("SCAN_MODE", "QR_CODE_MODE");
		startActivityForResult(i, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// a cancelled scan goes back to the launcher
		if (resultCode == RESULT_OK) {
			String text = data.getStringExtra("SCAN_RESULT");
			// Only http and https addresses count; anything else is told it can't be used.
			if (URLUtil.isNetworkUrl(text))
				Actions.openWebview(text);
			else
				Toast.makeText(this, R.string.badqr, Toast.LENGTH_LONG).show();
		}
		// Finishes after every result, opened page or not.
		finish();
	}
}
