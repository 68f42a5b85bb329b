/*
 * A drawer row that recolors its title and optional icon when its checked state changes. The
 * constructor reads two styled attributes: whether an unchecked icon keeps its own colors, and a
 * tint color. onFinishInflate looks up the title and icon children that setChecked later recolors.
 * A tint of 0 means unset; the first time the row is checked, it is replaced by the theme's
 * primary color and cached in the field.
 */
package com.service.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.util.AppUtils;

import app.model.StyleableAttrs;

import app.widget.CheckableLayout;

import com.service.common.preferences.SystemServiceHelper;

public class DrawerListItemClickable extends CheckableLayout {
    public boolean keepIconTint = false;
    public ImageView iconView;
    public TextView titleView;
    public int tintColor = 0;

    public DrawerListItemClickable(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Attribute indices follow the order of StyleableAttrs.drawerListItem; the TypedArray
            // must be recycled after reading.
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.drawerListItem);
            this.keepIconTint = a.getBoolean(0, false);
            this.tintColor = a.getColor(1, this.tintColor);
            a.recycle();
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // setChecked uses titleView without a null check, so the layout must contain
        // android.R.id.text1; the icon child is optional.
        this.titleView = (TextView) findViewById(android.R.id.text1);
        this.iconView = (ImageView) findViewById(R.id.icon);
    }

    @Override
    public void setChecked(boolean checked) {
        // Stores the state in the inherited field before any styling, so it is recorded even if a
        // view lookup below fails.
        this.checked = checked;
        setBackgroundResource(checked ? 2131099740 : android.R.color.transparent);
        if (checked) {
            TextView textView = this.titleView;
            // A tint of 0 counts as unset, so a tint attribute of fully transparent black is also
            // replaced by the theme color.
            if (this.tintColor == 0) {
                this.tintColor = AppUtils.resolveThemeColor(this.context, R.attr.primaryColor);
            }
            textView.setTextColor(this.tintColor);
        } else if (Build.VERSION.SDK_INT >= 23) {
            // Unchecked title color: on API 23 and later it comes from the helper; on older
            // versions it comes from a color resource.
            this.titleView.setTextColor(SystemServiceHelper.getThemeColor(this.context));
        } else {
            this.titleView.setTextColor(getResources().getColor(2131099741));
        }
        if (this.iconView != null) {
            Drawable icon = this.iconView.getDrawable();
            if (icon != null) {
                if (checked) {
                    Drawable mutate = icon.mutate();
                    if (this.tintColor == 0) {
                        this.tintColor = AppUtils.resolveThemeColor(this.context, R.attr.primaryColor);
                    }
                    // mutate() first, so the color filter does not change other views that share
                    // the same drawable state.
                    mutate.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_ATOP);
                } else if (this.keepIconTint) {
                    // With keepIconTint set, an unchecked icon drops any filter and shows its own
                    // colors.
                    icon.mutate().clearColorFilter();
                } else {
                    icon.mutate().setColorFilter(getResources().getColor(2131099739), PorterDuff.Mode.SRC_ATOP);
                }
                // Setting the same drawable again makes the image view redraw with the changed
                // filter.
                this.iconView.setImageDrawable(icon);
            }
        }
    }
}
