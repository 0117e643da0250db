/*
 * Returns the MD5 digest of a string's UTF-8 bytes as lowercase hexadecimal; a null string throws
 * NullPointerException.
 */
package com.lc.ibps.base.core.encrypt;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

/**
 * 加密工具类。
 */
public class EncryptUtil {

	/**
	 * MD5摘要，返回小写的十六进制字符串。
	 * @param str
	 * @return
	 */
	public static String encryptMd5(String str) {
		return DigestUtils.md5DigestAsHex(str.getBytes(StandardCharsets.UTF_8));
	}
}
