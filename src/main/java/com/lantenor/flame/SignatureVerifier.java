package com.lantenor.flame;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the signature that Play puts on purchase data: SHA1withRSA over the data, with the
 * app's base64 X.509 public key.
 */
public final class SignatureVerifier {

	/**
	 * Returns null when the text is not a base64 RSA public key.
	 */
	public static PublicKey decodePublicKey(String base64Key) {
		try {
			byte[] encoded = Base64.decode(base64Key, Base64.DEFAULT);
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * False for a missing key, a signature that is not base64, or one that does not match.
	 */
	public static boolean verify(PublicKey key, String signedData, String base64Signature) {
		if (key == null) {
			return false;
		}
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes(StandardCharsets.UTF_8));
			return sig.verify(Base64.decode(base64Signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}
}
