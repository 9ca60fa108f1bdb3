/*
 * Turns a date string such as "2013-05-17" or "2013-5-7" into Chinese form, for example
 * 二〇一三年五月十七日. The four year digits are mapped one by one. The month and day become Chinese
 * numerals with 十 for the tens place, chosen by the length of each segment between and after the
 * two dashes.
 */
package com.lantania;

public final class ChineseDateFormatter {
	/**
	 * Maps an ASCII digit to its Chinese numeral; any other character is returned unchanged.
	 */
	private static char toChineseDigit(char c) {
		if (c == '0')
			c = '〇';
		if (c == '1')
			c = '一';
		if (c == '2')
			c = '二';
		if (c == '3')
			c = '三';
		if (c == '4')
			c = '四';
		if (c == '5')
			c = '五';
		if (c == '6')
			c = '六';
		if (c == '7')
			c = '七';
		if (c == '8')
			c = '八';
		if (c == '9')
			c = '九';
		return c;
	}

	/**
	 * Counts the characters after index last, which is the day segment when last is the second
	 * dash.
	 */
	private static int lengthAfter(String s, int last) {
		return s.substring(last + 1).length();
	}

	/**
	 * Counts the characters strictly between first and last, which is the month segment when they
	 * are the two dashes.
	 */
	private static int segmentLength(String s, int first, int last) {
		return s.substring(first + 1, last).length();
	}

	/**
	 * Characters are read at fixed indexes, so the year must be exactly four characters followed
	 * by a dash. A month segment of any length other than one or two adds nothing after 年.
	 */
	public static String toChineseDate(String s) {
		int firstIndex, lastIndex;
		firstIndex = s.indexOf("-");
		lastIndex = s.lastIndexOf("-");

		StringBuffer dateBuilder = new StringBuffer();
		for (int i = 0; i < 4; ++i)
			dateBuilder.append(toChineseDigit(s.charAt(i)));
		dateBuilder.append('年');

		// A one-digit month sits at index 5 and the day starts at index 7. A leading zero in the
		// day, as in "2013-5-07", writes only the second digit: 七日.
		if (segmentLength(s, firstIndex, lastIndex) == 1) {
			dateBuilder.append(toChineseDigit(s.charAt(5)) + "月");

			if (s.charAt(7) == '0') {
				dateBuilder.append(toChineseDigit(s.charAt(8)) + "日");
			} else {
				if (lengthAfter(s, lastIndex) == 1)
					dateBuilder.append(toChineseDigit(s.charAt(7)) + "日");
				// For a two-digit day the nested tests reduce to four cases: 10 gives 十日, 1x gives
				// 十x日 (15 → 十五日), x0 gives x十日 (20 → 二十日), and xy gives x十y日 (23 → 二十三日).
				if (lengthAfter(s, lastIndex) == 2) {
					if (s.charAt(7) == '1' || s.charAt(8) == '0') {
						if (s.charAt(7) == '1' || s.charAt(8) != '0') {
							if (s.charAt(7) != '1' || s.charAt(8) == '0') {
								if (s.charAt(7) == '1' && s.charAt(8) == '0') {
									dateBuilder.append("十日");
								}
							} else
								dateBuilder.append("十" + toChineseDigit(s.charAt(8)) + "日");
						} else {
							dateBuilder.append(toChineseDigit(s.charAt(7)) + "十日");
						}
					} else {
						dateBuilder.append(toChineseDigit(s.charAt(7)) + "十"
								+ toChineseDigit(s.charAt(8)) + "日");
					}
				}
			}
		}

		// A two-digit month moves the day to indexes 8 and 9, and the day is spelled by the same
		// four cases.
		if (segmentLength(s, firstIndex, lastIndex) == 2) {
			if (s.charAt(5) == '0' || s.charAt(6) == '0') {
				// Inside the outer test this holds only when the first month digit is 0, so 05
				// becomes 五月. Otherwise the second digit is 0 and the month is written as 十月.
				if (s.charAt(5) == '0' || s.charAt(6) != '0') {
					dateBuilder.append(toChineseDigit(s.charAt(6)) + "月");

					if (lengthAfter(s, lastIndex) == 1)
						dateBuilder.append(toChineseDigit(s.charAt(8)) + "日");
					if (lengthAfter(s, lastIndex) == 2) {
						if (s.charAt(8) == '0') {
							dateBuilder.append(toChineseDigit(s.charAt(9)) + "日");
						} else {
							if (s.charAt(8) == '1' || s.charAt(9) == '0') {
								if (s.charAt(8) == '1' || s.charAt(9) != '0') {
									if (s.charAt(8) != '1' || s.charAt(9) == '0') {
										if (s.charAt(8) == '1' && s.charAt(9) == '0') {
											dateBuilder.append("十日");
										}
									} else
										dateBuilder.append("十" + toChineseDigit(s.charAt(9)) + "日");
								} else {
									dateBuilder.append(toChineseDigit(s.charAt(8)) + "十日");
								}
							} else {
								dateBuilder.append(toChineseDigit(s.charAt(8)) + "十"
										+ toChineseDigit(s.charAt(9)) + "日");
							}
						}
					}
				} else {
					dateBuilder.append("十");
					dateBuilder.append("月");
					if (lengthAfter(s, lastIndex) == 1)
						dateBuilder.append(toChineseDigit(s.charAt(8)) + "日");
					if (lengthAfter(s, lastIndex) == 2) {
						if (s.charAt(8) == '0') {
							dateBuilder.append(toChineseDigit(s.charAt(9)) + "日");
						} else {
							if (s.charAt(8) == '1' || s.charAt(9) == '0') {
								if (s.charAt(8) == '1' || s.charAt(9) != '0') {
									if (s.charAt(8) != '1' || s.charAt(9) == '0') {
										if (s.charAt(8) == '1' && s.charAt(9) == '0') {
											dateBuilder.append("十日");
										}
									} else
										dateBuilder.append("十" + toChineseDigit(s.charAt(9)) + "日");
								} else {
									dateBuilder.append(toChineseDigit(s.charAt(8)) + "十日");
								}
							} else {
								dateBuilder.append(toChineseDigit(s.charAt(8)) + "十"
										+ toChineseDigit(s.charAt(9)) + "日");
							}
						}
					}
				}
			} else {
				// Both month digits are non-zero here, so 11 becomes 十一月 and 12 becomes 十二月.
				dateBuilder.append("十" + toChineseDigit(s.charAt(6)) + "月");
				if (lengthAfter(s, lastIndex) == 1)
					dateBuilder.append(toChineseDigit(s.charAt(8)) + "日");
				if (lengthAfter(s, lastIndex) == 2) {
					if (s.charAt(8) == '0') {
						dateBuilder.append(toChineseDigit(s.charAt(9)) + "日");
					} else {
						if (s.charAt(8) == '1' || s.charAt(9) == '0') {
							if (s.charAt(8) == '1' || s.charAt(9) != '0') {
								if (s.charAt(8) != '1' || s.charAt(9) == '0') {
									if (s.charAt(8) == '1' && s.charAt(9) == '0') {
										dateBuilder.append("十日");
									}
								} else
									dateBuilder.append("十" + toChineseDigit(s.charAt(9)) + "日");
							} else {
								dateBuilder.append(toChineseDigit(s.charAt(8)) + "十日");
							}
						} else {
							dateBuilder.append(toChineseDigit(s.charAt(8)) + "十"
									+ toChineseDigit(s.charAt(9)) + "日");
						}
					}
				}
			}
		}
		return dateBuilder.toString();
	}
}
