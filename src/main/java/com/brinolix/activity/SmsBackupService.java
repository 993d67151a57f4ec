/*
 * Backs up SMS messages to external storage or by email, and restores them, as directed by saved
 * preferences; it reports each stage to SmsBackupActivity's static handler through integer message
 * codes. A client binds, which creates backupHelper, then calls backUp or restoreSms on the
 * returned instance, so binding must come first. Each call rereads the settings and checks the OS
 * release and storage state, then posts start messages on the calling thread. A new worker thread
 * does the slow work and posts the result code. A broadcast receiver lives from onCreate to
 * onDestroy.
 */
package com.brinolix.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.brinolix.backup.email.EmailBackupHelper;
import com.brinolix.backup.logic.SmsBackupManager;
import com.brinolix.backup.logic.SmsBackupReceiver;
import com.brinolix.domain.PreferenceStore;

import java.io.File;

public class SmsBackupService extends Service {

	/**
	 * Kept as a field so onDestroy can unregister the exact instance that onCreate registered.
	 */
	private SmsBackupReceiver smsReceiver;

	//与短信备份相关的属性值
	private SmsBackupManager backupHelper;
	/**
	 * Read from "BACKUP_DATAS", default 2; backUp only proceeds when this is 0 or 2.
	 */
	private int backupData; //用户指定的备份对象
	/**
	 * Chooses which messages are handled: 0 all, 1 user-chosen, 2 inbox, 3 sent, 4 draft. It also
	 * picks the file name restoreSms reads.
	 */
	private int backupType;
	/**
	 * Read from the key "BUCKUP_WAY" exactly as spelled; renaming the key would drop values
	 * already saved under it.
	 */
	private int backupWay; //备份方式（sdCard，email）
	/**
	 * Assigned and then read inside each worker thread, not on the calling thread.
	 */
	private boolean backupSucceeded = false;

	//用户之前绑定的发件箱
	private String emailAddress;
	/**
	 * Stays null if nothing was saved, and is passed unchanged to EmailBackupHelper.
	 */
	private String emailPass;
	private PreferenceStore configStore;
	
	/**
	 * Set by restoreSms before its worker starts and read inside that worker. A backupType outside
	 * 0 to 4 leaves it at its previous value, which is initially empty.
	 */
	private String fileSuffix = "";
	
	public static String action = "aa";

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Obtained here because loadSettings reads every value through this store.
		configStore = PreferenceStore.getInstance(this, Context.MODE_PRIVATE);

