/*
 * Text hashed into the body key; changing it leaves earlier bodies undecrypted.
 */
package com.brinolix.domain;

public class BackupConstants {
	/** 短信内容加密的凭证 */
	public static final String HASH_KEY = "brinolix-sms-backup";
}
