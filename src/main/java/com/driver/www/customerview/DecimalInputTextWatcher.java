/*
 * Rewrites a decimal EditText's content after each edit. afterTextChanged runs the text through
 * limit and only touches the Editable when the result differs. For example, with 3 integer and 2
 * decimal digits, "007.1234" becomes "7.12" and ".5" becomes "0.5".
 */
package com.driver.www.customerview;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a decimal input within integerDigits digits before the point and decimalDigits after it:
 * extra digits are dropped, a leading point becomes "0." and leading zeros are removed.
 */
public class DecimalInputTextWatcher implements TextWatcher {
    private final EditText editText;
    private final int integerDigits;
    private final int decimalDigits;

    public DecimalInputTextWatcher(EditText editText, int integerDigits, int decimalDigits) {
        this.editText = editText;
        this.integerDigits = integerDigits;
        this.decimalDigits = decimalDigits;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String fixed = limit(text);
        if (!fixed.equals(text)) {
            // Detaching first stops the replace below from calling afterTextChanged again while
            // this call is still running.
            editText.removeTextChangedListener(this);
            // The whole content is replaced, not just the changed part.
            s.replace(0, s.length(), fixed);
            editText.addTextChangedListener(this);
        }
    }

    private String limit(String text) {
        if (text.isEmpty()) {
            return text;
        }
        int dot = text.indexOf('.');
        String integer = dot < 0 ? text : text.substring(0, dot);
        // Leading zeros are removed but the last digit is kept, so "000" becomes "0".
        while (integer.length() > 1 && integer.startsWith("0")) {
            integer = integer.substring(1);
        }
        // An empty integer part comes from input starting with a point.
        if (integer.isEmpty()) {
            integer = "0";
        }
        if (integer.length() > integerDigits) {
            // Truncation keeps the leftmost digits, so "12345" with 3 integer digits becomes
            // "123".
            integer = integer.substring(0, integerDigits);
        }
        // With no point, or no decimals allowed, the point and everything after it are dropped:
        // "4.56" with 0 decimal digits gives "4".
        if (dot < 0 || decimalDigits <= 0) {
            return integer;
        }
        // Any later points are removed, so "1.2.3" keeps "23" as its decimals.
        String decimal = text.substring(dot + 1).replace(".", "");
        if (decimal.length() > decimalDigits) {
            decimal = decimal.substring(0, decimalDigits);
        }
        // An empty decimal part still keeps the point, so "5." stays as typed while the user goes
        // on.
        return integer + "." + decimal;
    }
}
