/*
 * Checks toChineseDate on dash-separated dates: year digits are read one by one with 〇 for zero,
 * months and days are spelled as numbers, and zero-led or one-digit parts read alike.
 */
package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** 日期候选词用的中文日期拼写。 */
public class ChineseDateFormatterTest {
    @Test
    public void spellsYearMonthAndDayInChinese() {
        assertEquals("二〇二三年十二月二十五日", ChineseDateFormatter.toChineseDate("2023-12-25"));
        assertEquals("二〇二三年五月十日", ChineseDateFormatter.toChineseDate("2023-5-10"));
        assertEquals("二〇二三年五月六日", ChineseDateFormatter.toChineseDate("2023-5-06"));
        assertEquals("二〇二四年十一月二十日", ChineseDateFormatter.toChineseDate("2024-11-20"));
    }
}
