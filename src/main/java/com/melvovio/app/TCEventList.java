package com.melvovio.app;

import com.melvovio.app.modules.EventList;

/**
 * Root screen of an app with several events (LauncherUtil.getLauncher, type 3): the app's event
 * list, which modules.EventList already is; choosing an event fetches it and opens its launcher.
 */
public class TCEventList extends EventList {
}
