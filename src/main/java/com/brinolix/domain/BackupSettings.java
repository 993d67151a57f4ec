/*
 * Maps a mailbox domain to its SMTP host and port, filled once when the class loads.
 */
package com.brinolix.domain;

import java.util.HashMap;
import java.util.Map;

/** 邮箱域名对应的 SMTP 服务器与端口 */
public class BackupSettings {
	public static final Map<String, String> SMTP_HOST_MAP = new HashMap<String, String>();
	public static final Map<String, String> SMTP_PORT_MAP = new HashMap<String, String>();

	static {
		String[] domains = { "163.com", "126.com", "qq.com", "sina.com", "gmail.com" };
		for (String domain : domains) {
			SMTP_HOST_MAP.put(domain, "smtp." + domain);
			SMTP_PORT_MAP.put(domain, "25");
		}
		// Replaces the 25 that the loop set, so gmail.com gets port 587.
		SMTP_PORT_MAP.put("gmail.com", "587");
	}
}
