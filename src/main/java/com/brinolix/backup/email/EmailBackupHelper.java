/*
 * Mails a backup file as an attachment to the user's own mailbox, sending from and to the same
 * address and logging in with that address's password. The SMTP host and port come from the
 * BackupSettings maps, keyed by the part of the address after "@".
 * MultiMailsender.sendAttachFileEmail does the sending and gives the boolean result.
 */
package com.brinolix.backup.email;

import com.brinolix.domain.BackupSettings;

public class EmailBackupHelper {
	
	/**
	 * 备份文件到邮箱
	 * */

	public static boolean emailBackUpFile(String backupFilePath, String bundingEmail,String bundingEmailPass) {
		String EmailTitle = "你的短信备份文件";
		String emailTextContent = "示例软件提醒您："+
				"\n请将该文件不要改名称，复制到手机sd卡的yxwbackupdata文件夹下，" +
				"如果该文件夹不存在，请先创建该文件夹，然后复制文件，之后启动该备份软件，点击还原按钮系统将根据你的配置还原，" +
				"在未还原结束后请不要退出该系统";
		MultiMailsender.MultiMailSenderInfo mailInfo = new MultiMailsender.MultiMailSenderInfo();
		
		// 截取邮箱域名
		String eMailKey = bundingEmail.trim().split("@")[1];

		mailInfo.setMailServerHost(BackupSettings.SMTP_HOST_MAP.get(eMailKey));
		mailInfo.setMailServerPort(BackupSettings.SMTP_PORT_MAP.get(eMailKey));
		mailInfo.setValidate(true);
		mailInfo.setUserName(bundingEmail.trim());  // 实际发送者
		mailInfo.setPassword(bundingEmailPass.trim()); // 您的邮箱密码
		mailInfo.setFromAddress(bundingEmail.trim()); // 设置发送邮箱
		mailInfo.setToAddress(bundingEmail.trim()); // 设置接收邮箱地址
		mailInfo.setSubject(EmailTitle);
		mailInfo.setContent(emailTextContent);
		String[] filePaths = { backupFilePath };
		mailInfo.setAttachFileNames(filePaths);
		return MultiMailsender.sendAttachFileEmail(mailInfo); // 发送带附件的邮件
	}

	

}
