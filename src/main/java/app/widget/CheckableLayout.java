package app.widget;

import android.content.Context;
import android.util.AttributeSet;

import widget.CheckableRow;

/**
 * A row layout that a list can check (single or multiple choice); the state shows in its
 * drawables. The checking itself is CheckableRow's; this keeps the context its subclasses read.
 */
public class CheckableLayout extends CheckableRow {
    public final Context context;

    public CheckableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
}
