/*
 * Shows and edits the backup preferences. On creation it reads stored ints and strings from
 * PreferenceStore, reflects them on check boxes and radio buttons, and copies the stored email and
 * password into display views. While the screen is open, listeners record radio choices in fields
 * that stay -1 until a group changes, and copy typed text into the display views. The save button
 * runs saveSettings. It checks the email only when the effective backup way is 1. It then writes
 * each key back, using the loaded value wherever the user made no new choice.
 */
package com.brinolix.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brinolix.domain.PreferenceStore;

import java.util.regex.Pattern;

public class BackupSettingsActivity extends Activity {

	/**
	 * Loaded values. saveSettings falls back to them when the user changed nothing, so they must
	 * hold what was stored when the screen opened.
	 */
	private int backupDatas;
	private int smsBodySecret;
	private int smsBackupType;
	private int contactBackupType;
	private int backupWay;
	private String backupEmailAddress;
	private String backupEmailPass;
	private PreferenceStore prefs;
	private EditText emailEdit;
	private EditText emailPassEdit;
	private TextView emailDisplay;
	private TextView emailPassDisplay;
	private TextView passMaskDisplay;
	private CheckBox backupSmsCheckBox;
	private CheckBox secretBodyCheckBox;
	private RadioButton allSmsRadio;
	private RadioButton freeSmsRadio;
	private RadioButton inboxSmsRadio;
	private RadioButton sentSmsRadio;
	private RadioButton draftSmsRadio;
	private RadioButton sdCardRadio;
	private RadioButton emailRadio;
	private RadioButton unusedWayRadio;
	private RadioGroup smsBackupRadioGroup;
	private RadioGroup backupWayGroup;
	private Button saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set);
		init();
	}

	private void init() {
		saveButton = (Button) findViewById(R.id.testData);
		smsBackupRadioGroup = (RadioGroup) findViewById(R.id.smsBackUpRadioGroup);
		emailEdit = (EditText) findViewById(R.id.set_bunding_email);
		emailPassEdit = (EditText) findViewById(R.id.set_bunding_email_pass);
		emailDisplay = (TextView) findViewById(R.id.display_bunding_email);
		emailPassDisplay = (TextView) findViewById(R.id.display_bunding_email_pass);
		passMaskDisplay = (TextView) findViewById(R.id.display_bunding_email_pass_point);
		backupSmsCheckBox = (CheckBox) findViewById(R.id.sms_backUp);
		secretBodyCheckBox = (CheckBox) findViewById(R.id.sms_body_secret);
		allSmsRadio = (RadioButton) findViewById(R.id.sms_backUp_all);
		freeSmsRadio = (RadioButton) findViewById(R.id.sms_backUp_free);
		inboxSmsRadio = (RadioButton) findViewById(R.id.sms_backUp_inbox);
		sentSmsRadio = (RadioButton) findViewById(R.id.sms_backUp_sent);
		draftSmsRadio = (RadioButton) findViewById(R.id.sms_backUp_draft);
		backupWayGroup = (RadioGroup) findViewById(R.id.backupWay);
		sdCardRadio = (RadioButton) findViewById(R.id.backUp_to_sdCard);
		emailRadio = (RadioButton) findViewById(R.id.backUp_to_email);
		// Settings are applied before any listener is attached, so the setChecked calls made while
		// loading neither show toasts nor overwrite the -1 choice fields.
		loadSettings();
		backupSmsCheckBox.setOnCheckedChangeListener(checkChangeListener);
		secretBodyCheckBox.setOnCheckedChangeListener(checkChangeListener);
		emailEdit.addTextChangedListener(emailWatcher);
		emailEdit.setOnTouchListener(touchListener);
		emailPassEdit.setOnTouchListener(touchListener);
		emailPassEdit.addTextChangedListener(passWatcher);
		emailEdit.setOnFocusChangeListener(focusListener);
		emailPassEdit.setOnFocusChangeListener(focusListener);
		smsBackupRadioGroup.setOnCheckedChangeListener(radioChangeListener);
		backupWayGroup.setOnCheckedChangeListener(radioChangeListener);
		saveButton.setOnClickListener(clickListener);
	}
	/**
	 * 从外部文件上载入保存信息进行初始化
	 */
	private void loadSettings() {
		// Keys must be spelled exactly as in saveSettings, or a saved value is never read back.
		// BACKUP_DATAS defaults to 2, so on a first run the SMS box is checked; the secret flag
		// defaults to 1 (checked).
		prefs = PreferenceStore.getInstance(this, Context.MODE_PRIVATE);
		backupDatas = prefs.getInt("BACKUP_DATAS", 2);
		smsBodySecret = prefs.getInt("SMS_BODY_IS_SECRET", 1);
		smsBackupType = prefs.getInt("SMS_BACKUP_TYPE", 0);
		contactBackupType = prefs.getInt("CONTACT_BACKUP_TYPE", 0);
		backupWay = prefs.getInt("BUCKUP_WAY", 0);
		backupEmailAddress = prefs.getString("BACKUP_EAMIL_ADDRESS",
				null);
		backupEmailPass = prefs.getString("BACKUP_EMAIL_PASS", null);

		restoreBackupDatas(backupDatas);
		applySmsBodySecret(smsBodySecret);
		applySmsBackupType(smsBackupType);
		applyBackupWay(backupWay);

		if (backupEmailAddress != null) {
			emailDisplay.setText(backupEmailAddress);
		}
		// The mask has one asterisk per stored character, so a 6-character password shows as
		// "******".
		if (backupEmailPass != null) {
			emailPassDisplay.setText(backupEmailPass);
			StringBuilder mask = new StringBuilder();
			int length = backupEmailPass.length();
			for (int i = 0; i < length; i++) {
				mask.append("*");
			}
			passMaskDisplay.setText(mask);
		}
	}

	/**
	 * Only codes 0 (SMS) and 2 (SMS and contacts) check the SMS box. Any other code, such as 1,
	 * leaves the box in its layout state.
	 */
	private void restoreBackupDatas(int backupDatas) {
		switch (backupDatas) {
		case 0:// sms backup had checked
			backupSmsCheckBox.setChecked(true);
			break;
		case 2:// sms and contacts were checked
			backupSmsCheckBox.setChecked(true);
			break;
		}
	}

	/**
	 * Codes other than 0 and 1 leave the box untouched.
	 */
	private void applySmsBodySecret(int smsBodySecretConfig) {
		switch (smsBodySecretConfig) {
		case 0:
			secretBodyCheckBox.setChecked(false);
			break;
		case 1:
			secretBodyCheckBox.setChecked(true);
			break;
		}
	}

	/**
	 * This mapping must match the codes radioChangeListener produces, so a saved value
	 * round-trips. For example, a stored 3 checks sentSmsRadio, and picking that button saves 3
	 * again.
	 */
	private void applySmsBackupType(int smsBackUpType) {
		switch (smsBackUpType) {
		case 0:
			allSmsRadio.setChecked(true);
			break;
		case 1:
			freeSmsRadio.setChecked(true);
			break;
		case 2:
			inboxSmsRadio.setChecked(true);
			break;
		case 3:
			sentSmsRadio.setChecked(true);
			break;
		case 4:
			draftSmsRadio.setChecked(true);
			break;
		}
	}

	/**
	 * 0 selects SD card and 1 selects email, the same codes radioChangeListener assigns for the
	 * backupWay group.
	 */
	private void applyBackupWay(int backUpWay) {
		switch (backUpWay) {
		case 0:
			sdCardRadio.setChecked(true);
			break;
		case 1:
			emailRadio.setChecked(true);
			break;
		case 2:
			unusedWayRadio.setChecked(true);
			break;
		}
	}

	/**
	 * 选择框选项改变事件处理
	 */
	private boolean smsChecked = false;
	private boolean contactChecked = false;
	private boolean secretChecked = false;
	/**
	 * -1 means the user has not touched that group since the screen opened, and saveSettings then
	 * writes the loaded value instead.
	 */
	private int smsTypeChoice = -1;
	private int contactTypeChoice = -1;
	private int wayChoice = -1;
	/**
	 * Only shows toasts. The check state itself is read from the boxes at save time, not kept
	 * here.
	 */
	private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			int id = buttonView.getId();
			switch (id) {
			case R.id.sms_backUp:
				if (isChecked) {
					Toast.makeText(BackupSettingsActivity.this, "选择了短信备份",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(BackupSettingsActivity.this, "取消了短信备份",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.sms_body_secret:
				if (isChecked) {
					Toast.makeText(BackupSettingsActivity.this, "短信内容加密",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(BackupSettingsActivity.this, "短信内容不加密",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 运用RadioGroup方式，不用单个RadioButton处理
	 */
	private RadioGroup.OnCheckedChangeListener radioChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			// Dispatches first on which group fired, then maps the checked button id to its
			// integer code. For example, checking sms_backUp_inbox sets smsTypeChoice to 2.
			int id = radioGroup.getId();
			switch (id) {
			case R.id.smsBackUpRadioGroup:
				switch (checkedId) {
				case R.id.sms_backUp_all:
					smsTypeChoice = 0;
					break;
				case R.id.sms_backUp_free:
					smsTypeChoice = 1;
					break;
				case R.id.sms_backUp_inbox:
					smsTypeChoice = 2;
					break;
				case R.id.sms_backUp_sent:
					smsTypeChoice = 3;
					break;
				case R.id.sms_backUp_draft:
					smsTypeChoice = 4;
					break;
				}
				break;
			case R.id.backupWay:
				switch (checkedId) {
				case R.id.backUp_to_sdCard:
					wayChoice = 0;
					break;
				case R.id.backUp_to_email:
					wayChoice = 1;
					break;
				}
				break;
			}
		}
	};

	/**
	 * 保存所作的选择，保存了返回 true
	 */
	private boolean saveSettings() {
		// The booleans are refreshed from the widgets here, so they reflect the final screen state
		// whatever toggling happened before.
		smsChecked = backupSmsCheckBox.isChecked();
		secretChecked = secretBodyCheckBox.isChecked();
		// Email and password come from the display views, not the edit fields. The watchers keep
		// these in step with typing, and they still hold the loaded values if nothing was typed.
		String email = emailDisplay.getText().toString().trim();
		String emailPass = emailPassDisplay.getText().toString().trim();
		//邮箱格式不合法
		if ((wayChoice == -1 ? backupWay : wayChoice) == 1) {
			if (email == null
					|| email.length() == 0
					|| !Pattern
							.matches(
									"(\\w[\\w\\.\\-]*)@(\\w[\\w\\-]*\\.)+[a-z]+$",
									email)) {
				Toast.makeText(this, "邮箱格式不合法，请重新输入",
						Toast.LENGTH_LONG).show();
				return false;
			} else {
				// The address is stored before the password is checked, so it stays saved even
				// when the empty-password branch returns false.
				prefs.putString2("BACKUP_EAMIL_ADDRESS", email);
				if (emailPass == null || emailPass.length() == 0) {
					Toast.makeText(this, "请输入绑定密码",
							Toast.LENGTH_LONG).show();
					return false;
				} else {
					prefs.putString2("BACKUP_EMAIL_PASS", emailPass);
				}
			}
		}
		System.out.println(")))))"+secretChecked);
		// The secret flag is written before the nothing-selected check, so it persists even when
		// save returns false.
		if (secretChecked) prefs.putInt2("SMS_BODY_IS_SECRET", 1);
		else 	prefs.putInt2("SMS_BODY_IS_SECRET", 0);
		
		// Both kinds of data store 2, SMS only stores 0, and contacts only stores 1. Each branch
		// writes the type key only for the selected data, plus the way, and leaves the other type
		// key as it was.
		if (!smsChecked && !contactChecked) {
			String s = "你没有选择任何数据备份，不能启动备份程序";
			Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
			return false;
		} else if (smsChecked == true && contactChecked == true) {
			prefs.putInt2("BACKUP_DATAS", 2);
			prefs.putInt2("SMS_BACKUP_TYPE",
					smsTypeChoice == -1 ? smsBackupType
							: smsTypeChoice);
			prefs.putInt2("CONTACT_BACKUP_TYPE",
					contactTypeChoice == -1 ? contactBackupType
							: contactTypeChoice);
			prefs.putInt2("BUCKUP_WAY", wayChoice == -1 ? backupWay
					: wayChoice);
		} else if (smsChecked == true) {
			prefs.putInt2("BACKUP_DATAS", 0);
			prefs.putInt2("SMS_BACKUP_TYPE",
					smsTypeChoice == -1 ? smsBackupType
							: smsTypeChoice);
			prefs.putInt2("BUCKUP_WAY", wayChoice == -1 ? backupWay
					: wayChoice);
		} else if (contactChecked == true) {
			prefs.putInt2("BACKUP_DATAS", 1);
			prefs.putInt2("CONTACT_BACKUP_TYPE",
					contactTypeChoice == -1 ? contactBackupType
							: contactTypeChoice);
			prefs.putInt2("BUCKUP_WAY", wayChoice == -1 ? backupWay
					: wayChoice);
		}
		// A true result makes clickListener show the success toast.
		return true;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any failure message has already been shown inside saveSettings, so nothing more is
			// shown here.
			if (saveSettings())
				Toast.makeText(BackupSettingsActivity.this, "保存成功",
						Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * 点击邮菜框时字符处理
	 */
	private TextWatcher emailWatcher = new TextWatcher() {

		// Every edit copies the whole field into emailDisplay, the view saveSettings validates.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			System.out.println(s);
			emailDisplay.setText(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/**
	 * 点击前密码输入框时字符处理
	 */
	private StringBuilder maskBuilder = new StringBuilder();
	private TextWatcher passWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The shared builder is cleared before being rebuilt, so the mask tracks the current
			// length instead of growing. Typing a fourth character yields "****", and deleting one
			// yields "***".
			emailPassDisplay.setText(s);
			if (maskBuilder.length() > 0) {
				maskBuilder.delete(0, maskBuilder.length());
			}
			int length = s.length();
			for (int i = 0; i < length; i++) {
				maskBuilder.append("*");
			}
			passMaskDisplay.setText(maskBuilder);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * 将电子邮箱显示文件域字符显示到可编辑文本中
	 */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// When it gains focus, the email field is refilled from the display view and the
			// cursor is put at the end. That setText fires emailWatcher, which writes the same
			// text back to the display.
			int id = v.getId();
			switch (id) {
			case R.id.set_bunding_email:
				if (hasFocus) {
					emailEdit.setText(emailDisplay.getText().toString());
					emailEdit.setSelection(emailDisplay.getText().length());
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 可编辑文本框可以获取焦点
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		// Turns on touch focus for the touched field. Returning false lets the field handle the
		// touch normally, so it can then take focus and open input.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int id = v.getId();
			switch (id) {
			case R.id.set_bunding_email:
				emailEdit.setFocusableInTouchMode(true);
				break;
			case R.id.set_bunding_email_pass:
				emailPassEdit.setFocusableInTouchMode(true);
				break;
			}
			return false;
		}
	};
}
