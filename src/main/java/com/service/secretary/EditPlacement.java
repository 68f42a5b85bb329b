/*
 * Number entry widget built from an inflated layout: an edit field holds the value, a read-only
 * text mirrors it, and a plus and a minus button sit beside them. The plus button's text is the
 * caption, which can be followed by a grey line showing the previous value. setValue writes both
 * text views and getValue parses the edit field, so the two stay in step as long as values go
 * through setValue. The previous value is saved to and restored from a Bundle under the caller's
 * key plus "Prev".
 */
package com.service.secretary;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.util.AppUtils;

import listeners.TextWatcherAdapter;

import app.report.ButtonClickHandler;
import app.report.ButtonClickListener;
import app.report.ButtonLongClickListener;
import app.report.ValueChangeListener;

public class EditPlacement extends RelativeLayout {
	public final Context context;
    public final EditText editText;
    public final TextView readOnlyText;
    public final Button plusButton;
    public final ImageButton minusButton;

    public String caption;
    public boolean readOnly = false;
    public boolean showZero = false;
    public boolean allowNegative = false;
    public Integer previousValue = null;
    public ValueChangeListener changeListener = null;

    public EditPlacement(Context ctx, AttributeSet attr) {
        super(ctx, attr);

        LayoutInflater.from(ctx).inflate(R.layout.edit_placement, this, true);
        context = ctx;
        
        editText = (EditText) findViewById(R.id.editTextServiceWeek);
        readOnlyText = (TextView) findViewById(R.id.textReadOnly);
        plusButton = (Button) findViewById(R.id.buttonServiceWeekPlus);
        minusButton = (ImageButton) findViewById(R.id.buttonServiceWeekMinus);

        // The plus button's listeners get index 0 and the minus button's get index 1; the
        // setOnBtn... methods below replace them.
        plusButton.setOnClickListener(new ButtonClickListener(this, 0));
        minusButton.setOnClickListener(new ButtonClickListener(this, 1));

        plusButton.setOnLongClickListener(new ButtonLongClickListener(this, 0));
        minusButton.setOnLongClickListener(new ButtonLongClickListener(this, 1));

        // attribute indexes: 0 = allow negative, 1 = caption, 2 = read-only
        TypedArray ta = ctx.obtainStyledAttributes(attr, R.styleable.EditPlacement);
        // getString returns null when the caption attribute is not set, which leaves the plus
        // button blank at the end of the constructor.
        caption = ta.getString(1);
        
        boolean read = ta.getBoolean(2, false);
        allowNegative = ta.getBoolean(0, false);
        // Both values are read before recycle, since the array must not be used afterwards.
        ta.recycle();

        // Only a true flag changes anything here, because readOnly already defaults to false and
        // the edit field starts visible.
        if (read)
        	setTextReadonly(read);

        plusButton.setText(caption);
    }
	
	public final void clearValue() {
    	editText.getText().clear();        		
   		readOnlyText.setText(null);
	}
	
	/**
	 * Resetting the button to the bare caption drops the grey line that setPreviousValue added.
	 */
	public final void clearPreviousValue() {
		previousValue = null;
        plusButton.setText(caption);
	}

    public void setOnButtonClickListener(final ButtonClickHandler btnHandler) {
	}

	/**
	 * Nothing is written when there is no previous value, so restorePreviousValue later finds no
	 * key and leaves the field as it is; a key "hours" is stored as "hoursPrev".
	 */
	public final void savePreviousValue(final String key, final Bundle outState) {
		if (previousValue != null)
			outState.putInt(key.concat("Prev"), previousValue);
	}

	public final void restorePreviousValue(final String key, final Bundle savedInstanceState) {
		final String id = key.concat("Prev");
		// The containsKey check matters because getInt returns 0 for a missing key, which would
		// show a previous value of 0.
		if (savedInstanceState.containsKey(id))
	        setPreviousValue(savedInstanceState.getInt(id));
	}

	public Button getButtonPlus() {
		return plusButton;
	}

