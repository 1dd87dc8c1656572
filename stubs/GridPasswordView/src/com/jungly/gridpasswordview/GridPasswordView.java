// Stand-in for GridPasswordView (com.jungly.gridpasswordview): a six-digit password entry; getPassWord() is what was typed.
package com.jungly.gridpasswordview;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class GridPasswordView extends EditText {
    private static final int LENGTH = 6;

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length is fixed at six digits and attrs are not read for it; the library takes the
        // length from an XML attribute.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
    }

    public String getPassWord() {
        return getText().toString();
    }
}
