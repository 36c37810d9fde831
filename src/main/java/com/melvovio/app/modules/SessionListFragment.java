package com.melvovio.app.modules;

import android.support.v4.app.Fragment;

// SKELETON: to be written
public class SessionListFragment extends Fragment {
	public enum ViewType { Type, Location, DateTime, Alpha }
	public String title;

	public static SessionListFragment newInstance(ViewType type, String value) {
		return new SessionListFragment();
	}
}