	public String getCaption() {
		return caption;
	}

	public int getValue() {
		return AppUtils.getIntValue(editText);
	}

	@Override
	public final boolean performClick() {
    	// The click goes through setValue, so a click on value 0 shows 1 and the zero and sign
    	// rules still apply.
    	setValue(getValue() + 1);
		return true;
	}

	public void setCaption(final String value) {
    	caption = value;
        plusButton.setText(value);
	}

	@Override
	public void setEnabled(final boolean enabled) {
		plusButton.setEnabled(enabled);
		minusButton.setEnabled(enabled);
		readOnlyText.setEnabled(enabled);
		// A read-only widget keeps its edit field disabled even when enabled is true.
		// setFocusableInTouchMode(true) also makes the view focusable, and setFocusable(false)
		// also clears touch-mode focus.
		if (!readOnly) {
	        editText.setEnabled(enabled);
	        if (enabled)
	        	editText.setFocusableInTouchMode(enabled);
	        else
	        	editText.setFocusable(enabled);
		}
	}

	/**
	 * Errors appear on the plus button, not on the edit field.
	 */
	public void setError(final CharSequence value) {
		plusButton.setError(value);
	}

	public void setOnBtnMinusClickListener(OnClickListener l) {
		minusButton.setOnClickListener(l);
	}

	public void setOnBtnMinusLongClickListener(OnLongClickListener l) {
		minusButton.setOnLongClickListener(l);
	}

	public void setOnBtnPlusClickListener(OnClickListener l) {
		plusButton.setOnClickListener(l);
	}

	public void setOnBtnPlusLongClickListener(OnLongClickListener l) {
		plusButton.setOnLongClickListener(l);
	}
	
	public void setOnChangeListener(ValueChangeListener listener) {
		changeListener = listener;
		
		// Each call adds one more watcher to the edit field, so calling this twice attaches two
		// watchers.
		TextWatcherAdapter watcher = new TextWatcherAdapter(this, 3);
	    editText.addTextChangedListener(watcher);
	}

	public void setPreviousValue(final int value) {
        previousValue = value;
        // With caption "Hours", the button shows Hours on one line and, below it in grey, the
        // prev_value string formatted with the number.
        String text = caption + "<br></br><font color=\"#A9A9A9\">" +
				context.getString(R.string.prev_value, previousValue) +
				"</font>";
        Spanned sp = Html.fromHtml(text);
        plusButton.setText(sp);
	}

	public void setTextReadonly(boolean read) {
		readOnly = read;

		boolean enabled = !read;
        editText.setEnabled(enabled);
        if (!read)
        	editText.setFocusableInTouchMode(enabled);
        else
        	editText.setFocusable(enabled);

        if (read) {
	   		// The current text is copied first so the read-only view shows the same value.
	   		// INVISIBLE keeps the edit field's space in the layout, while GONE removes the
	   		// read-only view entirely when editing.
	   		readOnlyText.setText(editText.getText());
		
        	editText.setVisibility(View.INVISIBLE);
	   		readOnlyText.setVisibility(View.VISIBLE);
        } else {
        	editText.setVisibility(View.VISIBLE);
	   		readOnlyText.setVisibility(View.GONE);
        }
	}

	public void setValue(final Integer value) {
    	if (value == null) {
    		clearValue();
    		return;
    	}
    	// Zero clears both views unless showZero is set. Without allowNegative the sign is
    	// dropped, so -3 is shown as 3; with allowNegative, -3 stays -3.
    	if (!value.equals(0) || showZero) {
    		Number val = value;
    		if (!allowNegative)
    			val = Math.abs(value);
        	String s = String.valueOf(val);
	   		editText.setText(s);
	   		readOnlyText.setText(editText.getText());
        } else
	   		clearValue();
	}

	public void setCaption(final int resId) {
    	caption = context.getString(resId);
        // caption keeps the resolved string so that setPreviousValue and clearPreviousValue can
        // rebuild the button text.
        plusButton.setText(resId);
	}
}
