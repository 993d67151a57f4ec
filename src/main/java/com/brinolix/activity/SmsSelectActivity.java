/*
 * Lets the user pick messages from every SMS loaded by SmsBackupManager and sends the chosen
 * entries, by broadcast, to receivers in this app. smsList and checkedList are parallel by
 * position, and selectedSms holds the chosen entries. The adapter reads checkedList to redraw
 * rows, and the check listener updates both checkedList and selectedSms. The commit and cancel
 * buttons close the screen at once when nothing is chosen, and otherwise ask for confirmation.
 * Confirming commit wraps selectedSms in a Bundle and broadcasts it.
 */
package com.brinolix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinolix.backup.logic.SmsBackupManager;
import com.brinolix.domain.BackupConstants;
import com.brinolix.domain.DateFormatUtil;
import com.brinolix.domain.SmsBodyFormatter;
import com.brinolix.domain.SmsEntry;

import java.util.ArrayList;
import java.util.Date;

public class SmsSelectActivity extends Activity {

	/**
	 * Receivers filter on this action, read the Bundle under DEFINED_SMS_BUNDLE, and then read the
	 * list under DEFINED_SMS_LIST.
	 */
	public static final String DEFINED_SMS_ACTION_BROADCASE_FILTER = "DEFINED_SMS_ACTION_BROADCASE_FILTER";
	public static final int DEFINED_SMS_RESULTCODE = 1;
	public static final String DEFINED_SMS_BUNDLE = "DEFINED_SMS_BUNDLE";
	public static final String DEFINED_SMS_LIST = "DEFINED_SMS_LIST";
	// 选中短信
	private ArrayList<SmsEntry> selectedSms = new ArrayList<SmsEntry>();
	private ListView smsListView;
	private SmsListAdapter smsAdapter;
	private ImageView commitButton, cancelButton;
	private AlertDialog commitDialog, cancelDialog;
	private ArrayList<SmsEntry> smsList;
	private SmsBackupManager smsLoader;
	private ArrayList<Boolean> checkedList;
	private SmsBodyFormatter bodyFormatter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.defined_sms_listview);
		init();
	}

	@SuppressWarnings("static-access")
	private void init() {
		bodyFormatter = new SmsBodyFormatter();
		// The formatter is set up before the adapter exists, because getView passes every message
		// body through it.
		bodyFormatter.setKey(BackupConstants.HASH_KEY);
		smsListView = (ListView) findViewById(R.id.definedSmsListView);
		commitButton = (ImageView) findViewById(R.id.definedSmsCommitReturn);
		cancelButton = (ImageView) findViewById(R.id.definedSmsCancelReturn);

		cancelDialog = new AlertDialog.Builder(SmsSelectActivity.this)
				.setMessage("您确定放弃当前的选择吗？")
				.setPositiveButton("确定", dialogClickListener)
				.setNegativeButton("取消", dialogClickListener).create();

		commitDialog = new AlertDialog.Builder(SmsSelectActivity.this)
				.setMessage("您确定备份当前的选择吗？")
				.setPositiveButton("确定", dialogClickListener)
				.setNegativeButton("继续选择", dialogClickListener).create();

		commitButton.setOnClickListener(buttonClickListener);
		cancelButton.setOnClickListener(buttonClickListener);

		smsLoader = new SmsBackupManager(this);
		smsList = smsLoader.getAllSms();
		smsAdapter = new SmsListAdapter(this, smsList);
		// checkedList gets one false per message, so its indices line up with smsList. getView and
		// the check listener both index it by row position. A null or empty message list leaves it
		// empty.
		checkedList = new ArrayList<Boolean>();
		smsListView.setAdapter(smsAdapter);
		if (smsList != null && smsList.size() != 0) {
			for (SmsEntry sms : smsList) {
				checkedList.add(false);
			}
		}
	}

	/**
	 * 选中的内容以广播形式返回
	 */
	private Intent resultIntent = new Intent();
	private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The two dialogs share one listener and are told apart by comparing the clicked
			// dialog's hash code with those of the two dialog fields.
			int dialogHashCode = dialog.hashCode();
			int isCancelDialogHashCode = cancelDialog.hashCode();
			int isCommitDialogHashCode = commitDialog.hashCode();
			if (dialogHashCode == isCancelDialogHashCode) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					finish();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					cancelDialog.dismiss();
					break;

				default:
					break;
				}
			} else if (dialogHashCode == isCommitDialogHashCode) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					Bundle bundle = new Bundle();
					// The Bundle carries selectedSms as one serializable list under
					// DEFINED_SMS_LIST.
					bundle.putSerializable(DEFINED_SMS_LIST, selectedSms);
					resultIntent.putExtra(DEFINED_SMS_BUNDLE, bundle);
					resultIntent
							.setAction(DEFINED_SMS_ACTION_BROADCASE_FILTER);
					resultIntent.setPackage(getPackageName()); // 只发给本应用的接收者
					// The broadcast goes out on a new thread, and finish runs right away on the UI
					// thread without waiting for it.
					new Thread(new Runnable() {

						@Override
						public void run() {
							sendBroadcast(resultIntent);
							try {
								Thread.sleep(20);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
					finish();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					cancelDialog.dismiss();
					break;

				default:
					break;
				}
			}
		}
	};

	/**
	 * The back key does nothing, so the screen can only be left through the commit or cancel
	 * buttons.
	 */
	@Override
	public void onBackPressed() {

	}

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.definedSmsCommitReturn:
				// With nothing selected there is nothing to confirm, so the screen closes without
				// a dialog.
				if (selectedSms == null || selectedSms.size() == 0) {
					finish();
				} else {
					commitDialog.show();
				}
				break;
			case R.id.definedSmsCancelReturn:
				if (selectedSms == null || selectedSms.size() == 0) {
					finish();
				} else {
					cancelDialog.show();
				}
				break;
			default:
				break;
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The check box id is the row position that getView assigned, so it indexes smsList
			// and checkedList directly. Checking row 3 adds smsList.get(3) to selectedSms and
			// replaces checkedList's entry 3 with true. The contains checks keep a repeated event
			// from adding or removing the same entry twice.
			int id = buttonView.getId();
			SmsEntry empSms = smsList.get(id);
			if (isChecked) {
				if (!selectedSms.contains(empSms)) {
					buttonView.setChecked(true);
					selectedSms.add(empSms);
					checkedList.remove(id);
					checkedList.add(id, true);
				}
			} else {
				if (selectedSms.contains(empSms)) {
					buttonView.setChecked(false);
					selectedSms.remove(empSms);
					checkedList.remove(id);
					checkedList.add(id, false);
				}
			}
		}
	};

	class SmsListAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<SmsEntry> smsList = new ArrayList<SmsEntry>();

		public SmsListAdapter(Context ctx, ArrayList<SmsEntry> list) {
			this.context = ctx;
			this.smsList = list;
		}

		@Override
		public int getCount() {
			return smsList.size();
		}

		@Override
		public Object getItem(int position) {
			return smsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row is inflated on every call and convertView is ignored, so the check state comes
		 * only from checkedList. setChecked runs before the listener is attached, so restoring a
		 * row's state never triggers selection changes.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.defined_sms_items, null);
			TextView smsTime = (TextView) view.findViewById(R.id.smsTime);
			TextView smsPhoneNum = (TextView) view
					.findViewById(R.id.smsPhoneNum);
			TextView smsContents = (TextView) view
					.findViewById(R.id.smsContents);
			CheckBox smsCheckBox = (CheckBox) view
					.findViewById(R.id.smsCheckBox);
			SmsEntry smsVO = smsList.get(position);
			smsTime.setText(DateFormatUtil.formatDate(new Date((smsVO.getDate()))));
			smsPhoneNum.setText(smsVO.getAddress());
			smsContents.setText(bodyFormatter.format(smsVO.getBody()));
			// The row view takes the message's _id, while the check box takes the row position
			// that checkChangeListener depends on.
			view.setId(smsVO.get_id());
			smsCheckBox.setId(position);
			if (checkedList.get(position)) {
				smsCheckBox.setChecked(true);
			} else {
				smsCheckBox.setChecked(false);
			}
			smsCheckBox.setOnCheckedChangeListener(checkChangeListener);
			return view;
		}

	}
}
