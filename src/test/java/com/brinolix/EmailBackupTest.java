package com.brinolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.brinolix.activity.R;
import com.brinolix.activity.SmsSelectActivity;
import com.brinolix.domain.BackupSettings;
import com.brinolix.domain.SmsEntry;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.BodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Way "e-mail" with a mailbox whose domain the app's SMTP setting points at GreenMail here. */
public class EmailBackupTest extends AppTestSupport {
	private static final String MAILBOX = "backup@greenmail.test";
	private GreenMail greenMail;

	@Before
	public void startMailServer() {
		greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		greenMail.setUser(MAILBOX, MAILBOX, "secret");
		BackupSettings.SMTP_HOST_MAP.put("greenmail.test", "127.0.0.1");
		BackupSettings.SMTP_PORT_MAP.put("greenmail.test", String.valueOf(greenMail.getSmtp().getPort()));
		prefs.putInt2("BUCKUP_WAY", 1);
		prefs.putString2("BACKUP_EAMIL_ADDRESS", MAILBOX);
		insertSms("10086", "余额提醒", 1, 1300000000001L);
	}

	@After
	public void stopMailServer() {
		greenMail.stop();
	}

	@Test
	public void mailsTheBackupFile() throws Exception {
		prefs.putString2("BACKUP_EMAIL_PASS", "secret");
		click(R.id.readSms);
		waitFor(() -> "短信备份成功".equals(lastTicker()));
		MimeMessage[] mails = greenMail.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals(MAILBOX, mails[0].getAllRecipients()[0].toString());
		BodyPart attachment = ((MimeMultipart) mails[0].getContent()).getBodyPart(1);
		assertEquals("sms_file_all.yxw", attachment.getFileName());
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		attachment.getDataHandler().writeTo(content);
		assertTrue(content.toString("UTF-8").contains("<address>10086</address>"));
	}

	@Test
	public void wrongPasswordFailsAndSendsNothing() throws Exception {
		prefs.putString2("BACKUP_EMAIL_PASS", "wrong");
		click(R.id.readSms);
		waitFor(() -> "短信备份失败".equals(lastTicker()));
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	public void noNetworkSaysSoAndSendsNothing() throws Exception {
		prefs.putString2("BACKUP_EMAIL_PASS", "secret");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(R.id.readSms);
		waitFor(() -> "<您的手机还未连接到网络...>".equals(dialogMessage()));
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	public void chosenSmsWhoseFileFailsToWriteAreNotMailed() throws Exception {
		prefs.putString2("BACKUP_EMAIL_PASS", "secret");
		SmsEntry sms = new SmsEntry();
		sms.setAddress("10086");
		sms.setBody("\u0001"); // a character XML cannot hold
		ArrayList<SmsEntry> chosen = new ArrayList<SmsEntry>();
		chosen.add(sms);
		Bundle bundle = new Bundle();
		bundle.putSerializable(SmsSelectActivity.DEFINED_SMS_LIST, chosen);
		app.sendBroadcast(new Intent(SmsSelectActivity.DEFINED_SMS_ACTION_BROADCASE_FILTER)
				.putExtra(SmsSelectActivity.DEFINED_SMS_BUNDLE, bundle));
		waitFor(() -> "短信备份失败".equals(lastTicker()));
		assertEquals(0, greenMail.getReceivedMessages().length);
	}
}
