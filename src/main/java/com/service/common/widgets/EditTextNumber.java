/*
 * A number-only EditText that reads its text as a double, float or int and writes numbers back as
 * text, with changes routed through shared listeners given mode 1. Reading never throws: blank or
 * unparseable text yields 0.
 */
package com.service.common.widgets;

import app.attendance.StringUtils;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import util.AppUtils;
import app.model.OnChangedListener;

import listeners.EditorActionListener;
import listeners.FocusChangeListener;
import listeners.TextWatcherAdapter;
import util.UiUtils;

public class EditTextNumber extends EditText {

    public boolean dirty;
    public OnChangedListener changeListener = null;

    public EditTextNumber(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Decimal input is kept, anything else becomes plain numeric input
        int type = getInputType();
        // For example, a layout type of number with the signed flag is replaced by plain number,
        // which drops the sign flag.
        if (type != (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        addTextChangedListener(new TextWatcherAdapter(this, 1));

        this.setOnFocusChangeListener(new FocusChangeListener(this, 1));

        this.setOnEditorActionListener(new EditorActionListener(this, 1));

        // dirty is cleared after the clear, so the field starts clean whatever the watcher
        // recorded.
        getText().clear();
        dirty = false;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Public Interface
    // ///////////////////////////////////////////////////////////////////////////

    public float getFloat() {
        return (float) getDouble();
    }

    public int getInt() {
        return UiUtils.getIntValue(this);
    }

    public double getDouble() {
        String str = getText().toString();
        double result = 0;
        // The decimal text is normalised before parsing; any parse failure leaves result at 0, so
        // 0 also stands for bad input.
        if (!StringUtils.isBlank(str)) {
            try {
                str = UiUtils.normalizeDecimal(str);
                result = Double.parseDouble(str);
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    public void setOnChangedListener(OnChangedListener listener) {
        changeListener = listener;
    }

    public void setValue(int value) {
        this.setText(String.valueOf(value));

    }

    /**
     * Widening keeps the float's binary value, so 0.1f is written as 0.10000000149011612.
     */
    public void setValue(float value) {
        setValue((double) value);
    }

    public void setValue(double value) {
        this.setText(String.valueOf(value));
    }

}
