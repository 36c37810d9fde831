/*
 * Starts the other screens and system apps that a detail cell can open, each through App.act, so
 * that field must hold a live activity before any call. Web pages and forms open the app's own
 * Webview and Form screens with the url as an extra, while calls, mails, directions and contacts
 * go out as implicit intents to whatever app handles them.
 */
package com.melvovio.app.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.melvovio.app.modules.Form;
import com.melvovio.app.modules.Webview;

/**
 * The actions of the detail screens' cells: web pages, forms, calls, mails, directions and
 * contacts, each started from App.act.
 */
public class Actions {

	public static void openWebview(String url) {
		// A null title adds no "title" extra, so Webview gets only the url.
		openWebview(url, null);
	}

	public static void openWebview(String url, String title) {
		Intent i = new Intent(App.act, Webview.class);
		i.putExtra("url", url);
		if (title != null)
			i.putExtra("title", title);
		App.act.startActivity(i);
	}

	public static void openForm(String url) {
		Intent i = new Intent(App.act, Form.class);
		i.putExtra("url", url);
		App.act.startActivity(i);
	}

	public static void doCall(String number) {
		// ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
		App.act.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim())));
	}

	public static void doMail(String address) {
		doMail(address, null);
	}

	public static void doMail(String address, String body) {
		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address.trim()));
		if (body != null)
			i.putExtra(Intent.EXTRA_TEXT, body);
		App.act.startActivity(i);
	}

	public static void doNavigate(String address) {
		// Uri.encode keeps spaces and commas of the address inside the q parameter, and the 0,0
		// position leaves the map app to search for it.
		App.act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
	}

	public static void addToContacts(String name, String tel, String mail, String address) {
		// ACTION_INSERT opens the contacts editor prefilled with the four values for the user to
		// confirm.
		Intent i = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		i.putExtra(ContactsContract.Intents.Insert.NAME, name);
		i.putExtra(ContactsContract.Intents.Insert.PHONE, tel);
		i.putExtra(ContactsContract.Intents.Insert.EMAIL, mail);
		i.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
		App.act.startActivity(i);
	}
}
