// Stand-in for Android-PickerView: com.bigkoo.pickerview.view.OptionsPickerView, one wheel (a NumberPicker) of
// the items given to setPicker; returnData() hands the chosen index to the OnOptionsSelectListener.
package com.bigkoo.pickerview.view;

import android.os.Build;
import android.util.TypedValue;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private final OnOptionsSelectListener selectListener;
    private final NumberPicker wheel;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        selectListener = options.optionsSelectListener;
        wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setBackgroundColor(options.bgColorWheel);
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.textSizeContent,
                    context.getResources().getDisplayMetrics()));
        }
        rootView.addView(wheel);
        addTopBar(options);
    }

    public void setPicker(List<T> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            // Every item is shown through String.valueOf; the library shows getPickerViewText()
            // for items that implement IPickerViewData.
            names[i] = String.valueOf(items.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, names.length - 1));
        wheel.setDisplayedValues(names.length > 0 ? names : null);
        wheel.setValue(0);
    }

    /** The wheel, for choosing a row (as a user's swipe would). */
    public NumberPicker getWheel() {
        return wheel;
    }

    @Override
    public void returnData() {
        if (selectListener != null) {
            // The second and third indexes are always 0 because there is only one wheel; the
            // library reports its linked wheels' rows there.
            selectListener.onOptionsSelect(wheel.getValue(), 0, 0, topBar);
        }
    }
}
