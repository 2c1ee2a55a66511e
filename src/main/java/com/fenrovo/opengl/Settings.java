package com.fenrovo.opengl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in shared preferences; load reads them into the fields of a subclass.
 */
public abstract class Settings {
	public Context context;
	public SharedPreferences prefs;

	public Settings(Context context, String name) {
		this.context = context;
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public abstract void load();
}
