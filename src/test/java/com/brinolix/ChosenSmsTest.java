/*
 * Tests choosing single SMS to back up. openChooser stores three received SMS and sets backup type
 * 1, so the backup button opens the chooser, which it builds from the intent the main screen
 * started. One test checks two rows and confirms; the other checks that cancelling with a row
 * checked asks first.
 */
package com.brinolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brinolix.activity.R;
import com.brinolix.activity.SmsSelectActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChosenSmsTest extends AppTestSupport {

	private SmsSelectActivity openChooser() {
		// Later dates list first, so row 0 holds 95588 and row 2 holds 10086.
		insertSms("10086", "话费提醒", 1, 1300000000001L);
		insertSms("10010", "流量提醒", 1, 1300000000002L);
		insertSms("95588", "到账通知", 1, 1300000000003L);
		prefs.putInt2("SMS_BACKUP_TYPE", 1);
		click(R.id.readSms);
		return Robolectric.buildActivity(SmsSelectActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
	}

	private static ViewGroup row(SmsSelectActivity chooser, int position) {
		return (ViewGroup) ((ListView) chooser.findViewById(R.id.definedSmsListView)).getChildAt(position);
	}

	@Test
	public void backsUpTheCheckedSms() throws Exception {
		SmsSelectActivity chooser = openChooser();
		ViewGroup first = row(chooser, 0);
		assertEquals("95588", ((TextView) first.findViewById(R.id.smsPhoneNum)).getText().toString());
		assertEquals("到账通知", ((TextView) first.findViewById(R.id.smsContents)).getText().toString());
		// A row's first child takes the click that checks that SMS.
		row(chooser, 0).getChildAt(0).performClick();
		row(chooser, 2).getChildAt(0).performClick();
		chooser.findViewById(R.id.definedSmsCommitReturn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dialog's handler and the finish run before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(chooser.isFinishing());
		waitFor(() -> "短信备份成功".equals(lastTicker()));
		// Only the two checked rows reach the file; 10010 in row 1 is left out.
		assertEquals(Arrays.asList("95588", "10086"), readTag(backupFile("sms_file_defined.yxw"), "address"));
		// The chosen SMS go to this app's receiver alone.
		assertEquals(app.getPackageName(), shadowOf(app).getBroadcastIntents().get(0).getPackage());
	}

	@Test
	public void cancelWithCheckedSmsAsksFirst() {
		SmsSelectActivity chooser = openChooser();
		row(chooser, 1).getChildAt(0).performClick();
		chooser.findViewById(R.id.definedSmsCancelReturn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定放弃当前的选择吗？", shadowOf(dialog).getMessage().toString());
		// The question alone must not close the chooser; only the positive button does.
		assertFalse(chooser.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(chooser.isFinishing());
	}
}
