/*
 * Encrypts and decrypts with DES under a key given as a string, and can wrap the ciphertext in
 * Base64 through Base643. Each call builds a fresh key and Cipher from the stored key bytes, so an
 * instance keeps no cipher state between calls. The string helpers only chain the byte methods
 * with Base64 encoding or decoding.
 */
package com.evtanix.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import unnamed.Base643;

	public class DESCrypt {
		
		public DESCrypt(String key) {
			super();
			// getBytes uses the platform default charset. DESKeySpec later reads the first 8 bytes
			// and throws InvalidKeyException when there are fewer.
			this.key = key.getBytes();
		}
		private byte[] key;

		public byte[] encrypt(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
			SecureRandom sr = new SecureRandom(); 
			DESKeySpec dks = new DESKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(dks); 
			// Plain "DES" leaves the mode and padding to the provider default, so decryption
			// matches only under the same provider settings used to encrypt.
			Cipher cipher = Cipher.getInstance("DES"); 
			cipher.init(Cipher.ENCRYPT_MODE, securekey, sr); 
			return cipher.doFinal(data);
		}
		
		public byte[] decrypt(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
			SecureRandom sr = new SecureRandom(); 
			DESKeySpec dks = new DESKeySpec(key); 
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(dks); 
			Cipher cipher = Cipher.getInstance("DES"); 
			cipher.init(Cipher.DECRYPT_MODE, securekey, sr); 
			return cipher.doFinal(data);
		}
		
		public String decryptFromBase64(String string) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
			// Decodes with flags 0 and builds the plaintext with the default charset, matching the
			// getBytes call in encryptToBase64.
			return new String(this.decrypt(DESCrypt.decodeBase64(string)));
		}
	
		public static byte[] decodeBase64(String param){
			return 
			Base643.decode(param, 0);
		}
		
		public String encryptToBase64(String param, int flag) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
			if (param == null) {
			    return null;
			}
				return Base643.encode(this.encrypt(param.getBytes()),flag);
		}
		
		public String decryptFromBase64(String string, int flags) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
			return new String(this.decrypt(Base643.decode(string, flags)));
		}
		
	}
