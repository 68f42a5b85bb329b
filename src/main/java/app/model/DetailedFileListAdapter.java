/*
 * Binds FileEntry items to a detailed row layout that holds an icon, two text slots, a date line
 * and a size line, and reuses recycled rows through a ViewHolder stored as the view's tag. Each
 * row takes one of four looks, checked in this order: parent link, selected entry, directory,
 * plain file. Only file rows show a date, a size and a loaded icon. The owner sets cachingEnabled
 * and thumbnails after construction, and getView reads both on every call to decide how icons load
 * and whether the loader's record for a row's icon view is reset.
 */
package app.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.attendance.StringUtils;
import app.database.ThumbnailLoader;
import error.AppUtils;

import com.service.common.FileListFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class DetailedFileListAdapter extends ArrayAdapter {
    /**
     * Passed to FileListFragment.loadIcon; when false, it enables the badgeKeys reset at the end
     * of getView for rows that got no icon.
     */
    public boolean cachingEnabled;
    public final FragmentActivity context;
    public final SimpleDateFormat dateFormat;
    public final int layoutId;
    public final DateFormat timeFormat;
    /**
     * May stay null; getView then skips the badgeKeys reset.
     */
    public ThumbnailLoader thumbnails;

    public DetailedFileListAdapter(FragmentActivity activity, ArrayList list) {
        super(activity, 2131492937, list);
        this.layoutId = 2131492937;
        this.context = activity;
        // The date part and the time part of file rows come from two separate formatters; the time
        // format follows the platform's locale and user setting.
        this.dateFormat = StringUtils.getDateFormat(activity);
        this.timeFormat = android.text.format.DateFormat.getTimeFormat(activity);
    }

    @Override // android.widget.Adapter
    public final View getView(int position, View view, ViewGroup parent) {
        FragmentActivity activity = this.context;
        // Only a fresh inflate looks up the child views; a recycled row reuses the holder kept in
        // its tag, so every row given back to this adapter must come from the same layout.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(this.layoutId, parent, false);
            ViewHolder newHolder = new ViewHolder();
            newHolder.iconView = (ImageView) view.findViewById(2131296480);
            newHolder.nameView = (TextView) view.findViewById(2131296745);
            newHolder.titleView = (TextView) view.findViewById(android.R.id.text1);
            newHolder.dateView = (TextView) view.findViewById(2131296733);
            newHolder.sizeView = (TextView) view.findViewById(2131296735);
            view.setTag(newHolder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        FileEntry fileEntry = (FileEntry) getItem(position);
        boolean iconLoaded = false;
        if (fileEntry != null) {
            boolean isParentLink = fileEntry.isParentLink;
            String name = fileEntry.name;
            // Each branch sets every text and the visibility of both the date and size lines,
            // because a recycled row may still show a file row's values.
            if (isParentLink) {
                holder.nameView.setText("");
                holder.titleView.setText(name);
                holder.dateView.setText("");
                // 8 is View.GONE, so the hidden lines take no space; the file branch restores them
                // with 0, View.VISIBLE.
                holder.dateView.setVisibility(8);
                holder.sizeView.setText("");
                holder.sizeView.setVisibility(8);
                holder.iconView.setImageResource(2131230880);
            } else if (fileEntry.selected) {
                holder.nameView.setText("");
                holder.titleView.setText(activity.getString(2131755309));
                holder.dateView.setText("");
                holder.dateView.setVisibility(8);
                holder.sizeView.setText("");
                holder.sizeView.setVisibility(8);
                holder.iconView.setImageResource(2131230845);
            } else if (fileEntry.isDirectory) {
                holder.nameView.setText("");
                holder.titleView.setText(name);
                holder.dateView.setText("");
                holder.dateView.setVisibility(8);
                holder.sizeView.setText("");
                holder.sizeView.setVisibility(8);
                holder.iconView.setImageResource(2131230859);
            } else {
                // File rows fill nameView and blank titleView, the reverse of the other three
                // branches.
                holder.nameView.setText(name);
                holder.titleView.setText("");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(fileEntry.lastModified);
                Date time = calendar.getTime();
                // The timestamp gives text of the form "<date>  •  <time>"; Calendar.getInstance
                // places it in the device's default time zone.
                holder.dateView.setText(this.dateFormat.format(time).concat("  •  ").concat(this.timeFormat.format(time)));
                holder.dateView.setVisibility(0);
                holder.sizeView.setText(AppUtils.formatFileSize(fileEntry.size));
                holder.sizeView.setVisibility(0);
                // This is the only place iconLoaded can become true; parent, selected and
                // directory rows always leave it false.
                iconLoaded = FileListFragment.loadIcon(holder, fileEntry, this.thumbnails, this.cachingEnabled);
            }
            // With caching off, a row without a loaded icon has its icon view's value in badgeKeys
            // replaced with null, so no earlier key stays tied to the recycled view.
            if (!this.cachingEnabled) {
                ThumbnailLoader thumbnailLoader = this.thumbnails;
                if (thumbnailLoader != null && !iconLoaded) {
                    ImageView imageView = holder.iconView;
                    thumbnailLoader.badgeKeys.put(imageView, null);
                }
            }
        }
        return view;
    }
}
