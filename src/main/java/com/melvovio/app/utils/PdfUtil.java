package com.melvovio.app.utils;

import android.app.Activity;

// SKELETON: to be written
public class PdfUtil {
	public interface PdfLoadFinishedListener {
		void onFinished();
	}

	public PdfUtil(Activity act, PdfLoadFinishedListener l) {
	}

	public void showPdf(String url) {
	}
}