		IntentFilter localFilter = new IntentFilter(SmsSelectActivity.DEFINED_SMS_ACTION_BROADCASE_FILTER);
		smsReceiver = new SmsBackupReceiver();
		// Registered for SmsSelectActivity's filter; the matching unregister is in onDestroy.
		this.registerReceiver(smsReceiver, localFilter);

	}

	@Override
	public IBinder onBind(Intent intent) {

		// Created on bind rather than in onCreate, so backUp and restoreSms depend on a prior
		// bind.
		backupHelper = new SmsBackupManager(SmsBackupService.this);
		// The binder hands the client this service object, so it can call backUp and restoreSms
		// directly.
		return new MyBinder();
	}

	//加载配置文件中的值
	private void loadSettings() {
	
		//得到备份对象
		backupData = configStore.getInt("BACKUP_DATAS", 2);
		//得到短信备份类型
		backupType = configStore.getInt("SMS_BACKUP_TYPE", 0);
		//得到短信存放的方法
		backupWay = configStore.getInt("BUCKUP_WAY", 0);
		// Defaults to null when no mailbox has been bound; only the email branches use it.
		emailAddress = configStore.getString("BACKUP_EAMIL_ADDRESS", null);
		emailPass = configStore.getString("BACKUP_EMAIL_PASS", null);

	}

	/**
	 * 备份短信
	 */
	public void backUp(){

		// Settings are reread on every call, so a preference change applies without rebinding.
		loadSettings(); //加载配置文件中的值
		// Values 0 and 2 take the same path. Any other value returns without a toast or handler
		// message.
		switch (backupData) {
		case 0:
			smsBackUpType();
			break;
		case 2:
			smsBackUpType();
			break;
		default:
			break;
		}
	}

	/**
	 * 短信备份的类型
	 */
	private void smsBackUpType() {
		//检测sd卡的存在并且得到想要备份的路径
		if(!isVersionSupported()){
			// The version check runs before the storage check. Either failure only shows a toast,
			// and the handler receives nothing.
			Toast.makeText(SmsBackupService.this, "你的手机系统版本太低，请升级后再使用", Toast.LENGTH_LONG).show();
		}else if(!isSdCardMounted()){
			Toast.makeText(SmsBackupService.this, "你的手机没有sd卡，不能执行备份功能", Toast.LENGTH_LONG).show();
		}
		else {
			//获得存放短信的位置，也就是备份文件的存放位置
			final	String backupDir = Environment.getExternalStorageDirectory().toString() + "/yxwbackupdata";
			// backupDir is used only by the email branches to locate the attachment, so it must
			// name the folder the helper writes into; restoreSms builds the same "/yxwbackupdata"
			// path.
			switch (backupType) {
			case 0: //备份所有短信
				
				switch (backupWay) {
				case 0: //备份到sd卡
				
					//向SmsBackupActivity类的主线程发送消息，告诉主线程备份开始了
					Message messageStartSdCard = new Message();
					messageStartSdCard.what = 10;
					SmsBackupActivity.backupHandler.sendMessage(messageStartSdCard);
					
					//启动备份线程前向主线程发送备份中的消息，线程的消息排在它之后
					Message messageEndSdCard = new Message();
					messageEndSdCard.what = 11;
					SmsBackupActivity.backupHandler.sendMessage(messageEndSdCard);
					// The worker posts 14 or 13 only when is_sms_exit is true. Otherwise the
					// screen receives just codes 10 and 11 and no result.
					new Thread(new Runnable() {
						public void run() {
							
							backupSucceeded =  backupHelper.backupAllSms();
							if (backupHelper.is_sms_exit) {
								if(backupSucceeded){
									Message message = new Message();
									message.what = 14; //备份成功
									SmsBackupActivity.backupHandler.sendMessage(message);
				
								}else {
									Message message = new Message();
									message.what = 13;//备份失败
									SmsBackupActivity.backupHandler.sendMessage(message);
								}
								 try {
									// Pauses 20 ms after posting the result; nothing else follows
									// in this thread.
									Thread.sleep(20);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								
							}
						}
					}).start(); //线程开始
					
					break;
				case 1: //通过email备份
					//测试网络
					if(checkNetwork()){
						//向SmsBackupActivity类的主线程发送消息，告诉主线程备份开始了
						Message messageStartEmail = new Message();
						// Reached only when checkNetwork returns true. On false, checkNetwork has
						// already posted 50 and no backup runs.
						messageStartEmail.what = 10;
						SmsBackupActivity.backupHandler.sendMessage(messageStartEmail);
						
						//启动备份线程前向主线程发送备份中的消息，线程的消息排在它之后
						Message messageEndEmail = new Message();
						messageEndEmail.what = 11;
						SmsBackupActivity.backupHandler.sendMessage(messageEndEmail);
						new Thread(new Runnable() {
							public void run() {
								
								// The file is written first and then mailed. Because of the &&, no
								// email is attempted when writing failed, and a failed send turns
								// success into code 13. The attachment name must match the file
								// backupAllSms produces.
								backupSucceeded =  backupHelper.backupAllSms();
								//如果存在短信记录
							if (backupHelper.is_sms_exit) {
								
								//调用发送邮箱功能
								backupSucceeded = backupSucceeded && EmailBackupHelper.emailBackUpFile(backupDir+"/sms_file_all.yxw", emailAddress, emailPass);
								//如果附件发送成功,向主线程发送备份成功的消息
								if(backupSucceeded){
									Message message = new Message();
									message.what = 14; //备份成功
									SmsBackupActivity.backupHandler.sendMessage(message);
								}else {
									Message message = new Message();
									message.what = 13;//备份失败
									SmsBackupActivity.backupHandler.sendMessage(message);
								}
								 try {
									Thread.sleep(20);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							}
						}).start(); //线程开始
						
					}
					break;
				default:
					break;
				}
				break;
			// Same structure as the all-messages case, but it uses backupInboxSms and the inbox
			// file.
			case 2: //备份收件箱的短信
				switch (backupWay) {
				case 0: //备份到sd卡
				
					//向SmsBackupActivity类的主线程发送消息，告诉主线程备份开始了
					Message messageStartSdCard = new Message();
					messageStartSdCard.what = 10;
					SmsBackupActivity.backupHandler.sendMessage(messageStartSdCard);
					
					//启动备份线程前向主线程发送备份中的消息，线程的消息排在它之后
					Message messageEndSdCard = new Message();
					messageEndSdCard.what = 11;
					SmsBackupActivity.backupHandler.sendMessage(messageEndSdCard);
					new Thread(new Runnable() {
						public void run() {
							
							backupSucceeded =  backupHelper.backupInboxSms();
							if (backupHelper.is_sms_exit) {
								if(backupSucceeded){
									Message message = new Message();
									message.what = 14; //备份成功
									SmsBackupActivity.backupHandler.sendMessage(message);
				
								}else {
									Message message = new Message();
									message.what = 13;//备份失败
									SmsBackupActivity.backupHandler.sendMessage(message);
								}
								
								 try {
									Thread.sleep(20);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								
							}
						}
					}).start(); //线程开始
					break;
				case 1: //通过email备份
					//测试网络
					if(checkNetwork()){
						//向SmsBackupActivity类的主线程发送消息，告诉主线程备份开始了
						Message messageStartEmail = new Message();
						messageStartEmail.what = 10;
						SmsBackupActivity.backupHandler.sendMessage(messageStartEmail);
						
						//启动备份线程前向主线程发送备份中的消息，线程的消息排在它之后
						Message messageEndEmail = new Message();
						messageEndEmail.what = 11;
						SmsBackupActivity.backupHandler.sendMessage(messageEndEmail);
						new Thread(new Runnable() {
							public void run() {
								
								backupSucceeded =  backupHelper.backupInboxSms();
								//如果存在短信记录
							if (backupHelper.is_sms_exit) {
								// Mails sms_file_inbox.yxw, the same name restoreSms reads for
								// type 2.
								backupSucceeded = backupSucceeded && EmailBackupHelper.emailBackUpFile(backupDir+"/sms_file_inbox.yxw", emailAddress, emailPass);
								//如果附件发送成功,向主线程发送备份成功的消息
								if(backupSucceeded){
									Message message = new Message();
									message.what = 14; //备份成功
									SmsBackupActivity.backupHandler.sendMessage(message);
								}else {
									Message message = new Message();
									message.what = 13;//备份失败
									SmsBackupActivity.backupHandler.sendMessage(message);
								}
								 try {
									Thread.sleep(20);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							}
						}).start(); //线程开始
						
					}
					break;
				default:
					break;
				}
				break;
			// Same structure again, using backupSentSms and the sent file.
			case 3: //备份发件箱的短信
				switch (backupWay) {
				case 0: //备份到sd卡
					
					//向SmsBackupActivity类的主线程发送消息，告诉主线程备份开始了
					Message messageStartSdCard = new Message();
					messageStartSdCard.what = 10;
					SmsBackupActivity.backupHandler.sendMessage(messageStartSdCard);
					
					//启动备份线程前向主线程发送备份中的消息，线程的消息排在它之后
					Message messageEndSdCard = new Message();
					messageEndSdCard.what = 11;
					SmsBackupActivity.backupHandler.sendMessage(messageEndSdCard);
					new Thread(new Runnable() {
						public void run() {
							
							backupSucceeded =  backupHelper.backupSentSms();
							if (backupHelper.is_sms_exit) {
								if(backupSucceeded){
									Message message = new Message();
									message.what = 14; //备份成功
									SmsBackupActivity.backupHandler.sendMessage(message);
				
								}else {
									Message message = new Message();
									message.what = 13;//备份失败
									SmsBackupActivity.backupHandler.sendMessage(message);
								}
								
								 try {
									Thread.sleep(20);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								
							}
						}
					}).start(); //线程开始
					
					break;
				case 1: //通过email备份
					//测试网络
					if(checkNetwork()){
						//向SmsBackupActivity类的主线程发送消息，告诉主线程备份开始了
						Message messageStartEmail = new Message();
						messageStartEmail.what = 10;
						SmsBackupActivity.backupHandler.sendMessage(messageStartEmail);
						// Prints to standard output, which Android sends to logcat; it has no
						// effect on the flow.
						System.out.println("备份了短信：--发件箱短信--email");
						//启动备份线程前向主线程发送备份中的消息，线程的消息排在它之后
						Message messageEndEmail = new Message();
						messageEndEmail.what = 11;
						SmsBackupActivity.backupHandler.sendMessage(messageEndEmail);
						new Thread(new Runnable() {
							public void run() {
								backupSucceeded =  backupHelper.backupSentSms();
								//如果存在短信记录
							if (backupHelper.is_sms_exit) {
								
								// Mails sms_file_sent.yxw, the same name restoreSms reads for type
								// 3.
								backupSucceeded = backupSucceeded && EmailBackupHelper.emailBackUpFile(backupDir+"/sms_file_sent.yxw", emailAddress, emailPass);
								//如果附件发送成功,向主线程发送备份成功的消息
								if(backupSucceeded){
									Message message = new Message();
									message.what = 14; //备份成功
									SmsBackupActivity.backupHandler.sendMessage(message);
								}else {
									Message message = new Message();
									message.what = 13;//备份失败
									SmsBackupActivity.backupHandler.sendMessage(message);
								}
								 try {
									Thread.sleep(20);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
								}
						}).start(); //线程开始
						
					}
					break;
				default:
					break;
				}
				break;
			// Same structure again, using backupDraftSms and the draft file.
			case 4: //备份草稿中的短信
				switch (backupWay) {
				case 0: //备份到sd卡
					//向SmsBackupActivity类的主线程发送消息，告诉主线程备份开始了
					Message messageStartSdCard = new Message();
					messageStartSdCard.what = 10;
					SmsBackupActivity.backupHandler.sendMessage(messageStartSdCard);
					
					//启动备份线程前向主线程发送备份中的消息，线程的消息排在它之后
					Message messageEndSdCard = new Message();
					messageEndSdCard.what = 11;
					SmsBackupActivity.backupHandler.sendMessage(messageEndSdCard);
					new Thread(new Runnable() {
						public void run() {
							
							backupSucceeded =  backupHelper.backupDraftSms();
							if (backupHelper.is_sms_exit) {
								if(backupSucceeded){
									Message message = new Message();
									message.what = 14; //备份成功
									SmsBackupActivity.backupHandler.sendMessage(message);
				
								}else {
									Message message = new Message();
									message.what = 13;//备份失败
									SmsBackupActivity.backupHandler.sendMessage(message);
								}
								
								 try {
									Thread.sleep(20);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								
							}
						}
					}).start(); //线程开始
					
					break;
				case 1: //通过email备份
					//测试网络
					if(checkNetwork()){
						//向SmsBackupActivity类的主线程发送消息，告诉主线程备份开始了
						Message messageStartEmail = new Message();
						messageStartEmail.what = 10;
						SmsBackupActivity.backupHandler.sendMessage(messageStartEmail);
						
						//启动备份线程前向主线程发送备份中的消息，线程的消息排在它之后
						Message messageEndEmail = new Message();
						messageEndEmail.what = 11;
						SmsBackupActivity.backupHandler.sendMessage(messageEndEmail);
						new Thread(new Runnable() {
							public void run() {
								
								backupSucceeded =  backupHelper.backupDraftSms();
								//如果存在短信记录
							if (backupHelper.is_sms_exit) {
								// Mails sms_file_draft.yxw, the same name restoreSms reads for
								// type 4.
								backupSucceeded = backupSucceeded && EmailBackupHelper.emailBackUpFile(backupDir+"/sms_file_draft.yxw", emailAddress, emailPass);
								//如果附件发送成功,向主线程发送备份成功的消息
								if(backupSucceeded){
									Message message = new Message();
									message.what = 14; //备份成功
									SmsBackupActivity.backupHandler.sendMessage(message);
								}else {
									Message message = new Message();
									message.what = 13;//备份失败
									SmsBackupActivity.backupHandler.sendMessage(message);
								}
								 try {
									Thread.sleep(20);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
								}
						}).start(); //线程开始
					}
					break;
				default:
					break;
				}
				break;
			// Nothing is backed up here; the choice is handed to SmsSelectActivity.
			case 1: //由用户选择要备份的短信
				Intent tempIntet = new Intent(SmsBackupService.this, SmsSelectActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is needed because a Service context has no task to start
				// an activity in.
				tempIntet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(tempIntet);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 恢复短信
	 */
	public void restoreSms(){
		
		// Makes the same settings reload and the same two checks as backUp, with a
		// restore-specific storage message. backupWay is ignored, so restore always reads from
		// external storage.
		loadSettings(); //加载配置文件中的值
		//检测手机的版本号
		if(!isVersionSupported()){
			Toast.makeText(SmsBackupService.this, "你的手机系统版本太低，请升级后再使用", Toast.LENGTH_LONG).show();
		}
		//检测手机是否有sd卡
		else if(!isSdCardMounted()){
			Toast.makeText(SmsBackupService.this, "你的手机没有sd卡，不能执行恢复功能", Toast.LENGTH_LONG).show();
		}
		else {
			  
			//计算出用户想要恢复的短信类型的保存路径
			switch (backupType) {
			// Maps backupType to the file written by the matching backup. For example, type 3
			// gives "/sms_file_sent.yxw", and type 1 reads the separate "/sms_file_defined.yxw".
			case 0:
				fileSuffix = "/sms_file_all.yxw";
				break;
			case 2:
				fileSuffix =  "/sms_file_inbox.yxw";
				break;
			case 3:
				fileSuffix = "/sms_file_sent.yxw";
				break;
			case 4:
				fileSuffix =  "/sms_file_draft.yxw";
				break;
			case 1:
				 fileSuffix = "/sms_file_defined.yxw";
				break;
			default:
				break;
			}
			
			System.out.println("======="+fileSuffix);
			
			//启动恢复线程前发送一条消息至主线程，线程的消息排在它之后
			Message endMessage = new Message();
			// Posted on the calling thread before the worker starts, so it reaches the handler
			// ahead of every worker message.
			endMessage.what = 20;
			SmsBackupActivity.backupHandler.sendMessage(endMessage);

			//开启线程恢复短信
			new Thread(new Runnable() {
				public void run() {
					//在恢复之前发送一条消息至主线程，提示用户恢复将要开始
					Message beforeMessage = new Message();
					// Sent from the worker just before restoring, after code 20.
					beforeMessage.what = 21;
					SmsBackupActivity.backupHandler.sendMessage(beforeMessage);
					
					//先得到备份文件的路径
					File rootSDCDir = Environment.getExternalStorageDirectory();
					// Built inside the thread from fileSuffix. With type 2 this becomes the
					// storage root followed by "/yxwbackupdata/sms_file_inbox.yxw".
					String backUpFileName = rootSDCDir + "/yxwbackupdata" + fileSuffix; 
					
					//先检测备份文件是否存在
					File smsFile = new File(backUpFileName);
					// A missing file posts 25 and skips the helper entirely, so neither 23 nor 24
					// is sent.
					if(!smsFile.exists()){
						Message messageFailfinder = new Message();
						messageFailfinder.what = 25; //找不到备份文件
						SmsBackupActivity.backupHandler.sendMessage(messageFailfinder);
					}
					else{
						// Only the helper's boolean decides between 24 and 23.
						boolean restoreSucceded = backupHelper.restoreSms(backUpFileName);
						Message message = new Message();
						if(restoreSucceded){
							message.what = 24; //恢复成功
						}else {
							message.what = 23; //恢复失败
						}
						SmsBackupActivity.backupHandler.sendMessage(message);
						try {
							// Pauses 10 ms after posting; nothing else follows in this thread.
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	/**
	 * 检测网络可用性
	 * 
	 * @return
	 */
	private boolean checkNetwork() {
		
		boolean netSataus = false;
		// getActiveNetworkInfo returns null when there is no default network, which the next
		// branch handles.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(SmsBackupService.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Every path that does not return true posts 50 itself, so callers only need to test the
		// result.
		if (null == networkInfo) {
		
			//向主线程发送消息
			Message message = new Message();
			message.what = 50; //网络不可用
			SmsBackupActivity.backupHandler.sendMessage(message);
		} else {
			// The network must be both available and connected. Only then is a short toast shown
			// and true returned.
			if (networkInfo.isAvailable() && networkInfo.isConnected()) {

				//向界面显示，手机已经连网
				Toast.makeText(SmsBackupService.this, "你的手机已经联网", Toast.LENGTH_SHORT).show();
				netSataus = true;
			} else {
				Message message = new Message();
				message.what = 50; //网络不可用
				SmsBackupActivity.backupHandler.sendMessage(message);
			}
		}
		return netSataus;
	}

	/**
	 * 检测Sd卡是否存在
	 * 
	 * @return
	 */
	private boolean isSdCardMounted() {
		// True only for MEDIA_MOUNTED. A read-only mount reports MEDIA_MOUNTED_READ_ONLY and
		// counts as absent.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	//检测手机的版本号
	private boolean isVersionSupported() {
		boolean status = false;
		// A prefix test on the release string: "1.6" is rejected and "2.3.3" passes. "10" also
		// passes because it lacks the "1." prefix.
		if (Build.VERSION.RELEASE.startsWith("1.")) {
			status = false;
		} else {
			status = true;
		}
		return status;
	}

	/**
	 * Lets a client in the same process reach the service through getService after binding.
	 */
	public class MyBinder extends Binder {
		public SmsBackupService getService() {
			return SmsBackupService.this;
		}
	}
     
	@Override
	public void onDestroy() {
		// Removes the receiver registered in onCreate before the service is torn down.
		this.unregisterReceiver(smsReceiver);
		super.onDestroy();
	}

}
