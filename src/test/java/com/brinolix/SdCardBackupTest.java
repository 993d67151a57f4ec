/*
 * Tests backup to the SD card and restore from it, the way used while BUCKUP_WAY is unset. The
 * three SMS are a received, a sent and a draft message, and their bodies hold XML-special
 * characters and non-ASCII text. Each test clicks a main-screen button, waits for the ticker or
 * dialog, then reads the yxw file or the SMS store.
 */
package com.brinolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.brinolix.activity.R;
import com.brinolix.phone.SmsStoreProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SdCardBackupTest extends AppTestSupport {

	private void insertThree() {
		insertSms("10086", "您好，话费余额为 12.5 元", 1, 1300000000001L);
		// With encryption off this body must be escaped in the file; encrypted, it is Base64 and
		// needs no escaping.
		insertSms("13800000000", "<明天> 见 & bye", 2, 1300000000002L);
		insertSms("13900000000", "草稿：未发送", 3, 1300000000003L);
	}

	@Test
	public void backsUpEverySmsEncrypted() throws Exception {
		insertThree();
		click(R.id.readSms);
		waitFor(() -> "短信备份成功".equals(lastTicker()));
		assertEquals("<短信备份成功...>", dialogMessage());
		File file = backupFile("sms_file_all.yxw");
		// The draft's plain text is missing from the raw file, which shows that bodies are
		// encrypted by default.
		assertFalse(fileText(file).contains("草稿"));
		// Compared as sets, so the order of entries in the file does not matter.
		assertEquals(new HashSet<>(Arrays.asList("您好，话费余额为 12.5 元", "<明天> 见 & bye", "草稿：未发送")),
				new HashSet<>(readTag(file, "body")));
	}

	@Test
	public void withEncryptionOffKeepsPlainBodies() throws Exception {
		insertThree();
		prefs.putInt2("SMS_BODY_IS_SECRET", 0);
		click(R.id.readSms);
		waitFor(() -> "短信备份成功".equals(lastTicker()));
		assertTrue(fileText(backupFile("sms_file_all.yxw")).contains("<body>草稿：未发送</body>"));
		// A plain body reads back as it is.
		assertTrue(readTag(backupFile("sms_file_all.yxw"), "body").contains("草稿：未发送"));
	}

	@Test
	public void backsUpADraftThatHasNoAddress() throws Exception {
		insertSms(null, "草稿：未填号码", 3, 1300000000004L);
		prefs.putInt2("SMS_BACKUP_TYPE", 4);
		click(R.id.readSms);
		// Waits for any ticker before checking its text, so a failed backup shows as a wrong
		// message rather than a timeout.
		waitFor(() -> lastTicker() != null);
		assertEquals("短信备份成功", lastTicker());
		assertEquals(Arrays.asList("草稿：未填号码"), readTag(backupFile("sms_file_draft.yxw"), "body"));
	}

	@Test
	public void backsUpTheInboxAlone() throws Exception {
		insertThree();
		prefs.putInt2("SMS_BACKUP_TYPE", 2);
		click(R.id.readSms);
		waitFor(() -> "短信备份成功".equals(lastTicker()));
		assertEquals(Arrays.asList("10086"), readTag(backupFile("sms_file_inbox.yxw"), "address"));
	}

	@Test
	public void emptyStoreSaysSoAndWritesNoFile() throws Exception {
		click(R.id.readSms);
		waitFor(() -> "<没有要备份的短信...>".equals(dialogMessage()));
		assertFalse(backupFile("sms_file_all.yxw").exists());
	}

	@Test
	public void restoreInsertsOnlyTheMissingSms() throws Exception {
		insertThree();
		click(R.id.readSms);
		waitFor(() -> "短信备份成功".equals(lastTicker()));
		// A new phone's store that already holds one of the backed-up SMS.
		Robolectric.setupContentProvider(SmsStoreProvider.class, "sms");
		insertSms("13800000000", "<明天> 见 & bye", 2, 1300000000002L);
		click(R.id.restorSms);
		waitFor(() -> "短信恢复成功".equals(lastTicker()));
		List<String> rows = new ArrayList<String>();
		Cursor cursor = app.getContentResolver().query(Uri.parse("content://sms/"),
				new String[] { "address", "body", "type" }, null, null, "date");
		while (cursor.moveToNext()) {
			rows.add(cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getInt(2));
		}
		cursor.close();
		// Each SMS appears once: the one already present was not inserted again, and restored rows
		// keep address, body and type.
		assertEquals(Arrays.asList("10086|您好，话费余额为 12.5 元|1", "13800000000|<明天> 见 & bye|2",
				"13900000000|草稿：未发送|3"), rows);
	}

	@Test
	public void restoreWithoutBackupFileSaysSo() throws Exception {
		click(R.id.restorSms);
		waitFor(() -> "<要恢复的短信文件不存在...>".equals(dialogMessage()));
		// No notification shows that the restore stopped before doing any work.
		assertTrue(lastTicker() == null);
	}
}
