/*
 * Encrypts data with an RSA public key read from a file and returns the ciphertext as Base64 text.
 * The file-name constructor reads the file's bytes, Base64-decodes them into an X.509 key spec and
 * builds the public key. encrypt then uses that key with PKCS#1 v1.5 padding.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 描述：公钥加密
 */
public class RsaEncryptor {

	/**
	 *  分块加密的大小
	 */
	public static int maxEncryptSize = 117;
	private PublicKey publicKey;

	public RsaEncryptor() {
	}

	/**
	 * 根据密钥实例化加密
	 */
	public RsaEncryptor(String fileName) throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] key64 = CacheStorage.readFileBytes(fileName);
		X509EncodedKeySpec pKeySpec = new X509EncodedKeySpec(android.util.Base64.decode(key64, 0));
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		publicKey = keyFactory.generatePublic(pKeySpec);
	}

	public String encrypt(byte[] encryptData) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// A new Cipher is created on each call. A single doFinal means the input must fit in one
		// RSA block: key size in bytes minus 11 for the padding.
		Cipher engineer = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		engineer.init(Cipher.ENCRYPT_MODE,publicKey);
		AppLog.logDebug("RSAEngineer", android.util.Base64.encodeToString(engineer.doFinal(encryptData), 0));
		// DEFAULT flags insert line breaks into longer Base64 output.
		return android.util.Base64.encodeToString(engineer.doFinal(encryptData), 0);
	}
}
