/*
 * Adapts three kinds of list, with mode fixed by the constructor used: 0 for IndexedItem rows, 1
 * for navigation drawer entries held as AttendanceFilter objects, and 2 for Drive backup files.
 * The inflater field holds a different type in each mode, a Context for title resources, a
 * LayoutInflater, or a DriveBackupManager, and each method that reads it casts to the type its
 * mode expects. Modes 0 and 2 let ArrayAdapter build and count rows, then fill the two text views
 * from items. Mode 1 answers count, lookup, enabled state and view type from items itself and
 * inflates every row anew.
 */
package app.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.attendance.StringUtils;
import app.backup.DriveBackupManager;
import app.database.AttendanceFilter;
import app.error.AppUtils;

import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.File;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import app.error.AppError;

/**
 * Implements an {@link ArrayAdapter} to show {@link IndexedItem}s,
 * drawer menu items and Drive backup {@link File}s.
 * 
 */
@SuppressWarnings({
        "rawtypes", "unchecked"
})
public final class FileListAdapter extends ArrayAdapter {

    /**
     * The {@link LayoutInflater}, {@link Context} or
     * {@link DriveBackupManager} used by the current mode.
     */
    public final Object inflater;

    /**
     * The list of items.
     */
    public List items = Collections.emptyList();

    /**
     * The adapter mode.
     */
    public final int mode;

    /**
     * Constructor
     * 
     * @param context
     *            The {@link Context} of the calling activity.
     * @param packageList
     *            The list shown by the adapter.
     * @param items
     *            The {@link IndexedItem} list of items.
     * @param resources
     *            The {@link Context} used to resolve the title
     *            resources.
     */
    public FileListAdapter(final Context context,
            final ArrayList packageList, final ArrayList items,
            final Context resources) {
        // The row count comes from packageList through ArrayAdapter, but getView reads each row's
        // text from items, so items needs an entry at every position of packageList.
        super(context, 2131492949, android.R.id.text1,
                packageList);
        this.mode = 0;
        this.items = items;
        // Kept as a Context so getView can resolve titleRes when an item has no title.
        this.inflater = resources;
    }

    public FileListAdapter(final DriveBackupManager backupManager,
            final Context context, final List list, final List files) {
        // As in mode 0, the count comes from list while rows are drawn from files, so both must
        // line up position by position.
        super(context, 2131492949, android.R.id.text1,
                list);
        this.mode = 2;
        this.inflater = backupManager;
        this.items = files;
    }

