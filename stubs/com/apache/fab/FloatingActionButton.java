/*
 * STAND-IN for the third-party floating action button widget (com.apache.fab), which no registry
 * serves: a plain ImageButton with the one member the app calls besides ImageButton's own, setIcon.
 */
package com.apache.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the drawable resId as the button's icon. */
    public void setIcon(int resId) {
        setImageResource(resId);
    }
}
