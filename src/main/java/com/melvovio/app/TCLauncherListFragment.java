package com.melvovio.app;

import android.support.v4.app.Fragment;

// SKELETON: to be written
public class TCLauncherListFragment extends Fragment {
	public static TCLauncherListFragment newInstance(String type, String typeid) {
		return new TCLauncherListFragment();
	}
}
