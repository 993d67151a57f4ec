/*
 * Starts the app under Robolectric, registering the service's binder before the main activity is
 * built so that the activity's bind is answered by that service. The looper is idled so the
 * connection reaches the activity before start returns. describe lists texts and descriptions
 * depth first, indenting two spaces per level.
 */
package com.brinolix.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinolix.activity.SmsBackupActivity;
import com.brinolix.activity.SmsBackupService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start, on Robolectric as the phone: it does the phone's part and no more. It registers the
 * SMS store stand-in, mounts the SD card, creates SmsBackupService and hands its binder to
 * bindService, then starts the launcher SmsBackupActivity. Run it with
 * {@code mvn -q test-compile exec:java}; tests start the app through {@link #start()}.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStart {
	public static ServiceController<SmsBackupService> service;

	/** Starts the app as a fresh process on the phone; returns the main screen. */
	public static ActivityController<SmsBackupActivity> start() {
		Application app = RuntimeEnvironment.getApplication();
		// A new process starts with these statics unset; Robolectric keeps them between runs.
		for (String field : new String[] { "smsService", "backupDialog", "restoreDialog" }) {
			ReflectionHelpers.setStaticField(SmsBackupActivity.class, field, null);
		}
		Robolectric.setupContentProvider(SmsStoreProvider.class, "sms");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent bindIntent = new Intent(app, SmsBackupService.class);
		service = Robolectric.buildService(SmsBackupService.class, bindIntent).create();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, SmsBackupService.class), service.get().onBind(bindIntent));
		ActivityController<SmsBackupActivity> main = Robolectric.buildActivity(SmsBackupActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void run() {
		System.out.print(describe(start().get().getWindow().getDecorView(), ""));
	}

	/** What a screen shows: each text, and each image by its description. */
	public static String describe(View view, String indent) {
		StringBuilder out = new StringBuilder();
		String name = view.getClass().getSimpleName();
		if (view instanceof TextView) {
			out.append(indent).append(name).append(": ").append(((TextView) view).getText()).append('\n');
		} else if (view.getContentDescription() != null) {
			out.append(indent).append(name).append(" [").append(view.getContentDescription()).append("]\n");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(describe(((ViewGroup) view).getChildAt(i), indent + "  "));
			}
		}
		return out.toString();
	}

	public static void main(String[] args) {
		// Runs the start and ends with System.exit: Robolectric's main thread never ends.
		JUnitCore.main(PhoneStart.class.getName());
	}
}
