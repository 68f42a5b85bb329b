package app.model;

import android.view.View;
import android.widget.AdapterView;

import com.service.common.FileListActivity;
import com.service.common.FileListFragment;
import com.service.common.NavigationDrawerFragment;

/**
 * Row clicks of two lists: kind 0 opens the file or folder picked in a {@link FileListFragment},
 * kind 1 selects the entry picked in a {@link NavigationDrawerFragment}.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object owner;

    public ItemClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (kind == 0) {
            FileListFragment fragment = (FileListFragment) owner;
            fragment.setActivatedPosition(position);
            ((FileListActivity) fragment.getActivity()).open((FileEntry) parent.getItemAtPosition(position));
        } else {
            ((NavigationDrawerFragment) owner).selectItem(position);
        }
    }
}
