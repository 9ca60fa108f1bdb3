/*
 * Converts a hyphen-separated year-month-day string into a Chinese date such as 二〇二三年十一月二十五日,
 * building the result in one StringBuffer. The four year characters are mapped digit by digit
 * through digitToChinese, while month and day are spelled out as counted numbers using 十. The
 * hyphen positions found in toChineseDate feed segmentLength and tailLength, whose results choose
 * between the one-digit and two-digit month branches and the one-digit and two-digit day branches.
 * Every branch reads its digits at fixed indexes, so the layout of the input decides which
 * characters are read.
 */
package com.dalsalix.softkeyboard;

/**
 * 将 YYYY-MM-DD 的日期串转换成中文日期串格式。
 * 年份固定取前四位。
 */
public final class ChineseDateFormatter {
    /**
     * Maps each ASCII digit to its Chinese numeral, with 0 becoming 〇; any other character, such
     * as a hyphen, comes back unchanged.
     */
    private static char digitToChinese(char chDigit) {
        char chChinese = chDigit;
        if (chDigit == '0') chChinese = '〇';
        if (chDigit == '1') chChinese = '一';
        if (chDigit == '2') chChinese = '二';
        if (chDigit == '3') chChinese = '三';
        if (chDigit == '4') chChinese = '四';
        if (chDigit == '5') chChinese = '五';
        if (chDigit == '6') chChinese = '六';
        if (chDigit == '7') chChinese = '七';
        if (chDigit == '8') chChinese = '八';
        if (chDigit == '9') chChinese = '九';

        return chChinese;
    }

    /**
     * Counts the characters after the last hyphen, i.e. the day length: 2023-3-9 with dayStart 6
     * gives 1, and 2023-11-25 with dayStart 7 gives 2.
     */
    private static int tailLength(String iso8601Date, int dayStart) {
        return iso8601Date.substring(dayStart + 1).length();
    }

    /**
     * Counts the characters strictly between the first and last hyphen, i.e. the month length:
     * 2023-3-9 gives substring(5, 6) of length 1, and 2023-11-25 gives substring(5, 7) of length
     * 2.
     */
    private static int segmentLength(String iso8601Date, int monthStart, int monthEnd) {
        return iso8601Date.substring(monthStart+1, monthEnd).length();
    }

