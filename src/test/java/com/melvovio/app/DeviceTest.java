/*
 * Drives the sample app 105 from its launcher tiles through its device screens, feeding them
 * Robolectric's shadow location manager, sensors, camera, package manager features and activity
 * results, then checking toasts, dialogs, started Intents and view state. Helpers deliver a new
 * location and run the scanner on a generated QR picture so its result returns to the QR screen.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;

import com.google.android.maps.MapView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melvovio.app.modules.Webview;
import com.melvovio.tcanalytics.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Issue 10: the device modules of the sample app "105", each from its launcher tile: QR scanner,
 * find friends, find my tent, flashlight and photo sharer. The devices are Robolectric's.
 */
public class DeviceTest extends AppTest {

	private static LocationManager location() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** A new fix, a while after the last one. */
	private static void fix(double lat, double lon) throws Exception {
		// Moves the main looper's clock ten seconds on, so each new location comes a while after
		// the previous one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		l.setLatitude(lat);
		l.setLongitude(lon);
		shadowOf(location()).simulateLocation(l);
		settle();
	}

	/** The scanner the QR screen started sees the code on the camera; its result goes back. */
	private static void scan(Activity qr, String code) throws Exception {
		Intent i = started();
		// Opens the scanner activity that resolves for the QR screen's last started Intent,
		// copying that Intent so its extras are kept.
		Activity capture = open(new Intent(i).setClassName(qr, qr.getPackageManager().resolveActivity(i, 0).activityInfo.name));
		// Reads the scanner's private camera field by reflection to reach the shadow camera and
		// its preview size.
		Field f = capture.getClass().getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Encodes the code as a QR matrix of exactly the preview's size, so each matrix cell maps
		// to one preview pixel.
		BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.width, size.height);
		// width*height*3/2 matches the 12 bits per pixel of the camera's default NV21 preview
		// format: luminance bytes plus half as many chroma bytes; for example 640x480 gives 460800
		// bytes.
		byte[] picture = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				picture[y * size.width + x] = (byte) (m.get(x, y) ? 0 : 255);
		shadowOf(camera).invokePreviewCallback(picture);
		// A decoded code makes the scanner finish; its result code and Intent are then delivered
		// to the QR screen as if the scanner had returned.
		assertTrue(capture.isFinishing());
		shadowOf(qr).receiveResult(i, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	@Test
	public void qrAnUrlOpensInWebviewAnotherCodeIsBad() throws Exception {
		Activity launcher = startApp("105");
		scan(tile(launcher, "Scan a code"), "http://localhost/pages/welcome.html");
		Intent web = started();
		assertEquals(Webview.class.getName(), web.getComponent().getClassName());
		assertEquals("http://localhost/pages/welcome.html", web.getStringExtra("url"));

		Activity qr = tile(launcher, "Scan a code");
		scan(qr, "TENT 42");
		assertEquals(qr.getString(R.string.badqr), ShadowToast.getTextOfLatestToast());
		assertNull(started());
	}

	@Test
	public void findMyTentStoresTheTentAndShowsTheWayBack() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The compass is the orientation sensor, whose first value is the heading in degrees, so
		// 90 means pointing east.
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sm).addSensor(compass);
		Activity tent = tile(startApp("105"), "Find my tent");
		fix(51.4420, 3.5730);
		tent.findViewById(R.id.set).performClick();
		assertEquals(tent.getString(R.string.locationfound), ShadowToast.getTextOfLatestToast());

		// 111 m south of the tent, the phone pointing east: the arrow (an image pointing right)
		// turns half round, to the phone's left
		fix(51.4410, 3.5730);
		tent.findViewById(R.id.find).performClick();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass)
				.setValues(new float[] { 90, 0, 0 }).build());
		assertTrue(texts(tent).contains("111 m"));
		// The last argument lets the rotation differ from -180 by up to 1 degree.
		assertEquals(-180, tent.findViewById(R.id.compass).getRotation(), 1);

		// a stored tent is only replaced after asking
		tent.findViewById(R.id.set).performClick();
		assertEquals(tent.getString(R.string.overridecurrentloc), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void findMyTentAsksToTurnOnLocation() throws Exception {
		shadowOf(location()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		tile(startApp("105"), "Find my tent");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.enablegps),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void flashLightSwitchesTheTorchOrTellsThereIsNone() throws Exception {
		Activity launcher = startApp("105");
		Activity none = tile(launcher, "Flashlight");
		assertEquals(none.getString(R.string.noflash), ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());

		// Declaring the flash feature on the shadow package manager lets the next Flashlight
		// screen stay open and use the camera.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		View button = tile(launcher, "Flashlight").findViewById(R.id.flashlight);
		button.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open(0).getParameters().getFlashMode());
		button.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, Camera.open(0).getParameters().getFlashMode());
	}

	@Test
	public void photoSharerSharesOrTellsItFailed() throws Exception {
		Activity p = tile(startApp("105"), "Share a picture");
		tap(p, p.getString(R.string.takepic));
		Intent take = started();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));

		// Facebook's sign-in is refused here
		shadowOf(p).receiveResult(take, Activity.RESULT_OK, photo);
		assertEquals(p.getString(R.string.fberror), ShadowToast.getTextOfLatestToast());

		// signed in before: the picture is uploaded
		p.getPreferences(Context.MODE_PRIVATE).edit().putString("access_token", "token").commit();
		shadowOf(p).receiveResult(take, Activity.RESULT_OK, photo);
		// The upload runs off the main thread; a second toast, after the fberror one, marks its
		// end.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(p.getString(R.string.sharecompleted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void findFriendsShowsTheUsersPlaceAndSendsIt() throws Exception {
		Activity f = tile(startApp("105"), "Find friends");
		fix(51.4420, 3.5730);
		MapView map = (MapView) f.findViewById(R.id.mapview);
		// The map centres on the location in microdegrees: 51.4420 times 1E6 is 51442000.
		assertEquals(51442000, map.getMapCenter().getLatitudeE6());
		assertEquals(1, map.getOverlays().size());

		f.findViewById(R.id.maphead).performClick();
		// The started Intent wraps the share Intent in its EXTRA_INTENT extra.
		Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text holds the latitude and longitude joined by a comma, with trailing zeros
		// dropped.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("51.442,3.573"));
	}
}
