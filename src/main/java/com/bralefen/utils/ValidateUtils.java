package com.bralefen.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/** Checks of what users type: passwords and ID card numbers. */
public class ValidateUtils {

	/** 6 to 16 letters, digits or ASCII symbols, no spaces. */
	private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,16}$");
	/** The weights and check characters of the 18-digit ID card number (GB 11643). */
	private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final char[] ID_CHECKS = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

	public static boolean isValidPassword(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}

	/** A valid password of 8 or more characters that mixes at least two of letters, digits and symbols. */
	public static boolean isStrongPassword(String password) {
		if (!isValidPassword(password) || password.length() < 8) {
			return false;
		}
		boolean letter = false, digit = false, symbol = false;
		for (char c : password.toCharArray()) {
			if (Character.isLetter(c)) {
				letter = true;
			} else if (Character.isDigit(c)) {
				digit = true;
			} else {
				symbol = true;
			}
		}
		return (letter ? 1 : 0) + (digit ? 1 : 0) + (symbol ? 1 : 0) >= 2;
	}

	public static boolean checkPassword(String password) {
		return isStrongPassword(password);
	}

	/** An 18-digit ID card number whose last character matches its checksum. */
	public static boolean isValidIdCard(String idCard) {
		if (TextUtils.isEmpty(idCard) || idCard.length() != 18) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			char c = idCard.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
			sum += (c - '0') * ID_WEIGHTS[i];
		}
		return Character.toUpperCase(idCard.charAt(17)) == ID_CHECKS[sum % 11];
	}
}
