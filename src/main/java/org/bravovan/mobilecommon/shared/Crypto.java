package org.bravovan.mobilecommon.shared;

import android.content.Context;
import android.content.res.Resources;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bravovan.mobilecommon.R;

/**
 * Symmetric encryption of text with the crypto_* settings: the key is the MD5 digest of the four
 * octet strings joined, and serves as the IV too. Cipher text is base64. A context must be set
 * before use.
 */
public class Crypto {
	private static Context _context = null;

	public static void SetContext(Context context) {
		_context = context;
	}

	public static String encrypt(String text) throws Exception {
		byte[] data = getCipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(data);
	}

	public static String decrypt(String text) throws Exception {
		byte[] data = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text));
		return new String(data, StandardCharsets.UTF_8);
	}

	private static Cipher getCipher(int mode) throws Exception {
		if (_context == null)
			throw new IllegalStateException("Crypto has no context");
		Resources res = _context.getResources();
		String secret = res.getString(R.string.crypto_firstoctect) + res.getString(R.string.crypto_secondoctect)
				+ res.getString(R.string.crypto_thirdoctect) + res.getString(R.string.crypto_fourthoctect);
		byte[] key = MessageDigest.getInstance("MD5").digest(secret.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance(res.getString(R.string.crypto_algorithmpadding));
		cipher.init(mode, new SecretKeySpec(key, res.getString(R.string.crypto_algorithm)), new IvParameterSpec(key));
		return cipher;
	}
}
