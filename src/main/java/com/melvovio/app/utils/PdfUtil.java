/*
 * Downloads a PDF from its url on a background thread into a cache file, then, back on the UI
 * thread, dismisses the progress dialog and opens the file in a viewer activity. When the download
 * or the viewer fails, a toast is shown instead, and the listener is called in every case.
 */
package com.melvovio.app.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.melvovio.tcanalytics.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Shows a PDF (a session's attachment): downloads it with a progress dialog, opens it in the
 * device's PDF viewer, then tells its listener (which may be null).
 */
public class PdfUtil {
	public interface PdfLoadFinishedListener {
		void onFinished();
	}

	private Activity act;
	private PdfLoadFinishedListener listener;

	public PdfUtil(Activity act, PdfLoadFinishedListener l) {
		this.act = act;
		this.listener = l;
	}

	public void showPdf(final String url) {
		final ProgressDialog dialog = ProgressDialog.show(act, "", act.getString(R.string.loading), true);
		new Thread(new Runnable() {
			public void run() {
				// The file name is the url's md5, so the same url always lands in the same file
				// and a second view overwrites the earlier copy; the external cache is used when
				// there is one, else the internal one.
				File file = new File(act.getExternalCacheDir() != null ? act.getExternalCacheDir() : act.getCacheDir(),
						Converter.md5(url) + ".pdf");
				try {
					InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
					out.close();
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
					// A null file tells the UI step that the download failed, which then shows the
					// nointernet toast.
					file = null;
				}
				final File pdf = file;
				act.runOnUiThread(new Runnable() {
					public void run() {
						dialog.dismiss();
						if (pdf != null) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setDataAndType(Uri.fromFile(pdf), "application/pdf");
							// NO_HISTORY keeps the viewer out of the back stack once the user
							// leaves it.
							i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							try {
								act.startActivity(i);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(act, R.string.no_support, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(act, R.string.nointernet, Toast.LENGTH_SHORT).show();
						}
						// Runs after the dialog is dismissed, on success and on failure alike.
						if (listener != null)
							listener.onFinished();
					}
				});
			}
		}).start();
	}
}
