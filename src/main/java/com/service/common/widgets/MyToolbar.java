package com.service.common.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * The toolbar of the app's layouts (id toolbar), set as the screen's action bar.
 */
public class MyToolbar extends Toolbar {
    public MyToolbar(Context context) {
        super(context);
    }

    public MyToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
