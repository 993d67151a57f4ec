/*
 * Backs up a caller-chosen list of messages when its broadcast arrives, either locally or locally
 * and then by mail, as the BUCKUP_WAY preference selects. onReceive stores the context, the
 * settings, a new SmsBackupManager and the list from the intent's bundle in fields. The worker
 * threads started by dispatchBackup then read those fields. Progress and outcome reach the user
 * only as numbered messages to SmsBackupActivity.backupHandler.
 */
package com.brinolix.backup.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import com.brinolix.activity.SmsBackupActivity;
import com.brinolix.activity.SmsSelectActivity;
import com.brinolix.backup.email.EmailBackupHelper;
import com.brinolix.domain.PreferenceStore;
import com.brinolix.domain.SmsEntry;

import java.util.ArrayList;

public class SmsBackupReceiver extends BroadcastReceiver {
	
	private  PreferenceStore    settings;
	private  SmsBackupManager   smsBackup;
	private  ArrayList<SmsEntry> definedSmsList;
	private  Context             context; 
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		settings = PreferenceStore.getInstance(context, Context.MODE_PRIVATE);
		smsBackup = new SmsBackupManager(context);
		Bundle smsBundle = intent.getBundleExtra(SmsSelectActivity.DEFINED_SMS_BUNDLE);
		// The intent must carry a bundle under DEFINED_SMS_BUNDLE; without it getBundleExtra
		// returns null and this line throws.
		definedSmsList =  (ArrayList<SmsEntry>) smsBundle.getSerializable(SmsSelectActivity.DEFINED_SMS_LIST);
		dispatchBackup();
	}
	
	/**
	 * 分发备份方式 
	 * */
	private void dispatchBackup() {
		// 0 backs up locally and 1 backs up and then mails the file. Any other value does nothing
		// and posts no message.
		int     backup_way = settings.getInt("BUCKUP_WAY", 0);
		switch (backup_way) {
		case 0: // 本地备份
			// 备份开始
			Message msg = new Message();
			// Messages 10 and 11 are posted on the receiver thread before the worker starts, so
			// the handler sees them ahead of any result.
			msg.what = 10;
			SmsBackupActivity.backupHandler.sendMessage(msg);
			// 启动备份线程前发送备份中的消息
			 msg = new Message();
			msg.what = 11;
			SmsBackupActivity.backupHandler.sendMessage(msg);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 备份短信
					boolean re =  smsBackup.backupDefinedSms(definedSmsList);
					// For an empty list, checkSmsNotEmpty has already posted 16 and cleared
					// is_sms_exit, so neither 14 nor 13 is sent.
					if(smsBackup.is_sms_exit){
						if (re) {
							// 备份短信成功
							Message msg = new Message();
							msg.what = 14;
							SmsBackupActivity.backupHandler.sendMessage(msg);
						}else{
							// 备份短信失败
							Message msg = new Message();
							msg.what = 13;
							SmsBackupActivity.backupHandler.sendMessage(msg);
						}
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
			break;
		case 1: // 邮件备份
			// isNetworkAvailable posts 50 itself when it returns false, so on this path the
			// handler receives 50 twice.
			if(!isNetworkAvailable()){
				// 无可用网络
				Message msgv = new Message();
				msgv.what = 50;
				SmsBackupActivity.backupHandler.sendMessage(msgv);
			}else{
				Message msgv = new Message();
				msgv.what = 10;
				SmsBackupActivity.backupHandler.sendMessage(msgv);
				msgv = new Message();
				msgv.what = 11;
				SmsBackupActivity.backupHandler.sendMessage(msgv);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 备份短信
						boolean re = smsBackup.backupDefinedSms(definedSmsList);
						if(smsBackup.is_sms_exit){
							// This path must equal getBackupDir's folder plus the name
							// backupDefinedSms writes, because the mail attaches that file by
							// name.
							String dir = 
									Environment.getExternalStorageDirectory().toString()
									+ "/yxwbackupdata";
							
							// Both values are read at send time, so a preference change made after
							// the broadcast still applies.
							String emailAddress = settings.getString("BACKUP_EAMIL_ADDRESS", null);
							String emailPass = settings.getString("BACKUP_EMAIL_PASS", null);
							// 备份文件没写成时不发送
							boolean flage = re && EmailBackupHelper.emailBackUpFile(dir + "/sms_file_defined.yxw", emailAddress, emailPass);
							if (flage) {
								Message msg = new Message();
								msg.what = 14;
								SmsBackupActivity.backupHandler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.what = 13;
								SmsBackupActivity.backupHandler.sendMessage(msg);
							}
							try {
								Thread.sleep(20);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			}
			
			break;
		}
	}
	
	/**
	 * check Network
	 * */
	private boolean  isNetworkAvailable(){
		boolean flage = false;
		// Only the active network is checked, and it must exist, be available and be connected for
		// the result to be true.
		ConnectivityManager cManager =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if(info == null){
			Message msg = new Message();
			msg.what = 50;
			SmsBackupActivity.backupHandler.sendMessage(msg);
		}else{
			if (!info.isAvailable()) {
				Message msg = new Message();
				msg.what = 50;
				SmsBackupActivity.backupHandler.sendMessage(msg);
			} else if(!info.isConnected()){
				Message msg = new Message();
				msg.what = 50;
				SmsBackupActivity.backupHandler.sendMessage(msg);
			}else{
				flage = true;
			}
		}
		return flage;
	}

}
