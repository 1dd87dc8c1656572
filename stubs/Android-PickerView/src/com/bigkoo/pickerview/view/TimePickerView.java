// Stand-in for Android-PickerView: com.bigkoo.pickerview.view.TimePickerView, the platform DatePicker (and a
// TimePicker when hours or minutes are asked for); submit hands the chosen Date to the OnTimeSelectListener.
package com.bigkoo.pickerview.view;

import android.widget.DatePicker;
import android.widget.TimePicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {

    private final OnTimeSelectListener timeSelectListener;
    private final DatePicker datePicker;
    private final TimePicker timePicker;

    public TimePickerView(PickerOptions options) {
        super(options);
        timeSelectListener = options.timeSelectListener;
        boolean[] type = options.type;
        int bgColor = options.bgColorWheel;
        datePicker = new DatePicker(context);
        datePicker.setBackgroundColor(bgColor);
        if (options.startDate != null) {
            datePicker.setMinDate(options.startDate.getTimeInMillis());
        }
        if (options.endDate != null) {
            datePicker.setMaxDate(options.endDate.getTimeInMillis());
        }
        Calendar shown = options.date != null ? options.date : Calendar.getInstance();
        datePicker.updateDate(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        rootView.addView(datePicker);
        // Seconds (type[5]) are never shown or returned, and year, month and day always show; the
        // library shows exactly the wheels whose flags are true.
        if (type != null && type.length > 4 && (type[3] || type[4])) {
            timePicker = new TimePicker(context);
            timePicker.setIs24HourView(true);
            timePicker.setBackgroundColor(bgColor);
            rootView.addView(timePicker);
        } else {
            timePicker = null;
        }
        addTopBar(options);
    }

    /** The date wheel, for choosing a day (as a user's swipe would). */
    public DatePicker getDatePicker() {
        return datePicker;
    }

    @Override
    public void returnData() {
        if (timeSelectListener == null) {
            return;
        }
        Calendar chosen = Calendar.getInstance();
        chosen.clear();
        chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        if (timePicker != null) {
            chosen.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            chosen.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        }
        timeSelectListener.onTimeSelect(chosen.getTime(), topBar);
    }
}
