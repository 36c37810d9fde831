/*
 * Fragment that builds its rows once, in onActivityCreated, from the launchers table filtered by
 * the type and id that newInstance stores as arguments. A tapped row is mapped back to the same
 * LauncherUtil intent. The fragment has to be created through newInstance, because
 * onActivityCreated reads those arguments without checks.
 */
package com.melvovio.app;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of TCLauncherList as a fragment (VenueAppTabs, app setting launcherview "list"): one row
 * per launcher of the venue, event or app that the type and its id name; a row opens its screen.
 */
public class TCLauncherListFragment extends ListFragment {
	String type, typeid;
	FastImageLoader fil = new FastImageLoader();

	/**
	 * The values travel in the arguments Bundle, so they are still there if the system recreates
	 * the fragment.
	 */
	public static TCLauncherListFragment newInstance(String type, String typeid) {
		TCLauncherListFragment f = new TCLauncherListFragment();
		Bundle b = new Bundle();
		b.putString("type", type);
		b.putString("typeid", typeid);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		type = getArguments().getString("type");
		typeid = getArguments().getString("typeid");

		// As in TCLauncherList, launchers that LauncherUtil builds no intent for get no row.
		List<TCObject> list = new ArrayList<TCObject>();
		// Adding 0 makes SQLite sort order_value as a number, so 10 comes after 9 rather than
		// after 1.
		for (TCObject item : DB.getListFromDb("launchers", type, typeid, "order_value +0 ASC")) {
			if (LauncherUtil.getIntent(item, type, typeid) != null)
				list.add(item);
		}
		// Resource id 0 is never inflated, because getView is overridden and inflates
		// cell_tcobject itself.
		setListAdapter(new ArrayAdapter<TCObject>(getActivity(), 0, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View cell = convertView;
				// Recycled cells are reused as they are; every field below is rewritten, so
				// nothing from an earlier row remains.
				if (cell == null)
					cell = LayoutInflater.from(getActivity()).inflate(R.layout.cell_tcobject, null);
				TCObject current = getItem(position);
				cell.findViewById(R.id.sub1).setVisibility(View.GONE);
				cell.findViewById(R.id.sub2).setVisibility(View.GONE);
				fil.DisplayImage(current.get("icon"), (ImageView) cell.findViewById(R.id.icon));
				TextView text = (TextView) cell.findViewById(R.id.text);
				text.setText(current.get("title"));
				text.setTextColor(LO.navigationColor);
				return cell;
			}
		});
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		TCObject clicked = (TCObject) l.getAdapter().getItem(position);
		// The intent is built again for the tapped row; the filter above kept only rows for which
		// it is not null.
		startActivity(LauncherUtil.getIntent(clicked, type, typeid));
	}
}
