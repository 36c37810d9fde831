package com.melvovio.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The app's Application: applies the language that Settings stored.
 */
public class TCApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// This runs at process start, before any activity, so the first screen already uses the
		// stored language.
		updatelanguage(this);
	}

	/**
	 * Settings stores the language as its display text (prefs "MelvoVio", key "language"): the
	 * locale whose language has that name, in itself or in English, becomes the app's locale.
	 */
	@SuppressWarnings("deprecation")
	public static void updatelanguage(Context c) {
		String language = c.getSharedPreferences("MelvoVio", MODE_PRIVATE).getString("language", null);
		if (language == null)
			return;
		for (Locale l : Locale.getAvailableLocales()) {
			if (l.getDisplayLanguage(l).equalsIgnoreCase(language)
					|| l.getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase(language)) {
				// Only the language is kept. For example, "Deutsch" matching de_DE gives
				// Locale("de"), dropping the country.
				Locale locale = new Locale(l.getLanguage());
				Locale.setDefault(locale);
				// Both contexts are updated, since the given context's resources and the
				// application's are separate objects.
				for (Context ctx : new Context[] { c, c.getApplicationContext() }) {
					Configuration config = new Configuration(ctx.getResources().getConfiguration());
					config.setLocale(locale);
					ctx.getResources().updateConfiguration(config, ctx.getResources().getDisplayMetrics());
				}
				// The first matching locale wins.
				return;
			}
		}
	}
}
