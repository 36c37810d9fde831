/*
 * Holds one database or JSON record as a map from string keys to string values, with getters that
 * treat empty values as missing. The one-argument get returns HTML-decoded text, and get(key,
 * false) returns the raw stored string. equals and the default-value get both build on the decoded
 * get.
 */
package com.melvovio.app.utils;

import android.text.Html;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class TCObject {
	public HashMap<String, String> vars;
	
	public TCObject() {
		vars = new HashMap<String, String>();
	}
	/**
	 * Each value is stored through toString, so numbers and nested objects become strings, and a
	 * JSON null becomes the text "null". Keys whose read throws are skipped.
	 */
	public TCObject(JSONObject jo) {
		vars = new HashMap<String, String>();
		try {				
			Iterator<String> keys = jo.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				try {
					if (jo.get(key).toString() != null) {
						vars.put(key, jo.get(key).toString());
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * An empty string counts as absent, the same as a missing key or a null value.
	 */
	public boolean has(String key) {		
		if (vars.containsKey(key)) {
			if (vars.get(key) == null) return false;
			else return !vars.get(key).equals("");
		} else
			return false;		
	}
	public String get(String key){
		if (key == null)			
			return null;
		try {
			if (vars.containsKey(key)) {						
					String ret = vars.get(key)
							.replace("\n", "<br/>")
							.replace("\u009d", "");
					if(ret == null) return null;
					if(ret.equalsIgnoreCase("")) return null;
					return Html.fromHtml(ret).toString();
			} else
				return null;		
	
		} catch (Exception e) {		
		}
		return null;
	}
	public String get(String key, boolean html) {
		if (key == null || !vars.containsKey(key)) return null;
		if(html) return get(key);
		// Returns the stored value untouched, which may be the empty string, unlike get(key).
		return vars.get(key);
	}
	public String get(String key, String def) {
		// Returns def both when the key is missing and when its value is empty.
		return get(key) != null ? get(key) : def;
	}
	public boolean equals(String key, String text) {
		String value = get(key);
		// Compares the decoded value, and a missing or empty value never equals anything.
		return value != null && text != null ? value.equals(text) : false;
	}

	@Override
	public String toString() {
		// Prefers name, then label, then title, and falls back to the whole map's text.
		if(vars.containsKey("name")) {
			return vars.get("name");
		} else if(vars.containsKey("label")) {
			return vars.get("label");
		} else if(vars.containsKey("title")) {
			return vars.get("title");
		} else {
			return vars.toString();
		}
	}

}