    /**
     * Needs at least four leading characters and two hyphens. A month part of a length other than
     * one or two adds nothing after 年, and a day part of another length adds no day text. Example
     * 2023-11-25: 二〇二三年, then the two-digit month branch gives 十一月, then day 25 takes the general
     * case, giving 二十五日.
     */
    public static String toChineseDate(String iso8601Date) {
        StringBuffer informalChineseDate = new StringBuffer();

        // With only one hyphen both indexes are equal, and the substring in segmentLength throws
        // because its start passes its end.
        int monthStart = iso8601Date.indexOf("-");
        int dayStart = iso8601Date.lastIndexOf("-");

        // The year is always the first four characters, converted digit by digit rather than as a
        // number, so 2023 becomes 二〇二三 with no 千 or 百.
        for (int i = 0; i < 4; i++) {// 前四位
            informalChineseDate.append(digitToChinese(iso8601Date.charAt(i)));
        }
        informalChineseDate.append('年');// 年（固定）

        // In this branch the month digit sits at index 5 and the day starts at index 7, as in
        // 2023-3-15.
        if (segmentLength(iso8601Date, monthStart, dayStart) == 1) {// 月（一位）
            informalChineseDate.append(digitToChinese(iso8601Date.charAt(5))).append("月");
            // A day written with a leading 0, such as 05, goes to the else branch below, which
            // prints only the second digit: 五日.
            if (iso8601Date.charAt(7) != '0') {
                if (tailLength(iso8601Date, dayStart) == 1) {// 日（一位非0）
                    informalChineseDate.append(digitToChinese(iso8601Date.charAt(7))).append("日");
                }
                if (tailLength(iso8601Date, dayStart) == 2) {// 日（两位）
                    // Two-digit day rules: 10 gives 十日, 11 to 19 give 十 plus the unit, and a zero
                    // unit such as 20 gives 二十日. Every other day, for example 25, falls to the
                    // else branch as tens digit, 十, unit digit: 二十五日.
                    if (iso8601Date.charAt(7) == '1' || iso8601Date.charAt(8) == '0') {
                        if (iso8601Date.charAt(7) == '1' && iso8601Date.charAt(8) == '0') {
                            informalChineseDate.append("十日");// 日（10 的情况）
                        } else if (iso8601Date.charAt(7) == '1' && iso8601Date.charAt(8) != '0') {
                            informalChineseDate.append("十" + digitToChinese(iso8601Date.charAt(8)) + "日");// 日（11 至 19 的情况）
                        } else {
                            informalChineseDate.append(digitToChinese(iso8601Date.charAt(7))).append("十日");// 日（20 或 30 的情况）
                        }
                    } else {
                        informalChineseDate.append(digitToChinese(iso8601Date.charAt(7))).append("十").append
                                (digitToChinese(iso8601Date.charAt(8))).append("日");// 日（其它情况）
                    }
                }
            } else {
                informalChineseDate.append(digitToChinese(iso8601Date.charAt(8))).append("日");// 日（首位是 0 的情况，如 06）
            }
        }
        // Here the month digits are at indexes 5 and 6 and the day starts at index 8. The three
        // branches below split months by which of the two digits is zero.
        if (segmentLength(iso8601Date, monthStart, dayStart) == 2) {// 月（两位）
            // Both digits non-zero: a fixed 十 is followed by the second digit only, so 11 gives
            // 十一月 and 12 gives 十二月.
            if (iso8601Date.charAt(5) != '0' && iso8601Date.charAt(6) != '0') {
                informalChineseDate.append("十" + digitToChinese(iso8601Date.charAt(6)) + "月");
                // 11 12 的情况
                if (tailLength(iso8601Date, dayStart) == 1) {// 日（一位非0）
                    informalChineseDate.append(digitToChinese(iso8601Date.charAt(8))).append("日");
                }
                if (tailLength(iso8601Date, dayStart) == 2) {// 日（两位）
                    // These are the same day rules as in the one-digit-month branch, but the day
                    // digits are now at indexes 8 and 9; a leading 0, as in 07, gives 七日.
                    if (iso8601Date.charAt(8) != '0') {
                        if (iso8601Date.charAt(8) == '1' || iso8601Date.charAt(9) == '0') {
                            if (iso8601Date.charAt(8) == '1' && iso8601Date.charAt(9) == '0') {
                                informalChineseDate.append("十日");// 日（10 的情况）
                            } else if (iso8601Date.charAt(8) == '1' && iso8601Date.charAt(9) != '0') {
                                informalChineseDate.append("十" + digitToChinese(iso8601Date.charAt(9)) + "日");// 日（11 至 19 的情况）
                            } else {
                                informalChineseDate.append(digitToChinese(iso8601Date.charAt(8))).append("十日");// 日（20 或 30 的情况）
                            }
                        } else {
                            informalChineseDate.append(digitToChinese(iso8601Date.charAt(8))).append("十").append
                                    (digitToChinese(iso8601Date.charAt(9))).append("日");// 日（其它情况）
                        }
                    } else {
                        informalChineseDate.append(digitToChinese(iso8601Date.charAt(9))).append("日");// 日（首位是 0 的情况）
                    }
                }
            } else {
                // A non-zero first digit with a zero second digit, as in 10, produces a fixed 十月.
                if (iso8601Date.charAt(5) != '0' && iso8601Date.charAt(6) == '0') {// 两位月中第一位不是 0 而且第二位是 0 的情况
                    informalChineseDate.append("十月");
                    if (tailLength(iso8601Date, dayStart) == 1) {// 日（一位非0）
                        informalChineseDate.append(digitToChinese(iso8601Date.charAt(8))).append("日");
                    }
                    if (tailLength(iso8601Date, dayStart) == 2) {// 日（两位）
                        if (iso8601Date.charAt(8) != '0') {
                            if (iso8601Date.charAt(8) == '1' || iso8601Date.charAt(9) == '0') {
                                if (iso8601Date.charAt(8) == '1' && iso8601Date.charAt(9) == '0') {
                                    informalChineseDate.append("十日");// 日（10 的情况）
                                } else if (iso8601Date.charAt(8) == '1' && iso8601Date.charAt(9) != '0') {
                                    informalChineseDate.append("十" + digitToChinese(iso8601Date.charAt(9)) + "日");// 日（11 至 19 的情况）
                                } else {
                                    informalChineseDate.append(digitToChinese(iso8601Date.charAt(8))).append("十日");// 日（20 或 30 的情况）
                                }
                            } else {
                                informalChineseDate.append(digitToChinese(iso8601Date.charAt(8))).append("十").append
                                        (digitToChinese(iso8601Date.charAt(9))).append("日");// 日（其它情况）
                            }
                        } else {
                            informalChineseDate.append(digitToChinese(iso8601Date.charAt(9))).append("日");// 日（首位是 0 的情况）
                        }
                    }
                } else {
                    // Remaining case, a leading zero such as 03: only the second digit is printed,
                    // giving 三月. Day 20 then gives 二十日 through the zero-unit case.
                    informalChineseDate.append(digitToChinese(iso8601Date.charAt(6))).append("月");// 其余的情况（即：01 02..09 月）
                    // 处理具体天的情况
                    if (tailLength(iso8601Date, dayStart) == 1) {// 日（一位非0）
                        informalChineseDate.append(digitToChinese(iso8601Date.charAt(8))).append("日");
                    }
                    if (tailLength(iso8601Date, dayStart) == 2) {// 日（两位）
                        if (iso8601Date.charAt(8) != '0') {
                            if (iso8601Date.charAt(8) == '1' || iso8601Date.charAt(9) == '0') {
                                if (iso8601Date.charAt(8) == '1' && iso8601Date.charAt(9) == '0') {
                                    informalChineseDate.append("十日");// 日（10 的情况）
                                } else if (iso8601Date.charAt(8) == '1' && iso8601Date.charAt(9) != '0') {
                                    informalChineseDate.append("十" + digitToChinese(iso8601Date.charAt(9)) + "日");// 日（11 至 19 的情况）
                                } else {
                                    informalChineseDate.append(digitToChinese(iso8601Date.charAt(8))).append("十日");// 日（20 或 30 的情况）
                                }
                            } else {
                                informalChineseDate.append(digitToChinese(iso8601Date.charAt(8))).append("十").append
                                        (digitToChinese(iso8601Date.charAt(9))).append("日");// 日（其它情况）
                            }
                        } else {
                            informalChineseDate.append(digitToChinese(iso8601Date.charAt(9))).append("日");// 日（首位是 0 的情况）
                        }
                    }
                }
            }
        }

        return informalChineseDate.toString();
    }
}
