package com.melvovio.app.utils.images;

import java.util.UUID;

public class Utils {

	/**
	 * A new id for a row this device makes (a conference-bag item ...), unique across devices.
	 */
	public static String generateId() {
		// A random UUID string, 36 characters with dashes, made without asking any server.
		return UUID.randomUUID().toString();
	}
}
