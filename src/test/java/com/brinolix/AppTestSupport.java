/*
 * Base for the app tests: each test starts the app through PhoneStart and ends by destroying the
 * main screen and the service. Subclasses put SMS into the provider and click main-screen buttons
 * by id. They then use waitFor to wait for the dialog message or notification ticker that the
 * app's worker thread leads to, and read backup files back through readTag.
 */
package com.brinolix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.brinolix.activity.SmsBackupActivity;
import com.brinolix.domain.BackupConstants;
import com.brinolix.domain.PreferenceStore;
import com.brinolix.domain.SmsBodyFormatter;
import com.brinolix.phone.PhoneStart;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app through PhoneStart before each test and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	protected Application app;
	protected ActivityController<SmsBackupActivity> main;
	protected PreferenceStore prefs;

	@Before
	public void startApp() {
		app = RuntimeEnvironment.getApplication();
		main = PhoneStart.start();
		// This is the same file name the app reads, so values put here before a click are what the
		// app sees.
		prefs = PreferenceStore.getInstance(app, Context.MODE_PRIVATE);
	}

	@After
	public void stopApp() {
		main.destroy();
		PhoneStart.service.destroy();
	}

	protected void click(int id) {
		main.get().findViewById(id).performClick();
	}

	/**
	 * Goes through the resolver, so the row lands in whichever provider is registered for sms at
	 * that moment.
	 */
	protected void insertSms(String address, String body, int type, long date) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("type", type);
		values.put("date", date);
		app.getContentResolver().insert(Uri.parse("content://sms"), values);
	}

	/** Runs the main looper until the condition holds, while the app's threads work. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// After 15 seconds the assertion fails the test instead of looping on.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs queued main-thread messages first, so results posted from worker threads show
			// before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	protected String lastTicker() {
		NotificationManager manager = (NotificationManager) main.get()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(manager).getAllNotifications();
		// The ticker of the latest notification, or null when none was posted.
		return all.isEmpty() ? null : String.valueOf(all.get(all.size() - 1).tickerText);
	}

	protected static File backupFile(String name) {
		return new File(Environment.getExternalStorageDirectory(), "yxwbackupdata/" + name);
	}

	protected static String fileText(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** The values of one tag in a backup file, bodies decrypted. */
	protected static List<String> readTag(File file, String tag) throws Exception {
		SmsBodyFormatter.setKey(BackupConstants.HASH_KEY);
		SmsBodyFormatter formatter = new SmsBodyFormatter();
		// The reluctant .*? stops at the first closing tag, so each element matches on its own; a
		// value with a line break is skipped, since . excludes newlines.
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">").matcher(fileText(file));
		List<String> values = new ArrayList<String>();
		while (m.find()) {
			// Only bodies are decrypted; decrypt returns plain text unchanged, so files written
			// without encryption read the same.
			values.add("body".equals(tag) ? formatter.decrypt(m.group(1)) : m.group(1));
		}
		return values;
	}
}
