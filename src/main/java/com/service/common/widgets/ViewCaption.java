/*
 * A caption bar inflated from a layout, whose title text and optional margin removal come from
 * styled attributes. getTitle returns null and both setTitle methods do nothing when the layout
 * has no title view.
 */
package com.service.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.StyleableAttrs;

public class ViewCaption extends RelativeLayout {

    public TextView titleView = null;

    public ViewCaption(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        LayoutInflater.from(context).inflate(R.layout.view_caption, this, true);

        TextView textView = (TextView) this.findViewById(R.id.title);
        titleView = textView;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    StyleableAttrs.VIEW_CAPTION);
            if (textView != null) {
                // Index 0 is the title text and index 1 a flag; when the flag is true the title's
                // margins are set to zero.
                String title = a.getString(0);
                textView.setText(title);
                if (a.getBoolean(1, false)) {
                    // The cast needs the parent layout to give margin params; setLayoutParams is
                    // called again so the new margins are applied.
                    MarginLayoutParams layoutParams = (MarginLayoutParams) textView
                            .getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    textView.setLayoutParams(layoutParams);
                }
            }
            // Recycled whether or not a title view was found.
            a.recycle();
        }
    }


    // ///////////////////////////////////////////////////////////////////////////
    // Public Interface
    // ///////////////////////////////////////////////////////////////////////////

    public String getTitle() {
        return (titleView != null ? titleView.getText().toString() : null);
    }

    public void setError(CharSequence error) {
        titleView.setError(error);
    }

    public void setTitle(int id) {
        if (titleView != null) {
            titleView.setText(id);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

}
