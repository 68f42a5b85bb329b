/*
 * Shows a goal card built from the card_goal layout, with title and summary views; clicks on the
 * whole card go to an ActionClickListener with code 7.
 */
package com.service.secretary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.listener.ActionClickListener;

public class CardGoal extends LinearLayout
{
    public static final int DEFAULT_VALUE = 0;
    public final TextView titleView;
    public final TextView subtitleView;
    public final Context context;

    public CardGoal(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.card_goal, this, true);

        this.context = context;
        titleView = findViewById(R.id.textViewTitle);
        subtitleView = findViewById(R.id.textViewSummary);

        setOnClickListener(new ActionClickListener(7, this));
    }

    /**
     * The label and the hours label are joined with no separator; only a single space comes before
     * the value.
     */
    public final String formatGoal(int resId, String value)
    {
        return context.getString(resId)
                + context.getString(R.string.label_hours)
                + " " + value;
    }
}
