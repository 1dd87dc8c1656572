/*
 * Attaches a TextWatcher that rewrites an amount field as the user types. onTextChanged caps the
 * integer part at nine digits and the fraction at two, and drops anything typed after a leading
 * zero unless it is a dot. afterTextChanged turns a leading dot into "0.". Each setText inside the
 * watcher runs the watcher again on the shortened text, which then passes every check, so the
 * re-entry stops after one level.
 */
package com.driver.www.customerview;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class EditTextUtils {

    /**
     * 金额输入框只能输入到小数点后两位，整数部分最多九位
     */
    public static void afterDotTwo(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // Example: "1234567890.5" has the dot at index 10, so it becomes
                    // "123456789.5". A dot at index 9 means exactly nine integer digits and is
                    // kept.
                    if ((s.toString().indexOf(".") > 9)) {
                        s = s.toString().subSequence(0, 9) + s.toString().substring(s.toString().indexOf("."));
                        editText.setText(s);
                        editText.setSelection(Math.min(9, editText.length()));
                    }
                } else {
                    if (s.toString().length() > 9) {
                        s = s.toString().subSequence(0, 9);
                        editText.setText(s);
                        editText.setSelection(Math.min(9, editText.length()));
                    }
                }

                if (s.toString().contains(".")) {
                    // Counts the digits after the dot: "12.345" has length 6 and dot index 2,
                    // giving 3, so it is cut to "12.34".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                }
                // Any second character other than a dot, as in "05", collapses the text back to
                // "0".
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        editText.setText(s.subSequence(0, 1));
                        editText.setSelection(1);
                        return;
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (!editText.getText().toString().trim().equals("")){
                    String firstChar = editText.getText().toString().trim().substring(0,1);
                    if (firstChar.equals(".")) {
                        // ".5" becomes "0.5", and the cursor is placed after the dot.
                        editText.setText("0" + editText.getText().toString().trim());
                        editText.setSelection(2);
                        editText.requestFocus();
                    }
                }
            }
        });
    }

}
