/*
 * Tests the main screen as PhoneStart leaves it: its service binding and buttons, the settings,
 * about and exit actions, the guard when no service is set, and the progress dialog after the
 * activity is recreated.
 */
package com.brinolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.brinolix.activity.AboutActivity;
import com.brinolix.activity.BackupSettingsActivity;
import com.brinolix.activity.R;
import com.brinolix.activity.SmsBackupActivity;
import com.brinolix.phone.PhoneStart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

public class MainScreenTest extends AppTestSupport {

	@Test
	public void startsBoundWithFiveButtonsAndOpensSettings() {
		// PhoneStart registered the service's binder, so the bind made at startup shows as exactly
		// one connection.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		for (int id : new int[] { R.id.readSms, R.id.restorSms, R.id.setting, R.id.about, R.id.exit }) {
			View button = main.get().findViewById(id);
			assertTrue(button instanceof ImageView);
			assertTrue(button.isShown());
		}
		click(R.id.setting);
		assertEquals(BackupSettingsActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheDescription() {
		click(R.id.about);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		// describe flattens every text on the screen, so the checks pass wherever the layout puts
		// the strings.
		String shown = PhoneStart.describe(about.getWindow().getDecorView(), "");
		assertTrue(shown.contains(app.getString(R.string.y_description_info)));
		assertTrue(shown.contains(app.getString(R.string.y_run_soft_version_num)));
	}

	@Test
	public void exitEndsTheProcess() {
		click(R.id.exit);
		// Robolectric records the kill instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void backupAndRestoreBeforeTheServiceIsBoundDoNothing() {
		// As before onServiceConnected has run.
		ReflectionHelpers.setStaticField(SmsBackupActivity.class, "smsService", null);
		click(R.id.readSms);
		click(R.id.restorSms);
		// No dialog at all shows that neither click started a backup or a restore.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void progressDialogBelongsToTheRecreatedScreen() {
		SmsBackupActivity.backupHandler.sendEmptyMessage(16);
		shadowOf(Looper.getMainLooper()).idle();
		// The same message is sent on either side of recreate; the dialog shown after it must
		// belong to the new activity, not the destroyed one.
		main.recreate();
		SmsBackupActivity.backupHandler.sendEmptyMessage(16);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// An AlertDialog's context wraps the activity in a theme wrapper, so its base context is
		// compared.
		assertSame(main.get(), ((ContextWrapper) dialog.getContext()).getBaseContext());
		assertTrue(dialog.isShowing());
	}
}
