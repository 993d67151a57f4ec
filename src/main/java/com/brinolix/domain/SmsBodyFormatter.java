/*
 * Encrypts SMS bodies for the backup file and decrypts them for the list. setKey must run first:
 * it hashes the passphrase with SHA-256 into a 32-byte AES key, held in a static field that all
 * instances share. The output is Base64 of a fresh random 12-byte IV followed by the GCM
 * ciphertext and its 16-byte tag.
 */
package com.brinolix.domain;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 短信内容的加密与解密：AES/GCM，密钥取凭证的 SHA-256；密文为 Base64 文本（随机 IV 在前），
 * 能原样写入 XML 备份文件。
 */
public class SmsBodyFormatter {
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private static SecretKeySpec key;

	public static void setKey(String hashKey) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest(hashKey.getBytes(StandardCharsets.UTF_8));
			key = new SecretKeySpec(digest, "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(String body) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
			byte[] sealed = cipher.doFinal(body.getBytes(StandardCharsets.UTF_8));
			// For a 6-byte UTF-8 body: 12 IV bytes + 6 ciphertext bytes + 16 tag bytes = 34 bytes,
			// or 48 Base64 characters.
			byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
			System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 解密；不是本凭证加密的文本（如未加密时备份的短信）原样返回 */
	public String decrypt(String text) {
		try {
			byte[] in = Base64.decode(text, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
			return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException | GeneralSecurityException e) {
			return text;
		}
	}

	/** 列表中显示的短信内容：加密的解密后显示，未加密的原样显示 */
	public String format(String body) {
		return decrypt(body);
	}
}
