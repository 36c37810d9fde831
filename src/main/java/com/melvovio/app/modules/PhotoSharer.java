/*
 * Each cell starts the camera or the picker for a result. onActivityResult reads the chosen
 * picture into picture, and only then calls authorize. Its onAuthorize callback uploads those
 * bytes on a worker thread and reports back on the UI thread. The request code passes through
 * authorize to onAuthorize unchanged.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.melvovio.app.FBActivity;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Photo sharer: takes a picture with the camera or picks one from the gallery and uploads it to
 * the user's Facebook photos, telling when it is done or failed.
 */
public class PhotoSharer extends FBActivity {
	/**
	 * Request codes for the camera and the picker; results with any other code are ignored.
	 */
	private static final int TAKE = 1, PICK = 2;
	/**
	 * Set before authorize and read by the upload thread; each new result replaces it.
	 */
	private byte[] picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.container);
		super.onCreate(savedInstanceState);

		UI.addSep(getString(R.string.share_picture));
		UI.addCell(getString(R.string.takepic), new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE);
			}
		}, R.drawable.icon_camera);
		UI.addCell(getString(R.string.opengallery), new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result uploads nothing.
		if (resultCode != RESULT_OK || data == null || (requestCode != TAKE && requestCode != PICK))
			return;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (requestCode == TAKE) {
				// the camera app hands back a small picture
				((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
			} else {
				// Copies the picked content in 8192-byte chunks until read returns no more bytes.
				InputStream in = getContentResolver().openInputStream(data.getData());
				byte[] b = new byte[8192];
				for (int n; (n = in.read(b)) > 0;)
					out.write(b, 0, n);
				in.close();
			}
			picture = out.toByteArray();
			authorize(requestCode);
		} catch (Exception e) {
			// Any failure while reading, such as a missing extra or stream, shows fberror and
			// skips authorize.
			Toast.makeText(this, R.string.fberror, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onAuthorize(int requestcode) {
		loading.setMessage(getString(R.string.uploading));
		loading.show();
		new Thread(new Runnable() {
			public void run() {
				Bundle params = new Bundle();
				params.putByteArray("picture", picture);
				int text;
				try {
					// Facebook answers an upload with the photo's id
					String answer = facebook.request("me/photos", params, "POST");
					// Success needs an id in the answer; other JSON, or any exception, reports
					// fberror.
					text = new JSONObject(answer).has("id") ? R.string.sharecompleted : R.string.fberror;
				} catch (Exception e) {
					text = R.string.fberror;
				}
				final int told = text;
				// The dialog and the toast are touched only on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						loading.dismiss();
						Toast.makeText(PhotoSharer.this, told, Toast.LENGTH_LONG).show();
					}
				});
			}
		}).start();
	}
}
