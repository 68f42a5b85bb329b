package com.service.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.attendance.StringUtils;
import app.backup.MultiClickListener;

/**
 * A labelled phone number or e-mail address; a tap dials the number or writes to the address.
 */
public class TextViewContact extends TextView {

    public String value;
    public boolean isEmail;

    public TextViewContact(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new MultiClickListener(this, context, 2));
    }

    /** Shows "label: value"; an empty value hides the view. Returns whether it is shown. */
    public boolean bind(int labelRes, String value) {
        this.value = value;
        if (StringUtils.isEmpty(value)) {
            setText("");
            setVisibility(GONE);
            return false;
        }
        setText(StringUtils.formatLabeledValue(getContext(), getContext().getString(labelRes), value));
        setVisibility(VISIBLE);
        return true;
    }
}
