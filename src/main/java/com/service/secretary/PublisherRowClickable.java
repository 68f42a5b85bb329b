/*
 * Checkable row that, each time its checked state is set, shows its check icon only while
 * unchecked. It hides the title and subtitle when textHidden is set or their text is empty. The
 * three child views are looked up on the first call and kept in the fields.
 */
package com.service.secretary;

import app.attendance.StringUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import widget.CheckableRow;

public class PublisherRowClickable extends CheckableRow {
    public ImageView checkIcon = null;
    public TextView titleView = null;
	public TextView subtitleView = null;
	
	public PublisherRowClickable(final Context context, final AttributeSet attr) {
		super(context, attr);
	}

	/**
	 * GONE is used rather than INVISIBLE, so a hidden line takes no space in the row.
	 */
	private void setTextVisibility(final TextView view) {
		if (textHidden || StringUtils.isEmpty(view.getText().toString()))
			view.setVisibility(View.GONE);
		else
			view.setVisibility(View.VISIBLE);
	}

    @Override
    public void setChecked(final boolean checked) {
        super.setChecked(checked);

        if (checkIcon == null)
        	checkIcon = (ImageView) findViewById(R.id.imageviewCheckableItem);

        // The icon is hidden when checked and shown when unchecked.
        checkIcon.setVisibility(checked ? View.GONE : View.VISIBLE);

        if (titleView == null)
            titleView = (TextView) findViewById(R.id.textViewMainText);

        setTextVisibility(titleView);

        if (subtitleView == null)
            subtitleView = (TextView) findViewById(R.id.textViewSecText);

        setTextVisibility(subtitleView);
   }
}
