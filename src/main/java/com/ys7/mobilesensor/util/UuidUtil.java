/*
 * Derives identifiers from SHA-256 digests of user fields, and creates random signatures and
 * six-character codes from random UUIDs.
 */
package com.ys7.mobilesensor.util;

import java.util.UUID;

public class UuidUtil {

	/**
	 * Builds a 64-character identifier by XOR-ing the SHA-256 hex digests of the three inputs.
	 */
	public static String GenerateUuid(String name, String pwd, String phone) {
		String sName = share256Util.getSHA256(name);
		String sPwd = share256Util.getSHA256(pwd);
		String sPhone = share256Util.getSHA256(phone);

		// 将三个加密后的字符串每位按位异或组成最后的字符串 32位
		StringBuilder strPhoneName = new StringBuilder();
		StringBuilder strPhonePwd = new StringBuilder();

		// Each of the 32 passes mixes opposite digest halves; at i=0 the first half gets
		// name[0]^pwd[32]^phone[0] and the second gets name[32]^pwd[0]^phone[32]. Each digest must
		// have at least 64 characters, or charAt throws.
		for (int i = 0; i < 64 / 2; i++) {
			char nameLow, pwdHigh, phoneLow, nameHigh, pwdLow, phoneHigh;
			nameLow = sName.charAt(i);
			pwdHigh = sPwd.charAt(i + 32);
			phoneLow = sPhone.charAt(i);

			nameHigh = sName.charAt(i + 32);
			pwdLow = sPwd.charAt(i);
			phoneHigh = sPhone.charAt(i + 32);

			strPhoneName.append((char) (nameLow ^ pwdHigh ^ phoneLow));
			strPhonePwd.append((char) (nameHigh ^ pwdLow ^ phoneHigh));

		}

		return strPhoneName.toString() + strPhonePwd.toString();
	}

	/**
	 * generate sign
	 */
	public static String GenerateSignature() {
		// A random UUID string has 36 characters; dropping its four hyphens leaves 32 lowercase
		// hex digits.
		String str = UUID.randomUUID().toString().replace("-", "");
		return str;
	}

	public String GenerateIdentifyCode() {

		// 6位随机识别码
		String strRid = UUID.randomUUID().toString().replace("-", "");
		// 32 - 6 = 26, so the substring keeps the last six hex digits.
		int location = strRid.length() - 6;
		String strCode = strRid.substring(location);
		return strCode.toUpperCase();
	}
}
