/*
 * Checks an RSA signature over text, where the public key arrives as Base64-encoded X.509 bytes
 * and the signature as Base64. SHA1withRSA verification runs over the text's UTF-8 bytes, and any
 * exception, such as bad Base64 or key data, yields false.
 */
package com.welvaren.net;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public final class RsaVerifier {
	public static boolean verifySignature(String plainText, String signatures, String publicKey) {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			byte[] encodedKey = Base64.decode(publicKey);
			PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
			Signature signature = Signature.getInstance("SHA1WithRSA");  

			signature.initVerify(pubKey);
			signature.update(plainText.getBytes("utf-8"));
			return signature.verify(Base64.decode(signatures));

		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.logError(e);
		}

		return false;
	}
}