    // In drawer mode the same list is given to ArrayAdapter and stored in items, which every
    // override then reads directly.
    public FileListAdapter(final Context context, final List items) {
        super(context, 2131492924, android.R.id.text1,
                items);
        this.mode = 1;
        this.items = Collections.emptyList();
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Creates a row view with the specified layout.
     * 
     * @param filter
     *            The {@link AttendanceFilter} item representing
     *            the data.
     * @param parent
     *            The parent view to create the row for.
     * @param res
     *            Reference to the layout resource id of the
     *            row.
     * @return A {@link View} corresponding to a row.
     */
    public View createRowView(final int res,
            final AttendanceFilter filter, final ViewGroup parent) {
        // Valid only in mode 1, where inflater is a LayoutInflater; in the other modes this cast
        // would throw.
        final View layout = ((LayoutInflater) this.inflater).inflate(
                res, parent, false);
        // Get the row title and description views.
        final TextView title = ((TextView) layout.findViewById(android.R.id.text1));
        final TextView details = ((TextView) layout
                .findViewById(android.R.id.text2));
        // Assign the values to display.
        title.setText(filter.title);
        details.setText(filter.subtitle);
        // GONE rather than INVISIBLE, so a blank subtitle takes no space in the row.
        details.setVisibility(StringUtils
                .isBlank(filter.subtitle) ? View.GONE
                : View.VISIBLE);
        return layout;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false in drawer mode makes the list ask isEnabled for each position, so
        // entries that are not enabled cannot be clicked.
        switch (this.mode) {
        case 1:
            return false;
        default:
            return super.areAllItemsEnabled();
        }
    }

    @Override
    public int getCount() {
        switch (this.mode) {
        case 1:
            return this.items.size();
        default:
            return super.getCount();
        }
    }

    @Override
    public Object getItem(int position) {
        switch (this.mode) {
        case 1:
            return this.items.get(position);
        default:
            return super.getItem(position);
        }
    }

    @Override
    public int getItemViewType(final int position) {
        switch (this.mode) {
        case 1:
            // Item types 2, 3 and 4 map to view types 1, 2 and 3, and every other type, including
            // 1, shares view type 0, keeping the range within the 4 reported by getViewTypeCount.
            final int viewType = ((AttendanceFilter) this.items.get(position)).type;
            switch (viewType) {
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            default:
                return 0;
            }
        default:
            return super.getItemViewType(position);
        }
    }

    @Override
    public final View getView(final int position, View convertView,
            final ViewGroup viewGroup) {
        switch (this.mode) {
        case 0: {
            final View row = super.getView(position, convertView,
                    viewGroup);
            final TextView textView = ((TextView) row
                    .findViewById(android.R.id.text1));
            final TextView descriptionView = ((TextView) row
                    .findViewById(android.R.id.text2));
            // A non-null title is shown as it is; otherwise titleRes is resolved through the
            // Context kept in inflater.
            final String groupName = ((IndexedItem) this.items
                    .get(position)).title;
            if (groupName != null)
                textView.setText(groupName);
            else {
                textView.setText(((Context) this.inflater)
                        .getString((((IndexedItem) this.items
                                .get(position)).titleRes)));
            }
            final String description = ((IndexedItem) this.items
                    .get(position)).description;
            // Blank covers null and empty descriptions, and the hidden view takes no space.
            if (StringUtils.isBlank(description)) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(description);
            }
            return row;
        }
        case 1: {
            final AttendanceFilter menuItem = (AttendanceFilter) this.items
                    .get(position);
            final int itemType = menuItem.type;
            // An entry that is not enabled gets its own layout whatever its type, and no title is
            // set on it.
            final boolean itemEnabled = menuItem.enabled;
            final LayoutInflater layoutInflater = (LayoutInflater) this.inflater;
            View rowView;
            if (!itemEnabled) {
                rowView = layoutInflater.inflate(
                        2131492927,
                        viewGroup, false);
            } else {
                final String itemTitle = menuItem.title;
                // Types 2 and 4 set the title on their own layouts, while type 3 inflates a layout
                // with no text set.
                switch (itemType) {
                case 2:
                    rowView = layoutInflater.inflate(
                            2131492922,
                            viewGroup, false);
                    ((TextView) rowView
                            .findViewById(android.R.id.text1))
                                    .setText(itemTitle);
                    break;
                case 4:
                    rowView = layoutInflater.inflate(
                            2131492921,
                            viewGroup, false);
                    ((TextView) rowView
                            .findViewById(android.R.id.text1))
                                    .setText(itemTitle);
                    break;
                case 3:
                    rowView = layoutInflater.inflate(
                            2131492928, viewGroup,
                            false);
                    break;
                default:
                    // These are menu items.
                    Drawable iconDrawable;
                    // Icon sources are tried in the order bitmap, drawable, resource, and the
                    // first present wins; bitmap and drawable share one layout, while a resource
                    // icon uses another layout whose image view has a different id.
                    if (menuItem.iconBitmap != null) {
                        rowView = createRowView(
                                2131492925,
                                menuItem, viewGroup);
                        final ImageView iconView = ((ImageView) rowView
                                .findViewById(2131296477));
                        iconView.setImageBitmap(menuItem.iconBitmap);
                    } else if ((iconDrawable = menuItem.iconDrawable) != null) {
                        rowView = createRowView(
                                2131492925,
                                menuItem, viewGroup);
                        ((ImageView) rowView
                                .findViewById(2131296477))
                                        .setImageDrawable(iconDrawable);
                    } else if (menuItem.iconRes != 0) {
                        rowView = createRowView(
                                2131492924,
                                menuItem, viewGroup);
                        ((ImageView) rowView
                                .findViewById(2131296479))
                                        .setImageResource(menuItem.iconRes);
                    } else {
                        // With no icon, a plain layout shows only the title and skips the subtitle
                        // that createRowView would set.
                        rowView = layoutInflater.inflate(
                                2131492926,
                                viewGroup, false);
                        ((TextView) rowView
                                .findViewById(android.R.id.text1))
                                        .setText(itemTitle);
                    }
                    break;
                }
            }
            return rowView;
        }
        default: {
            // Initialize the list item view from the file.
            final View row = super.getView(position, convertView,
                    viewGroup);
            // In backup mode text1 shows the file description and text2 the modified date followed
            // by the size.
            final TextView descriptionView = (TextView) row
                    .findViewById(android.R.id.text1);
            final TextView dateTextView = (TextView) row
                    .findViewById(android.R.id.text2);
            final File file = (File) this.items
                    .get(position);
            descriptionView.setText(file.getDescription());
            final DateTime modifiedTime = file.getModifiedTime();
            // The date is formatted through the DriveBackupManager held in inflater.
            final StringBuilder builder = new StringBuilder(
                    DriveBackupManager.formatModifiedDate(
                            (DriveBackupManager) this.inflater,
                            modifiedTime, true));
            // The result reads as the formatted date, three spaces, then the size in parentheses;
            // getSize() is unboxed, so the file metadata must include a size.
            dateTextView.setText(builder
                    .append("   (")
                    .append(AppError.formatFileSize(file.getSize()
                            .longValue()))
                    .append(")"));
            return row;
        }
        }
    }

    @Override
    public int getViewTypeCount() {
        switch (this.mode) {
        case 1:
            // Four view types, matching the values 0 to 3 returned by getItemViewType in this
            // mode.
            return 4;
        default:
            return super.getViewTypeCount();
        }
    }

    @Override
    public boolean isEnabled(final int position) {
        switch (this.mode) {
        case 1:
            final AttendanceFilter navItem = (AttendanceFilter) this.items
                    .get(position);
            // Only type 1 entries can be clicked, and then only when their enabled flag is set;
            // every other type is always disabled.
            return navItem.type == 1
                    ? navItem.enabled
                    : false;
        default:
            return super.isEnabled(position);
        }
    }
}
