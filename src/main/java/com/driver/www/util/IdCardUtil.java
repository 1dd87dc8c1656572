/*
 * Validates a card number in three stages, each with its own return code: shape, then birth date,
 * then, for 18 characters, the check character. The number is normalized once in the constructor,
 * so isCorrect can be called repeatedly.
 */
package com.driver.www.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks a mainland resident identity card number (18 digits, the last may be X, or the old 15
 * digits).
 */
public class IdCardUtil {
    private static final int CORRECT = 0;
    private static final int WRONG_FORMAT = 1;
    private static final int WRONG_DATE = 2;
    private static final int WRONG_CHECKSUM = 3;

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    private final String idCard;

    public IdCardUtil(String idCard) {
        // Upper-casing lets a trailing lower-case x match; null becomes empty, which fails the
        // shape test.
        this.idCard = idCard == null ? "" : idCard.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * @return 0 when valid, 1 for a wrong length or characters, 2 for an impossible or future
     * birth date, 3 for a wrong check character.
     */
    public int isCorrect() {
        String birth;
        if (idCard.matches("\\d{15}")) {
            birth = "19" + idCard.substring(6, 12);
        } else if (idCard.matches("\\d{17}[0-9X]")) {
            birth = idCard.substring(6, 14);
        } else {
            return WRONG_FORMAT;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        // Strict parsing rejects a date such as 19990231 instead of rolling it over into March.
        format.setLenient(false);
        try {
            Date date = format.parse(birth);
            // A 15-digit number always yields a 19xx year, so only 18-digit numbers can fail the
            // 1900 bound.
            if (date.after(new Date()) || Integer.parseInt(birth.substring(0, 4)) < 1900) {
                return WRONG_DATE;
            }
        } catch (ParseException e) {
            return WRONG_DATE;
        }
        if (idCard.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
            }
            // The weighted sum of the first 17 digits, mod 11, picks the expected last character:
            // a sum of 189 gives 189 % 11 = 2, so the 18th character must be X.
            if (CHECK_CODES.charAt(sum % 11) != idCard.charAt(17)) {
                return WRONG_CHECKSUM;
            }
        }
        return CORRECT;
    }
}
