/*
 * Keeps SMS rows in an in-memory SQLite table: a query whose last path segment names a box filters
 * on its type, 1 to 3, and insert returns the row's URI.
 */
package com.brinolix.phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the phone's SMS store (Android's telephony provider, authority "sms"), which
 * Robolectric does not have. It keeps the SMS in an in-memory SQLite table and serves what the app
 * calls: query of content://sms/ (every SMS) and content://sms/inbox, /sent, /draft (types 1, 2,
 * 3) with the asked columns and sort order, and insert at content://sms.
 */
public class SmsStoreProvider extends ContentProvider {
	private static final String[] BOXES = { "inbox", "sent", "draft" };
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
						+ " address TEXT, person INTEGER, date INTEGER, protocol INTEGER, read INTEGER,"
						+ " status INTEGER, type INTEGER, body TEXT, service_center TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		for (int i = 0; i < BOXES.length; i++) {
			if (BOXES[i].equals(uri.getLastPathSegment())) {
				selection = DatabaseUtils.concatenateWhere(selection, "type = ?");
				selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
						new String[] { String.valueOf(i + 1) });
			}
		}
		return helper.getReadableDatabase().query("sms", projection, selection, selectionArgs, null,
				null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert("sms", null, values));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Delete and update throw in this stub, unlike Android's SMS provider, which changes the
	 * matching rows.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
