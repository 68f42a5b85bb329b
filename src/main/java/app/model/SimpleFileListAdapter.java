/*
 * Binds FileEntry items to a compact row with only an icon and a name, reusing the ViewHolder kept
 * as the view's tag. Rows are checked in this order: parent link, selected entry, directory, plain
 * file. The owner sets cachingEnabled and thumbnails after construction; getView uses them to load
 * file icons and to reset the thumbnail loader's record for a row's icon view.
 */
package app.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.database.ThumbnailLoader;

import com.service.common.FileListFragment;

import java.util.ArrayList;

public final class SimpleFileListAdapter extends ArrayAdapter {
    public boolean cachingEnabled;
    public final FragmentActivity context;
    public final int layoutId;
    public ThumbnailLoader thumbnails;

    public SimpleFileListAdapter(FragmentActivity activity, ArrayList list) {
        super(activity, 2131492935, list);
        this.layoutId = 2131492935;
        this.context = activity;
    }

    @Override // android.widget.Adapter
    public final View getView(int position, View view, ViewGroup parent) {
        FragmentActivity activity = this.context;
        boolean iconLoaded = false;
        ViewHolder viewHolder;
        // Only a fresh inflate looks up the views, so recycled rows must come from this same
        // layout for their tag to hold a ViewHolder.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(this.layoutId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iconView = (ImageView) view.findViewById(2131296480);
            viewHolder.nameView = (TextView) view.findViewById(2131296745);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        FileEntry fileEntry = (FileEntry) getItem(position);
        if (fileEntry != null) {
            boolean isParentLink = fileEntry.isParentLink;
            String name = fileEntry.name;
            if (isParentLink) {
                // The parent link shows a string resource wrapped in parentheses instead of its
                // ".." name.
                viewHolder.nameView.setText("(".concat(activity.getString(2131755299)).concat(")"));
                viewHolder.iconView.setImageResource(2131230880);
            } else if (fileEntry.selected) {
                viewHolder.nameView.setText(activity.getString(2131755309));
                viewHolder.iconView.setImageResource(2131230845);
            } else if (fileEntry.isDirectory) {
                viewHolder.nameView.setText(name);
                viewHolder.iconView.setImageResource(2131230859);
            } else {
                // Everything from the last character with code 46 onward is dropped. If that
                // character sits at index 6, only characters 0 to 5 show; with no such character,
                // the whole name shows.
                int lastIndexOf = name.lastIndexOf(46);
                TextView textView = viewHolder.nameView;
                if (lastIndexOf >= 0) {
                    name = name.substring(0, lastIndexOf);
                }
                textView.setText(name);
                iconLoaded = FileListFragment.loadIcon(viewHolder, fileEntry, this.thumbnails, this.cachingEnabled);
            }
            // With caching off, rows without a loaded icon, including every parent, selected and
            // directory row, get their icon view's value in badgeKeys replaced with null.
            if (!this.cachingEnabled) {
                ThumbnailLoader thumbnailLoader = this.thumbnails;
                if (thumbnailLoader != null && !iconLoaded) {
                    ImageView imageView = viewHolder.iconView;
                    thumbnailLoader.badgeKeys.put(imageView, null);
                }
            }
        }
        return view;
    }
}
