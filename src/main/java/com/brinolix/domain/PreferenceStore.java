/*
 * Reads and writes typed values in one named preferences file, so every instance, whichever screen
 * opens it, sees the same values.
 */
package com.brinolix.domain;

import android.content.Context;
import android.content.SharedPreferences;

/** 用户设置，设置界面、备份服务和短信读取共用一个文件 */
public class PreferenceStore {
	private static final String PREFS_NAME = "sms_backup_settings";
	private SharedPreferences prefs;

	private PreferenceStore(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public static PreferenceStore getInstance(Context context, int mode) {
		return new PreferenceStore(context.getSharedPreferences(PREFS_NAME, mode));
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	/** 立即写入 */
	public void putInt2(String key, int value) {
		// commit writes synchronously, so a read right after this call, even through a new
		// instance, sees the value.
		prefs.edit().putInt(key, value).commit();
	}

	/** 立即写入 */
	public void putString2(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
}
