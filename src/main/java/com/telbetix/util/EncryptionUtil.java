/*
 * Computes the MD5 digest of a byte array as a lowercase hexadecimal string, returning null when
 * the MD5 algorithm cannot be obtained.
 */
package com.telbetix.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.bind.DatatypeConverter;

public class EncryptionUtil {
	
	public static String md5(byte[] bytes) {
		String md5 = null;
		try {
			byte[] md5digest = MessageDigest.getInstance("MD5").digest(bytes);
			md5 = DatatypeConverter.printHexBinary(md5digest).toLowerCase();
		} catch (NoSuchAlgorithmException e) {}
		return md5;
	}	

}
