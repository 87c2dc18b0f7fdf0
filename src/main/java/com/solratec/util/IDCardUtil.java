/*
 * Checks length, digits, birth date and check character in that order and returns at the first
 * failure, so only one error text is ever given.
 */
package com.solratec.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks an 18-character PRC resident ID number: 17 digits (6-digit area code, yyyyMMdd birth
 * date, 3-digit sequence) and a check character from ISO 7064 MOD 11-2.
 */
public class IDCardUtil {
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CHARS = "10X98765432";

	/**
	 * Returns "1" when the number is valid, otherwise a short error text. For example
	 * "11010519491231002X" gives "1".
	 */
	public static String IDCardValidate(String idCard) {
		if (idCard == null || idCard.length() != 18) {
			return "身份证号码长度应该为18位";
		}
		String body = idCard.substring(0, 17);
		if (!body.matches("\\d{17}")) {
			return "身份证号码前17位应该都是数字";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Non-lenient parsing rejects dates such as 19490230 instead of rolling them into March.
		format.setLenient(false);
		try {
			Date birth = format.parse(body.substring(6, 14));
			if (birth.after(new Date()) || Integer.parseInt(body.substring(6, 10)) < 1900) {
				return "身份证生日不在有效范围";
			}
		} catch (ParseException e) {
			return "身份证生日无效";
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (body.charAt(i) - '0') * WEIGHTS[i];
		}
		// For the sample number the weighted sum is 167; 167 % 11 is 2, and CHECK_CHARS at index 2
		// is 'X'. Upper-casing lets a trailing 'x' pass too.
		if (Character.toUpperCase(idCard.charAt(17)) != CHECK_CHARS.charAt(sum % 11)) {
			return "身份证校验码无效";
		}
		return "1";
	}
}
