/*
 * Main screen for backing up and restoring text messages: five image buttons either start other
 * activities or call a bound SmsBackupService, and progress codes posted to the static
 * backupHandler update one of two reused dialogs and raise notifications. onCreate must run init,
 * which sets up the dialog builders and notificationHelper, before binding the service, and button
 * clicks do nothing until onServiceConnected stores the service. On codes 13, 14, 23 and 24 a
 * shared Timer schedules a MyTimerTask that, five seconds later, posts 1 or 2 to
 * closeDialogHandler, which dismisses the matching dialog. The service, dialogs, builders, helper
 * and pending tasks are all static, so both handlers can reach them without an activity reference.
 */
package com.brinolix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.brinolix.domain.NotificationHelper;

import java.util.Timer;
import java.util.TimerTask;

public class SmsBackupActivity extends Activity {
	private ImageView readSmsButton;
	private ImageView restoreButton;
	private ImageView aboutButton;
	private ImageView exitButton;
	private ImageView settingButton;

	/**
	 * Set only in onServiceConnected and cleared in onDestroy, so null means not bound yet and the
	 * backup and restore clicks are ignored.
	 */
	private static SmsBackupService smsService = null;
	private ServiceConnection serviceConnection = null;

	private static AlertDialog.Builder backupDialogBuilder;
	private static AlertDialog.Builder restoreDialogBuilder;
	private static AlertDialog backupDialog;
	private static AlertDialog restoreDialog;
	private static NotificationHelper notificationHelper = null;

	/**
	 * One listener serves all five buttons and dispatches on the clicked view's id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.readSms:
				if (smsService != null) // 服务绑定前不响应
					smsService.backUp();
				break;
			case R.id.setting:
				Intent intent = new Intent(SmsBackupActivity.this, BackupSettingsActivity.class);
				SmsBackupActivity.this.startActivity(intent);
				break;
			case R.id.restorSms:
				if (smsService != null)
					smsService.restoreSms();
				break;
			case R.id.about:
				Intent aboutIntent = new Intent(SmsBackupActivity.this, AboutActivity.class);
				SmsBackupActivity.this.startActivity(aboutIntent);
				break;
			case R.id.exit:
				// Ends the app by killing its own process by pid rather than finishing the
				// activity.
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			default:
				break;
			}
		}
	};

	/** 短信备份与恢复进度的消息处理器 */
	public static Handler backupHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dialogs are built on first message from the builders that init() sets, then reused
			// until onDestroy clears them, so init() must run before anything posts here.
			if (backupDialog == null) {
				backupDialog = backupDialogBuilder.create();
				backupDialog.setTitle("短信备份：");
			}
			if (restoreDialog == null) {
				restoreDialog = restoreDialogBuilder.create();
				restoreDialog.setTitle("短信恢复：");
			}

			// Codes 1x are backup, 2x are restore, and 50 (no network) reuses the backup dialog;
			// only 10, 16, 20, 21, 25 and 50 call show(), the rest only change the message text.
			switch (msg.what) {
			case 10:
				backupDialog.setMessage("<短信备份开始...>");
				if (!backupDialog.isShowing())
					backupDialog.show();
				break;
			case 11: // 短信备份中
				backupDialog.setMessage("<正在备份短信，请等待...>");
				break;
			case 12: // 短信备份完成
				backupDialog.setMessage("<短信备份结束...>");
				notificationHelper.showNotification(R.drawable.sms_laucher, "短信备份结束", "短信备份", "短信备份结束...");
				break;
			case 13: // 短信备份失败
				notificationHelper.showNotification(R.drawable.sms_laucher, "短信备份失败", "短信备份", "短信备份失败...");
				backupDialog.setMessage("<短信备份失败...>");
				// Restarts the close timer: a failure at time t dismisses the dialog at t+5 s,
				// unless another 13 or 14 arrives first and pushes the dismissal five seconds past
				// that message.
				startSmsBackUpTask();
				break;
			case 14: // 短信备份成功
				notificationHelper.showNotification(R.drawable.sms_laucher, "短信备份成功", "短信备份", "短信备份成功...");
				backupDialog.setMessage("<短信备份成功...>");
				startSmsBackUpTask();
				break;
			case 16:
				backupDialog.setMessage("<没有要备份的短信...>");
				if (!backupDialog.isShowing())
					backupDialog.show();
				break;

			// 短信恢复
			case 20:
				restoreDialog.setMessage("<短信恢复开始...>");
				if (!restoreDialog.isShowing())
					restoreDialog.show();
				break;
			case 21:
				restoreDialog.setMessage("<正在恢复短信，请稍等...>");
				if (!restoreDialog.isShowing())
					restoreDialog.show();
				break;
			case 22:
				notificationHelper.showNotification(R.drawable.sms_laucher, "短信恢复成功", "短信恢复", "短信恢复结束...");
				restoreDialog.setMessage("<短信恢复结束...>");
				break;
			case 23:
				notificationHelper.showNotification(R.drawable.sms_laucher, "短信恢复失败", "短信恢复", "短信恢复失败...");
				restoreDialog.setMessage("<短信恢复失败...>");
				startSmsRecoverTask();
				break;
			case 24:
				notificationHelper.showNotification(R.drawable.sms_laucher, "短信恢复成功", "短信恢复", "短信恢复成功...");
				restoreDialog.setMessage("<短信恢复成功...>");
				startSmsRecoverTask();
				break;
			case 25:
				restoreDialog.setMessage("<要恢复的短信文件不存在...>");
				if (!restoreDialog.isShowing())
					restoreDialog.show();
				break;
			case 50:
				backupDialog.setMessage("<您的手机还未连接到网络...>");
				if (!backupDialog.isShowing())
					backupDialog.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		init();
		toBindService();
	}

