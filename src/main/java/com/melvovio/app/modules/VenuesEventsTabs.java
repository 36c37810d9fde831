package com.melvovio.app.modules;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melvovio.app.TCMapActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.TCListObject;

import java.util.Comparator;
import java.util.List;

// SKELETON: to be written
public class VenuesEventsTabs extends TCMapActivity {
	public static Comparator<Object> sort;

	public static class VenueAdapter extends ArrayAdapter<TCListObject> {
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public VenueAdapter(List list, ListView lv) {
			super(App.act, 0, list);
		}

		public void setShowDistance(boolean show) {
		}
	}
}
