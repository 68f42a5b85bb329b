package app.model;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one file row or grid cell, kept in the row's tag.
 */
public final class ViewHolder {
    public ImageView iconView;
    public TextView nameView;
    public TextView titleView;
    public TextView dateView;
    public TextView sizeView;
}
