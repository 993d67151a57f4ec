/*
 * Sends one SMTP e-mail whose first part is UTF-8 text and whose further parts are the attached
 * files. A caller fills a MultiMailSenderInfo through its setters and passes it to
 * sendAttachFileEmail, which reads the fields directly to build the session properties, an
 * optional password authenticator and the multipart message. Any exception, including one from an
 * unset field, is printed and reported as false instead of thrown.
 */
package com.brinolix.backup.email;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/** 通过 SMTP 发送带附件的邮件 */
public class MultiMailsender {

	/** 发送带附件的邮件，成功返回 true，任何失败返回 false */
	public static boolean sendAttachFileEmail(MultiMailSenderInfo info) {
		try {
			Properties props = new Properties();
			props.put("mail.smtp.host", info.mailServerHost);
			props.put("mail.smtp.port", info.mailServerPort);
			// JavaMail attempts SMTP AUTH only when this is "true", which matches the
			// authenticator built below under the same flag.
			props.put("mail.smtp.auth", String.valueOf(info.validate));
			// STARTTLS is always requested; JavaMail upgrades the connection only when the server
			// offers it, since starttls.required is not set.
			props.put("mail.smtp.starttls.enable", "true");
			Authenticator authenticator = null;
			if (info.validate) {
				final PasswordAuthentication auth = new PasswordAuthentication(info.userName, info.password);
				authenticator = new Authenticator() {
					@Override
					protected PasswordAuthentication getPasswordAuthentication() {
						return auth;
					}
				};
			}
			Message message = new MimeMessage(Session.getInstance(props, authenticator));
			message.setFrom(new InternetAddress(info.fromAddress));
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(info.toAddress));
			message.setSubject(info.subject);
			message.setSentDate(new Date());
			Multipart multipart = new MimeMultipart();
			MimeBodyPart textPart = new MimeBodyPart();
			// The text goes first, so attachments start at part index 1.
			textPart.setText(info.content, "UTF-8");
			multipart.addBodyPart(textPart);
			// A null attachFileNames throws here and the method returns false; an empty array
			// sends the text alone.
			for (String fileName : info.attachFileNames) {
				MimeBodyPart filePart = new MimeBodyPart();
				FileDataSource source = new FileDataSource(fileName);
				filePart.setDataHandler(new DataHandler(source));
				// The header gets the file's last path element rather than the full path passed
				// in, encoded so that non-ASCII names survive.
				filePart.setFileName(MimeUtility.encodeText(source.getName()));
				multipart.addBodyPart(filePart);
			}
			message.setContent(multipart);
			Transport.send(message);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 发送邮件所需的信息 */
	public static class MultiMailSenderInfo {
		private String mailServerHost;
		private String mailServerPort;
		/**
		 * When false, userName and password are not used and no authenticator is given.
		 */
		private boolean validate;
		private String userName;
		private String password;
		private String fromAddress;
		private String toAddress;
		private String subject;
		private String content;
		private String[] attachFileNames;

		public void setMailServerHost(String mailServerHost) {
			this.mailServerHost = mailServerHost;
		}

		public void setMailServerPort(String mailServerPort) {
			this.mailServerPort = mailServerPort;
		}

		public void setValidate(boolean validate) {
			this.validate = validate;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public void setFromAddress(String fromAddress) {
			this.fromAddress = fromAddress;
		}

		public void setToAddress(String toAddress) {
			this.toAddress = toAddress;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setAttachFileNames(String[] attachFileNames) {
			this.attachFileNames = attachFileNames;
		}
	}
}
