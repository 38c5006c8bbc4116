/*
 * Encrypts and decrypts short strings with AES in CBC mode with PKCS5 padding, using a key and IV
 * fixed in this class. AES_Encode appends a marker to the text, encrypts it through aesEncryptCbc,
 * then Base64-encodes and URL-encodes the bytes. AES_Decode undoes those layers in reverse order
 * and decrypts through aesDecryptCbc. The static len holds the ciphertext length from the latest
 * AES_Encode call and is shared by every caller.
 */
package com.brilavik.common;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Base64;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@TargetApi(Build.VERSION_CODES.GINGERBREAD) 
public class AES256Cipher {

	/**
	 * IV text that the cipher helpers pad or cut to 16 bytes; changing it stops text encoded with
	 * the old value from decoding.
	 */
	public static String IV = "SAMPLEVENDORIV16";
	/**
	 * Byte count of the last ciphertext from AES_Encode; it is reset to 0 at the start of each
	 * call.
	 */
	public static int len = 0;
	
	public static  String AES_Encode(String str) throws java.io.UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		len = 0;
		// The marker is encrypted along with the text, so decoding that output gives back the text
		// with the marker still on the end; AES_Decode does not strip it.
		str += "&end=";
		byte[] securityByte = aesEncryptCbc("YOUR_AES_256_KEY_PLACEHOLDER_32B", str, IV);
		len = securityByte.length;

		
	    // Flag 0 is Base64.DEFAULT, which wraps long output with newlines, so these are removed
	    // before URL-encoding turns '+', '/' and '=' into escapes that fit in a query string.
	    return URLEncoder.encode(Base64.encodeToString(securityByte, 0).replace("\n", ""),"UTF-8");
	}
	
	public static  String AES_Decode(String str) throws java.io.UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		// URL-decode first, then Base64-decode, giving the raw ciphertext bytes that AES_Encode
		// produced.
		byte[] key= Base64.decode(URLDecoder.decode(str,"UTF-8"), 0);
		byte[] decrptByte = aesDecryptCbc("YOUR_AES_256_KEY_PLACEHOLDER_32B", key, IV);
		return new String(decrptByte,"UTF-8");
	}
	

	public static byte[] aesEncryptCbc(String sKey, String sText, String sInitVector) {
		byte[] encrypted=null;
		try {
			// Arrays.copyOf pads the UTF-8 key bytes with zero bytes or cuts them to exactly 32
			// bytes, which selects AES-256.
			byte[] key = Arrays.copyOf(sKey.getBytes("UTF-8"), 32);
			byte[] text =  sText.getBytes("UTF-8");
			if (sInitVector != null) {
				// CBC needs an IV of exactly one 16-byte block, so the IV bytes are padded or cut
				// to that length.
				byte[] iv = Arrays.copyOf(sInitVector.getBytes("UTF-8"), 16);
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");	
				IvParameterSpec ips = new IvParameterSpec(iv);
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
						ips);
				encrypted = cipher.doFinal(text);
			} else {
				// With a null IV, init is given no IvParameterSpec and the provider chooses the IV
				// itself.
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding" );
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
				encrypted = cipher.doFinal(text);
			}
	
		}catch(Exception e) {
			encrypted = null;
			e.printStackTrace();
		}
		return encrypted;
	}
	
	/**
	 * Decrypting counterpart of aesEncryptCbc, sizing the key to 32 bytes and the IV to 16 bytes
	 * in the same way. It returns the plaintext bytes, or null when anything fails, for example a
	 * padding error from a wrong key or IV.
	 */
	private static byte[] aesDecryptCbc(String sKey, byte[] encrypted, String sInitVector) {
	   
		byte[] decrypted=null;
		try {
			byte[] key = Arrays.copyOf(sKey.getBytes("UTF-8"), 32);
			
			if(sInitVector!=null){
				
				byte[] iv = Arrays.copyOf(sInitVector.getBytes("UTF-8"), 16);
				System.out.println(iv.length);
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				IvParameterSpec ips = new IvParameterSpec(iv);
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), ips);
				decrypted = cipher.doFinal(encrypted);
			}
			else{
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding" );
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
				decrypted = cipher.doFinal(encrypted);
			}

			
		}catch(Exception e) {
			decrypted = null;
			e.printStackTrace();
		}
		return decrypted;


	}


}
