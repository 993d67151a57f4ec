/*
 * Tests the settings screen: it shows what is saved, and its save button stores the backup type,
 * the way, the mailbox and the password. It saves only when the mailbox is well formed and the
 * password is not empty. fillAndSave picks inbox and e-mail, types both fields and presses save.
 */
package com.brinolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brinolix.activity.BackupSettingsActivity;
import com.brinolix.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestSupport {

	private BackupSettingsActivity openSettings() {
		click(R.id.setting);
		return Robolectric.buildActivity(BackupSettingsActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
	}

	private void fillAndSave(BackupSettingsActivity settings, String email, String pass) {
		// Inbox is stored as type 2 and e-mail as way 1, as the first test asserts.
		settings.findViewById(R.id.sms_backUp_inbox).performClick();
		settings.findViewById(R.id.backUp_to_email).performClick();
		((EditText) settings.findViewById(R.id.set_bunding_email)).setText(email);
		((EditText) settings.findViewById(R.id.set_bunding_email_pass)).setText(pass);
		settings.findViewById(R.id.testData).performClick();
	}

	@Test
	public void showsWhatIsSavedAndSavesTheChoices() {
		// Type 3 shows as the sent button checked; with no way stored, SD card is checked.
		prefs.putInt2("SMS_BACKUP_TYPE", 3);
		prefs.putString2("BACKUP_EAMIL_ADDRESS", "old@126.com");
		prefs.putString2("BACKUP_EMAIL_PASS", "abc");
		BackupSettingsActivity settings = openSettings();
		assertTrue(((RadioButton) settings.findViewById(R.id.sms_backUp_sent)).isChecked());
		assertTrue(((RadioButton) settings.findViewById(R.id.backUp_to_sdCard)).isChecked());
		assertEquals("old@126.com", ((TextView) settings.findViewById(R.id.display_bunding_email)).getText().toString());
		// The saved password appears only as a mask.
		assertEquals("***", ((TextView) settings.findViewById(R.id.display_bunding_email_pass_point)).getText().toString());

		fillAndSave(settings, "me.backup@163.com", "pw123");
		assertEquals(2, prefs.getInt("SMS_BACKUP_TYPE", -1));
		assertEquals(1, prefs.getInt("BUCKUP_WAY", -1));
		assertEquals("me.backup@163.com", prefs.getString("BACKUP_EAMIL_ADDRESS", null));
		assertEquals("pw123", prefs.getString("BACKUP_EMAIL_PASS", null));
	}

	@Test
	public void refusesAMalformedMailboxOrAnEmptyPassword() {
		BackupSettingsActivity settings = openSettings();
		// Two @ signs fail the check, and the mailbox stays unsaved.
		fillAndSave(settings, "me@@163", "pw123");
		assertTrue(ShadowToast.showedToast("邮箱格式不合法，请重新输入"));
		assertNull(prefs.getString("BACKUP_EAMIL_ADDRESS", null));

		// An empty password blocks the whole save, so even the way keeps its -1 default.
		fillAndSave(settings, "me@163.com", "");
		assertTrue(ShadowToast.showedToast("请输入绑定密码"));
		assertNull(prefs.getString("BACKUP_EMAIL_PASS", null));
		assertEquals(-1, prefs.getInt("BUCKUP_WAY", -1));
	}

	@Test
	public void checksAndSavesAMailboxTypedWhileTheWayIsAlreadyEmail() {
		prefs.putInt2("BUCKUP_WAY", 1);
		prefs.putString2("BACKUP_EAMIL_ADDRESS", "first.box@163.com");
		prefs.putString2("BACKUP_EMAIL_PASS", "pw1");
		BackupSettingsActivity settings = openSettings();
		EditText email = (EditText) settings.findViewById(R.id.set_bunding_email);
		// With e-mail already the saved way, newly typed fields must still be checked and saved.
		email.setText("second.box@163.com");
		((EditText) settings.findViewById(R.id.set_bunding_email_pass)).setText("pw2");
		settings.findViewById(R.id.testData).performClick();
		assertEquals("second.box@163.com", prefs.getString("BACKUP_EAMIL_ADDRESS", null));
		assertEquals("pw2", prefs.getString("BACKUP_EMAIL_PASS", null));

		// A bad address after a good save leaves the good one stored.
		email.setText("bad#box@163");
		settings.findViewById(R.id.testData).performClick();
		assertTrue(ShadowToast.showedToast("邮箱格式不合法，请重新输入"));
		assertEquals("second.box@163.com", prefs.getString("BACKUP_EAMIL_ADDRESS", null));
	}

	@Test
	public void mailboxDomainIsDottedLabels() {
		BackupSettingsActivity settings = openSettings();
		// A domain without a dot is refused; several dotted labels, as in vip.sina.com, are
		// accepted.
		fillAndSave(settings, "me@163com", "pw123");
		assertNull(prefs.getString("BACKUP_EAMIL_ADDRESS", null));
		fillAndSave(settings, "me@vip.sina.com", "pw123");
		assertEquals("me@vip.sina.com", prefs.getString("BACKUP_EAMIL_ADDRESS", null));
	}
}
