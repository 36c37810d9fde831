// Stand-in for Google Maps v1's MapActivity (com.google.android.maps), which is not served: a
// FragmentActivity, as in the support library the app was built on, so map screens can hold
// fragments; MapView does not need it and works in any Activity.
package com.google.android.maps;

import android.support.v4.app.FragmentActivity;

/**
 * Maps v1's MapActivity extends plain Activity.
 */
public abstract class MapActivity extends FragmentActivity {
	protected abstract boolean isRouteDisplayed();
}
