package com.common.rsa;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts a password with the platform's public key, so that only the platform can read it.
 */
public class JaldaNixRsa {

	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCWvQchqSVAfH6vfzlN3Yfizv2mZ75faRXuEkBjiKopxp9y60O/THeBdk+asWxeK4LNMcmQ7zg91cTkO49kMVoHDt82nK7PiIGnOmSbxnekj0AHPPNGtb5N8SFLGFE7TW68njWevA2ABZw2pm6x5VcksOca3kQWKctuxLBV6MC2qwIDAQAB";

	/** The text RSA-encrypted (PKCS#1 padding), in Base64; empty when it cannot be done. */
	public static String rsaEncrypt(String text) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
