/*
 * Combines a text box and a calendar button into one date field and keeps a DateValue in step with
 * what is typed. The dirty flag decides whether the text must be read again: parseInput builds a
 * new DateValue from the text only while dirty is true. updateView writes the value back as
 * display text, clears dirty and any error, and tells the change listener. getDate and validate
 * both go through parseInput, so they see the typed text rather than an older value. The text,
 * focus, editor, key and button listeners each get this widget, with a mode number where they take
 * one.
 */
package com.service.common.widgets;

import app.attendance.StringUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import app.listener.ActionClickListener;
import errors.AppUtils;
import app.model.DateValue;
import app.model.OnChangedListener;
import app.model.StyleableAttrs;

import com.service.common.preferences.LanguagePreference;

import clicks.LongClickListener;

import listeners.EditorActionListener;
import listeners.FocusChangeListener;
import listeners.KeyListener;
import listeners.TextWatcherAdapter;

public class EditTextDate extends RelativeLayout {

    public final EditText editText;
    public final ImageButton calendarButton;

    // Latest date object
    public DateValue dateValue;
    public OnChangedListener changeListener = null;
    public Context context;
    /**
     * While false, parseInput returns true at once and leaves dateValue alone; updateView sets it
     * back to false after rewriting the text.
     */
    public boolean dirty;

    public EditTextDate(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.edittext_date, this,
                true);

        this.editText = (EditText) this.findViewById(R.id.edittext);
        this.calendarButton = (ImageButton) this.findViewById(R.id.btn_calendar);

        // Without the text box the constructor stops here, so no listeners are attached and
        // context and dateValue stay null.
        if (editText == null) {
            return;
        }

        if (attrs != null) {
            TypedArray aa = context.obtainStyledAttributes(attrs,
                    StyleableAttrs.EDIT_TEXT_DATE);
            // Index 1 of the attribute array holds the hint; when the attribute is absent
            // getString returns null and the hint stays empty.
            String hint = aa.getString(1);
            editText.setHint(hint);
            aa.recycle();
        }

        editText.addTextChangedListener(new TextWatcherAdapter(this, 0));
        editText.setOnFocusChangeListener(new FocusChangeListener(this, 0));
        editText.setOnEditorActionListener(new EditorActionListener(this, 0));
        editText.setOnKeyListener(new KeyListener(this));

        // context must be set before reset, because updateView formats the date with it.
        this.context = context;

        reset();

        calendarButton.setOnClickListener(new ActionClickListener(4,
                this));