	private void init() {
		backupDialogBuilder = new AlertDialog.Builder(this);
		restoreDialogBuilder = new AlertDialog.Builder(this);
		readSmsButton = (ImageView) findViewById(R.id.readSms);
		restoreButton = (ImageView) findViewById(R.id.restorSms);
		settingButton = (ImageView) findViewById(R.id.setting);
		exitButton = (ImageView) findViewById(R.id.exit);
		aboutButton = (ImageView) findViewById(R.id.about);

		notificationHelper = NotificationHelper.getInstance(this);

		readSmsButton.setOnClickListener(clickListener);
		restoreButton.setOnClickListener(clickListener);
		aboutButton.setOnClickListener(clickListener);
		exitButton.setOnClickListener(clickListener);
		settingButton.setOnClickListener(clickListener);
	}

	/**
	 * One static Timer owns a single background thread that runs every scheduled close task in
	 * turn.
	 */
	private static final Timer timer = new Timer();
	/**
	 * Each field holds the latest pending close task of its kind so the next start call can cancel
	 * it.
	 */
	private static MyTimerTask backupTask = null;
	private static TimerTask recoverTask = null;

	private static void startSmsBackUpTask() {
		if (timer != null) {
			if (backupTask != null) {
				// A TimerTask cannot be scheduled again once cancelled or run, so the old one is
				// cancelled and a fresh instance is built each time.
				backupTask.cancel();
			}
			backupTask = new MyTimerTask(1);
			// Delay in milliseconds before the backup dialog is dismissed.
			timer.schedule(backupTask, 5000);
		}
	}

	private static void startSmsRecoverTask() {
		if (timer != null) {
			if (recoverTask != null) {
				recoverTask.cancel();
			}
			recoverTask = new MyTimerTask(2);
			// Same five-second delay, with code 2 so closeDialogHandler dismisses the restore
			// dialog.
			timer.schedule(recoverTask, 5000);
		}
	}

	/**
	 * Runs on the Timer thread, so it posts to closeDialogHandler and the dialog is closed on the
	 * handler's thread.
	 */
	static class MyTimerTask extends TimerTask {
		private int what;

		public MyTimerTask(int what) {
			this.what = what;
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = what;
			// The task only relays its code; the dialog work happens in closeDialogHandler.
			closeDialogHandler.sendMessage(msg);
		}
	}

	/** 延时关闭备份（1）或恢复（2）对话框 */
	private static Handler closeDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final int what = msg.what;
			switch (what) {
			// The null checks matter because onDestroy may clear the dialogs before a delayed
			// message arrives, making the message a no-op.
			case 1:
				if (backupDialog != null && backupDialog.isShowing())
					backupDialog.dismiss();
				break;
			case 2:
				if (restoreDialog != null && restoreDialog.isShowing())
					restoreDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Cleared before unbinding so that a later click or rebind sees the service as gone.
		smsService = null;
		unbindService(serviceConnection);
		// The dialogs belong to this instance's window: close them, the next instance builds its own.
		if (backupDialog != null)
			backupDialog.dismiss();
		if (restoreDialog != null)
			restoreDialog.dismiss();
		backupDialog = null;
		restoreDialog = null;
		super.onDestroy();
	}

	private void toBindService() {
		// Binds only when no service reference is held; onDestroy clears it, so a newly created
		// instance binds again.
		if (smsService == null) {
			Intent serviceIntent = new Intent(SmsBackupActivity.this, SmsBackupService.class);
			serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {
				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder binder) {
					// Assumes the service's onBind returns a SmsBackupService.MyBinder; any other
					// binder type would throw ClassCastException here.
					smsService = ((SmsBackupService.MyBinder) binder).getService();
					if (smsService != null)
						System.out.println("服务已被绑定");
				}
			};

			SmsBackupActivity.this.bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
		}
	}

	/**
	 * Empty body swallows the back key, so the screen is left only through the exit button or by
	 * switching away.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// No keys are handled here; every key goes to the default Activity handling.
		return super.onKeyDown(keyCode, event);
	}
}
