package com.melvovio.app.utils.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.tcanalytics.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images in the background into a file cache and shows them; a relative url is taken from
 * R.string.baseimgurl.
 */
public class FastImageLoader {
	/**
	 * Shared by all loaders: at most two loads at once, and new FastImageLoader() per use costs no
	 * threads.
	 */
	private static final ExecutorService pool = Executors.newFixedThreadPool(2);
	private static final Handler main = new Handler(Looper.getMainLooper());

	public interface LoadBitmapListener {
		void bitmapLoaded(Bitmap b);
	}

	public void DisplayImage(String url, ImageView iv) {
		DisplayImage(url, iv, 0, 0);
	}

	/**
	 * Shows the image in the view, scaled down to the given size (0: no limit), unless the view
	 * was given another url meanwhile.
	 */
	public void DisplayImage(final String url, final ImageView iv, final int maxHeight, final int maxWidth) {
		if (url == null || url.equals(""))
			return;
		// The tag marks the latest url. A late result for an earlier url (a recycled view) is
		// dropped.
		iv.setTag(url);
		load(url, maxHeight, maxWidth, new LoadBitmapListener() {
			public void bitmapLoaded(Bitmap b) {
				if (b != null && url.equals(iv.getTag()))
					iv.setImageBitmap(b);
			}
		});
	}

	/**
	 * Hands the bitmap (null when it can't be had) to the listener on the main thread.
	 */
	public void getBitmap(String url, LoadBitmapListener l) {
		load(url, 0, 0, l);
	}

	private void load(final String url, final int maxHeight, final int maxWidth, final LoadBitmapListener l) {
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap b = decode(url, maxHeight, maxWidth);
				main.post(new Runnable() {
					public void run() {
						// The listener always runs on the main thread.
						l.bitmapLoaded(b);
					}
				});
			}
		});
	}

	private Bitmap decode(String url, int maxHeight, int maxWidth) {
		if (url == null || url.equals("") || !downloadIfNotExists(url))
			return null;
		String path = getPath(url);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// Reads the size only. An undecodable file leaves it at -1, the loop doesn't run, and the
		// decode below returns null.
		BitmapFactory.decodeFile(path, o);
		o.inSampleSize = 1;
		// Halves in powers of two while the halved side still reaches the limit. A height of 2000
		// with a max of 600 gives 2 (2000/4 = 500 < 600), so the bitmap is 1000 high: never below
		// the limit, under twice it.
		while ((maxHeight > 0 && o.outHeight / (o.inSampleSize * 2) >= maxHeight)
				|| (maxWidth > 0 && o.outWidth / (o.inSampleSize * 2) >= maxWidth))
			o.inSampleSize *= 2;
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, o);
	}

	/**
	 * Downloads the image into the cache unless it is there; false when it can't be had.
	 */
	public boolean downloadIfNotExists(String url) {
		if (url == null || url.equals(""))
			return false;
		File f = new File(getPath(url));
		if (f.exists())
			return true;
		try {
			// A relative url is appended to R.string.baseimgurl. The cache key stays the url as
			// given.
			String full = url.startsWith("http") ? url : App.act.getString(R.string.baseimgurl) + url;
			// Writes to ".part" and renames, so a failed download never leaves a file that
			// exists() takes as complete.
			File tmp = new File(f.getPath() + ".part");
			InputStream in = new URL(full).openStream();
			OutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			out.close();
			in.close();
			return tmp.renameTo(f);
		} catch (Exception e) {
			// Any failure, network or file, gives false and leaves nothing in the cache under the
			// final name.
			return false;
		}
	}

	/**
	 * The cache file of the image.
	 */
	public String getPath(String url) {
		// Needs App.act. mkdirs does nothing when the folder exists.
		File dir = new File(App.act.getCacheDir(), "images");
		dir.mkdirs();
		return new File(dir, Converter.md5(url)).getPath();
	}

	/**
	 * The image as a drawable, downloading it first if needed; null when it can't be had.
	 */
	public Drawable getDrawable(String url) {
		Bitmap b = decode(url, 0, 0);
		return b == null ? null : new BitmapDrawable(App.act.getResources(), b);
	}
}