        calendarButton.setOnLongClickListener(new LongClickListener(this, 1));
    }


    public final void reset() {
        dateValue = new DateValue();
        updateView();
    }

    /**
     * Text that fails to parse is thrown away: the value is reset to empty and that empty value is
     * returned.
     */
    public final DateValue getDate() {
        if (!parseInput()) {
            reset();
        }
        return dateValue;
    }


    public final void updateView() {
        String text = dateValue.toDisplayString(this.context);
        editText.setText(text);
        dirty = false;
        setError(null);
        OnChangedListener listener = this.changeListener;
        if (listener != null) {
            listener.onChanged(this);
        }
    }

    /**
     * Selects the day part of the text. Example: order m, d, y and text 03/15/2024; the loop adds
     * 2 + 1 for 03, stops at i = 1, and selects 3 to 5, which is 15. With no 'd' in the order, or
     * without exactly three chars and three parts, nothing is selected.
     */
    public final void selectDateField() {
        EditText text = editText;
        Context context = this.context;
        try {
            char[] chars = LanguagePreference
                    .getDateFormatOrder(context);
            if (chars.length == 3) {
                String[] parts = text.getText().toString().split("/");
                if (parts.length == 3) {
                    int i = 0;
                    int offset = 0;
                    for (; i < 3 && chars[i] != 'd'; i++) {
                        offset += parts[i].length() + 1;
                    }
                    if (i < 3) {
                        text.setSelection(offset, offset + parts[i].length());
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.handleException(e, context);
        }
    }

    /**
     * Unparseable text always gets the invalid-date error, and an empty but valid field fails only
     * when finishing. showErrorMessage only decides whether the field takes focus; the error text
     * is set either way.
     */
    public final boolean validate(boolean showErrorMessage, boolean finishing) {
        if (!parseInput()) {
            setError(context.getString(R.string.invalidDate));
            if (showErrorMessage) {
                requestFocus();
            }
            return false;
        }
        if (!isEmpty()) {
            setError(null);
            return true;
        }
        if (finishing) {
            setError(context.getString(R.string.textRequired));
            if (showErrorMessage) {
                requestFocus();
            }
            return false;
        }
        setError(null);
        return true;
    }

    public final boolean parseInput() {
        if (!dirty) {
            return true;
        }

        EditText editText = this.editText;

        boolean changed = false;
        Context context = this.context;
        DateValue current = new DateValue(context,
                editText.getText().toString());
        // changed is taken before dateValue is overwritten, and the new value replaces the old one
        // even when the checks below reject it.
        changed = current.isDifferentFrom(dateValue);
        dateValue = current;

        // Blank text counts as a valid empty date, while non-blank text that yields an empty value
        // is rejected.
        if (dateValue.isEmpty()) {
            if (StringUtils.isBlank(editText.getText().toString())) {
                if (!changed) {
                    this.updateView();
                }
                return true;
            }
            return false;
        }

        // Months are checked as 0 to 11, days as 1 to 31 and years as 0 to 9999. A rejected value
        // stays in dateValue and dirty stays true, so the next call parses the text again.
        if (dateValue.day < 1
                || dateValue.day > 31
                || dateValue.month < 0
                || dateValue.month > 11
                || dateValue.year < 0
                || dateValue.year > 9999) {
            return false;
        }

        // A changed value is normalised, which clears dirty and tells the change listener.
        if (changed) {
            this.updateView();
        }

        return true;
    }

    public final boolean isEmpty() {
        return (dateValue == null) || (dateValue.isEmpty());
    }


    // ///////////////////////////////////////////////////////////////////////////
    // Public Interface
    // ///////////////////////////////////////////////////////////////////////////

    @Override
    public int getBaseline() {
        EditText editText = this.editText;
        // Without the text box the bottom edge is reported, so layout aligns the widget by its
        // bottom.
        return (editText == null) ? (this.getTop() + this.getHeight())
                : editText.getBaseline();
    }

    public void setDate(DateValue date) {
        dateValue = date;

        this.updateView();
    }

    /**
     * The text is parsed only if dirty is true once setText returns; otherwise dateValue keeps its
     * old value.
     */
    public void setDate(String date) {
        editText.setText(date);
        parseInput();
    }

    public void setDate(Long date) {
        dateValue = new DateValue(date);

        this.updateView();
    }

    public void setDate(Bundle bundle) {
        dateValue = new DateValue("", bundle);

        this.updateView();
    }

    // Before Lollipop the disabled calendar icon is dimmed by hand
    @Override
    public void setEnabled(boolean enabled) {
        editText.setEnabled(enabled);
        ImageButton calendarButton = this.calendarButton;
        calendarButton.setEnabled(enabled);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (enabled) {
                calendarButton.setImageResource(R.drawable.calendar);
            } else {
                Drawable icon = context.getResources().getDrawable(R.drawable.calendar);
                if (enabled) {
                    Log.w("GetIcon", "Icon.mutate().setAlpha(255)");
                } else {
                    // mutate gives this drawable its own state, so dimming it to 30 of 255 does
                    // not change other uses of the same resource.
                    icon.mutate().setAlpha(30);
                }
                calendarButton.setImageDrawable(icon);
            }
        }
    }

    public void setError(CharSequence error) {
        editText.setError(error);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        changeListener = listener;
    }

    @Override
    public final String toString() {
        // Returns the raw text, which can differ from dateValue until parseInput runs.
        return editText.getText().toString();
    }
}
