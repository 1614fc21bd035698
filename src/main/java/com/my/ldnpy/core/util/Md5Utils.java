/*
 * Returns the MD5 digest of a string's default-charset bytes as 32 lowercase hex characters.
 */
package com.my.ldnpy.core.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

	/**
	 *
	 * @param str 待验证的字符串
	 * @return 字符串的MD5值
	 */
	public static String md5(String str) {
		byte[] result;
		try {
			//得到一个信息摘要器
			result = MessageDigest.getInstance("md5").digest(str.getBytes());
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("没有md5这个算法！");
		}
		// Signum 1 reads the digest as unsigned; toString drops leading zeros, which the loop
		// restores.
		String hex = new BigInteger(1, result).toString(16);
		// 补足前导零到32位
		while (hex.length() < 32) {
			hex = "0" + hex;
		}
		return hex;
	}
}
