package com.melvovio.app.utils.images;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.LruCache;
import android.widget.ImageView;

import com.melvovio.app.utils.App;
import com.melvovio.tcanalytics.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * This class is for loading images using a cache
 * You can pass a file url or file name.
 */
public class TCImageLoader  implements ComponentCallbacks2{
	/**
	 * LruCache for keeping recently used bitmaps in memory
	 */
	private TCLruCache cache;
	
	/**
	 * Directory where images should be stored
	 */
	private File cachedir;

	public TCImageLoader(Context context){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Heap limit in megabytes turned into bytes, e.g. 64 becomes 67108864; an eighth of it is
		// the cache's max size, counted in the bitmaps' bytes (sizeOf).
		int cacheSize = am.getMemoryClass()*1024*1024/8;
		
		cache = new TCLruCache(cacheSize);
		
		// External storage is used only while mounted; otherwise files go to the app's private
		// cache directory.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			cachedir = new File(Environment.getExternalStorageDirectory(), "MelvoVioUI/");
		}else{
			cachedir = context.getCacheDir();
		}
		
		if(!cachedir.exists())
			cachedir.mkdirs();
	}
	
	/**
	 * @param url. Can be file url or file name
	 * @param imageview
	 * Display a bitmap loaded from a url or file name
	 */
	public void display(String url, ImageView imageview){
		display(url,imageview,0);
	}
	
	/**
	 * @param url. Can be file name or file url
	 * @param imageview
	 * @param defaultresource resource that is displayed while loading images
	 */
	public void display(String url, ImageView imageview, int defaultresource){
		// Resource 0 is the default, so the view is cleared before any lookup finishes.
		imageview.setImageResource(defaultresource);
		// The url the view shows now; a download for an earlier url leaves the view alone.
		imageview.setTag(url);
		// Memory cache, disk file and network are tried in that order, all keyed by the hash of
		// the string exactly as passed in.
		Bitmap image = cache.get(url.hashCode());
		if(image!=null){
			imageview.setImageBitmap(image);
		}else{
			image = getBitmapFromFile(url);
			if(image!=null){
				imageview.setImageBitmap(image);
			}else{
				new SetImageTask(imageview).execute(url);
			}
		}
	}
	
	/**
	 * @param url
	 * @return a Bitmap loaded from a filename
	 * Convert bitmap file back a Bitmap
	 */
	private Bitmap getBitmapFromFile(String url){
		Bitmap bmp = null;
		try{
			// The file name is the decimal hash, which may be negative, e.g. "-1234567"; two
			// strings with the same hash share one file.
			int key = url.hashCode();
			File f = new File(cachedir, String.valueOf(key));
			
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			
			FileInputStream in = new FileInputStream(f);
			bmp = BitmapFactory.decodeStream(in, null, options);
			in.close();
			
			// A missing file throws before this put, so the memory cache only receives bitmaps
			// read from disk.
			cache.put(key, bmp);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return bmp;
	}
	
	/**
	 * Task for loading remote images.
	 * If the file is not in cache it will be saved to file
	 * @param imageview
	 */
	private class SetImageTask extends AsyncTask<String, Void, Integer>{
		private ImageView imageview;
		private Bitmap bmp;
		private Object tag;
		
		public SetImageTask(ImageView imageview){
			this.imageview = imageview;
			tag = imageview.getTag();
		}

		@Override
		protected Integer doInBackground(String... params) {
			String url = params[0];
			
			try{
				if(!url.contains("http")){
					// Anything without "http" is treated as a name relative to the base image URL.
					url = App.act.getString(R.string.baseimgurl) + url;
				}
				
				bmp = loadBitmap(url);
				
				if(bmp==null){
					return 0;
				}else{
					// store under the key display() looks up
					int key = params[0].hashCode();
					cache.put(key, bmp);
					saveImage(String.valueOf(key), bmp);
				}
			}catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Not set when the view has since been given another url.
			if(result==1 && tag.equals(imageview.getTag())){
				imageview.setImageBitmap(bmp);
			}
			super.onPostExecute(result);
		}
		
		/**
		 * @param imageurl
		 * @return
		 * Create a bitmap from the url
		 */
		private Bitmap loadBitmap(String imageurl){
			Bitmap bmp = null;
			try {
				URL url = new URL(imageurl);
				InputStream is = url.openStream();
				bmp = BitmapFactory.decodeStream(is, null, new BitmapFactory.Options());
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bmp;
		}
		
		/**
		 * @param name
		 * @param bitmap
		 * Save the bitmap to file so it can be loaded from cache easily
		 */
		private void saveImage(String name, Bitmap bitmap) {
			try {
				File file = new File(cachedir, name);
				// An existing file is never overwritten.
				if (!file.exists()) {
					if(file.createNewFile()){
						FileOutputStream fos = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
						fos.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class TCLruCache extends LruCache<Integer, Bitmap>{

		public TCLruCache(int maxSize) {
			super(maxSize);
		}

		@Override
		protected int sizeOf(Integer key, Bitmap value) {
			return value.getByteCount();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onLowMemory() {
		
	}

	@Override
	public void onTrimMemory(int level) {
		// At moderate or higher trim levels everything goes; between background and moderate half
		// the current size is kept.
		if (level >= TRIM_MEMORY_MODERATE) { // 60
            cache.evictAll();
        } else if (level >= TRIM_MEMORY_BACKGROUND) { // 40
            cache.trimToSize(cache.size() / 2);
        }
	}
}
