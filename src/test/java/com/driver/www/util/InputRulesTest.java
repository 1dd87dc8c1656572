/*
 * Pins the validators in AndroidTool, IdCardUtil, RegexUtil and TimeFormat to fixed inputs, so
 * that a change to a pattern or length limit fails here first.
 */
package com.driver.www.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

/** The input rules the login, register and papers screens rest on. */
public class InputRulesTest {

    @Test
    public void mobileNumberAndPassword() {
        assertTrue(AndroidTool.isMobileNO("13800000001"));
        // A second digit of 2 is refused, as are a 10-digit number and the empty string.
        assertFalse(AndroidTool.isMobileNO("12800000001"));
        assertFalse(AndroidTool.isMobileNO("1380000000"));
        assertFalse(AndroidTool.isMobileNO(""));
        // Seven characters is too short; 8 and 20 pass and 21 fails, so the accepted length runs
        // from 8 to 20.
        assertFalse(AndroidTool.isPwd("abc1234"));
        assertTrue(AndroidTool.isPwd("abc12345"));
        assertTrue(AndroidTool.isPwd("abcdefghij1234567890"));
        assertFalse(AndroidTool.isPwd("abcdefghij12345678901"));
    }

    @Test
    public void idCardNumber() {
        // isCorrect returns 0 for a valid number. The check character is accepted in either case,
        // and the 15-digit form of the same region and birth date also passes.
        assertEquals(0, new IdCardUtil("11010519491231002X").isCorrect());
        assertEquals(0, new IdCardUtil("11010519491231002x").isCorrect());
        assertEquals(0, new IdCardUtil("110105491231002").isCorrect());
        // A wrong last character, month 13 and a 16-character length each give a nonzero result;
        // RegexUtil answers false for null rather than throwing.
        assertTrue(new IdCardUtil("110105194912310021").isCorrect() != 0);
        assertTrue(new IdCardUtil("11010519491331002X").isCorrect() != 0);
        assertTrue(new IdCardUtil("1101051949123100").isCorrect() != 0);
        assertFalse(RegexUtil.isRealIDCard(null));
    }

    @Test
    public void dates() {
        // Calendar.getInstance keeps the current time of day, but getTimeYMD prints only the date,
        // and compare_date gives -1, 1 or 0 by order.
        Calendar c = Calendar.getInstance();
        c.set(2020, Calendar.MARCH, 5);
        Date start = c.getTime();
        c.add(Calendar.DAY_OF_MONTH, 1);
        Date end = c.getTime();
        assertEquals("2020-03-05", TimeFormat.getTimeYMD(start));
        assertEquals(-1, TimeFormat.compare_date(start, end));
        assertEquals(1, TimeFormat.compare_date(end, start));
        assertEquals(0, TimeFormat.compare_date(start, start));
    }
}
