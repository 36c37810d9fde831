package com.melvovio.app.modules;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.melvovio.app.TCActivity;
import com.melvovio.tcanalytics.R;

/**
 * Flashlight: switches the camera's torch on and off; a device without a flash is told so.
 */
public class FlashLight extends TCActivity {
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.flashlight);
		super.onCreate(savedInstanceState);

		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			Toast.makeText(this, R.string.noflash, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	public void flashlight(View v) {
		if (camera == null) {
			// The camera opens on the first tap and is held until off() runs.
			camera = Camera.open();
			Camera.Parameters p = camera.getParameters();
			// Torch mode is set before the preview starts.
			p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(p);
			camera.startPreview();
		} else
			off();
	}

	/** The torch goes off and the camera is free for other apps. */
	private void off() {
		if (camera != null) {
			Camera.Parameters p = camera.getParameters();
			p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(p);
			camera.stopPreview();
			// Releasing the camera frees it for other apps. Setting it to null makes the next tap
			// open it again.
			camera.release();
			camera = null;
		}
		((ToggleButton) findViewById(R.id.flashlight)).setChecked(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen turns the torch off and resets the toggle to match.
		off();
	}
}
