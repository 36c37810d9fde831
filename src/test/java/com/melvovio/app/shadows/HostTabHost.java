package com.melvovio.app.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's TabHost: the real one runs, so a tab whose content is an Intent starts its embedded
 * activity (Robolectric's own shadow never builds tab content).
 */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {

	/**
	 * No implementation methods, so the real TabSpec code runs alongside the real TabHost.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class HostTabSpec {
	}
}
