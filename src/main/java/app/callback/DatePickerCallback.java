package app.callback;

import android.widget.DatePicker;

import app.listener.ActionClickListener;
import app.model.DateValue;

import com.service.common.widgets.EditTextDate;

/**
 * OK of the date picker opened by a date field: puts the picked date into that field.
 */
public final class DatePickerCallback {
    public final ActionClickListener listener;

    public DatePickerCallback(ActionClickListener listener) {
        this.listener = listener;
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        ((EditTextDate) listener.target).setDate(new DateValue(year, month, day));
    }
}
