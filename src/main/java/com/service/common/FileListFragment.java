/*
 * Shows the entries of one directory in either a ListView or a GridView. The directory comes from
 * local storage or, when loader is set, from a remote drive listing task. Both adapters are built
 * over the same entries list in onCreate, and sorting and notification are always applied to both.
 * The host activity must implement FileSelectionListener; EMPTY_LISTENER is used until attach and
 * after detach. setFilter picks the accepted extensions, setDirectories starts loadDirectory, and
 * refreshList sorts, updates the count footer and applies any pendingSelection chosen by
 * selectDirectory.
 */
package com.service.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.actions.ActionRunnable;
import app.attendance.CallbackAdapter;
import app.attendance.StringUtils;
import app.backup.DriveBackupManager;
import app.backup.DriveListTask;
import app.database.ThumbnailLoader;
import app.document.DocumentInfo;
import app.document.DocumentUtils;
import app.error.AppUtils;
import app.drawer.LoggingContent;
import app.model.DetailedFileListAdapter;
import app.model.FileComparator;
import app.model.FileEntry;
import app.model.SimpleFileListAdapter;
import app.model.FileListLoader;
import app.model.FileSelectionListener;
import app.model.ItemCallback;
import app.model.ItemClickListener;
import app.model.NoOpSelectionListener;
import app.model.ViewHolder;
import app.runner.DispatchRunnable;
import app.tasks.BackgroundTask;
import app.attendance.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import app.tasks.ListModeMapper;
import app.runner.ReportTableBuilder;

public class FileListFragment extends Fragment {
    /**
     * One shared no-op listener; it is assigned at construction and again in onDetach, so listener
     * is never null.
     */
    public static final NoOpSelectionListener EMPTY_LISTENER = new NoOpSelectionListener();
    public boolean dirOnly;
    public DocumentInfo filterListener;
    /**
     * Dot-prefixed suffixes built by setFilter; a single "." is stored when every file is
     * accepted.
     */
    public String[] extensions;
    public ItemCallback fileFilter;
    /**
     * When non-null, loadDirectory lists currentDir through this manager's executor instead of the
     * local loaders.
     */
    public DriveBackupManager loader = null;
    public final ItemClickListener itemClickListener = new ItemClickListener(0, this);
    public ListView listView;
    public GridView gridView;
    public DetailedFileListAdapter listAdapter;
    public SimpleFileListAdapter gridAdapter;
    public FileEntry currentDir;
    public FileComparator comparator;
    public String searchQuery;
    public Context context;
    public FileSelectionListener listener = EMPTY_LISTENER;
    /**
     * The same list instance goes to both adapters in onCreate.
     */
    public ArrayList entries;
    public TextView emptyView = null;
    public boolean usesPadding;
    public boolean useLargePadding = true;
    /**
     * -1 means nothing is activated; any other value is saved and restored through the
     * instance-state bundle.
     */
    public int activatedPosition = -1;
    public FileEntry previousDir;
    /**
     * The entry to highlight on the next refreshList; refreshList clears it once it has been
     * applied.
     */
    public FileEntry pendingSelection = null;
    /**
     * While true, loadDirectory in drive mode skips posting the delayed loader; setDirectories
     * resets it to false.
     */
    public boolean scanning = false;
    public boolean listMode = true;
    public boolean showEmptyHint = true;
    public TextView countView;
    public Handler handler;

    public static void refreshList(FileListFragment fragment) {
        // Both adapters are sorted with the same comparator, so list and grid show the same order.
        fragment.listAdapter.sort(fragment.comparator);
        fragment.gridAdapter.sort(fragment.comparator);
        fragment.listAdapter.notifyDataSetChanged();
        fragment.gridAdapter.notifyDataSetChanged();
        fragment.updateCountText();
        if (fragment.pendingSelection != null) {
            // Find the position of the entry that should be selected after loading.
            Iterator iterator = fragment.entries.iterator();
            // i counts entries up to the first one whose path matches; if none match, i ends at
            // entries.size(), one past the last entry.
            int i = 0;
            while (iterator.hasNext() && !((FileEntry) iterator.next()).isSamePath(fragment.pendingSelection)) {
                i++;
            }
            fragment.setActivatedPosition(i);
            fragment.gridView.setSelection(i);
            fragment.listView.setSelection(i);
            // Cleared so that later refreshes do not move the selection again.
            fragment.pendingSelection = null;
        }
    }

    public static void sortAll(FileListFragment fragment) {
        refreshList(fragment);
    }

    public static boolean loadIcon(ViewHolder viewHolder, FileEntry f, ThumbnailLoader thumbnailLoader, boolean skipImageLoading) {
        String extension = f.lowerName;
        // Icons are chosen by exact string equality between f.lowerName and lowercase extensions
        // with no leading dot.
        if (extension.equals("xls") || extension.equals("xlsx")) {
            viewHolder.iconView.setImageResource(2131230851);
        } else if (extension.equals("pdf")) {
            viewHolder.iconView.setImageResource(2131230855);
        } else if (extension.equals("kml")) {
            viewHolder.iconView.setImageResource(2131230847);
        } else if (extension.equals("png") || extension.equals("bmp") || extension.equals("jpeg") || extension.equals("jpg") || extension.equals("gif") || extension.equals("webp")) {
            // Without a loader, or when skipping is requested, an image gets the static
            // placeholder and the method returns false.
            if (skipImageLoading || thumbnailLoader == null) {
                viewHolder.iconView.setImageResource(2131230854);
                return false;
            }
            // The cache key is the document URI when present, otherwise the file's string form;
            // the same key is recorded for the image view in badgeKeys.
            String uri = f.documentUri != null ? f.documentUri.toString() : f.file.toString();
            ImageView imageView = viewHolder.iconView;
            thumbnailLoader.badgeKeys.put(imageView, uri);
            Map cache = thumbnailLoader.memoryCache.entries;
            Bitmap bitmap = null;
            // A NullPointerException from the cache lookup is logged and treated as a cache miss.
            try {
                if (cache.containsKey(uri)) {
                    bitmap = (Bitmap) cache.get(uri);
                }
            } catch (NullPointerException e) {
                AppUtils.logException(e);
            }
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                // Not cached yet: load in the background and show a placeholder meanwhile.
                LoggingContent p = new LoggingContent(uri, imageView);
                thumbnailLoader.executor.submit(new DispatchRunnable(thumbnailLoader, p, 13));
                imageView.setImageResource(2131230854);
            }
            // Returns true for every image handled by the loader, even when only the placeholder
            // is shown while loading.
            return true;
        } else if (extension.equals("dat")) {
            viewHolder.iconView.setImageResource(2131230848);
        } else {
            viewHolder.iconView.setImageResource(2131230853);
        }
        return false;
    }

    /**
     * Builds the whole ancestor chain by recursion, root first; the topmost entry gets a null
     * parent. getDocumentId throws IllegalArgumentException if the URI is not a document URI.
     */
    public static FileEntry fromDocument(DocumentUtils df) {
        if (df == null) {
            return null;
        }
        FileEntry parent = fromDocument((DocumentInfo) df.parent);
        FileEntry entry = new FileEntry(df.getName(), df.getSize(), df.getLastModified(), df.isDirectory(), false, parent);
        entry.documentUri = df.getUri();
        entry.documentId = DocumentsContract.getDocumentId(entry.documentUri);
        return entry;
    }

    /**
     * Recurses once per path level. For example, /a/b yields b, whose parent is a, whose parent is
     * /, whose parent is null.
     */
    public static FileEntry fromFile(File f) {
        if (f == null) {
            return null;
        }
        return new FileEntry(f, fromFile(f.getParentFile()));
    }

    /**
     * names[depth] names each level while walking up. For example, with two names and /x/y/z, the
     * result is z using names[0] and y using names[1], and y's parent is null because the names
     * run out. Each level gets the constants 0L, 0L and true.
     */
    public static FileEntry fromFileWithNames(File f, String[] names, int depth) {
        if (f != null && depth < names.length) {
            return new FileEntry(names[depth], f.getName(), 0L, 0L, true, fromFileWithNames(f.getParentFile(), names, depth + 1));
        }
        return null;
    }

    @Override
    public final void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
        // Reads the key written by onSaveInstanceState; that key is absent when nothing was
        // activated.
        if (bundle != null && bundle.containsKey("activated_position")) {
            setActivatedPosition(bundle.getInt("activated_position"));
        }
    }

    /**
     * The search query and scanning flag are reset before loading, so a new directory is not
     * filtered by an old search.
     */
    public final void setDirectories(FileEntry current, FileEntry previous) {
        this.previousDir = previous;
        this.currentDir = current;
        this.searchQuery = null;
        this.scanning = false;
        loadDirectory();
    }

    /**
     * Needs the adapters from onCreate. For example, flags 4|8 = 12 produce [".xls", ".pdf"]. List
     * order follows the checks below, not bit order, so .xlsx (64) comes before .pdf (8).
     */
    public final void setFilter(int filterFlags, ThumbnailLoader thumbnailLoader, boolean enableCache, boolean dirOnly, DocumentInfo filterListener) {
        this.listAdapter.thumbnails = thumbnailLoader;
        this.listAdapter.cachingEnabled = enableCache;
        this.gridAdapter.thumbnails = thumbnailLoader;
        this.gridAdapter.cachingEnabled = enableCache;
        this.dirOnly = dirOnly;
        this.filterListener = filterListener;
        ArrayList list = new ArrayList();
        // -1 accepts every file; otherwise each flag bit adds its extensions.
        if (filterFlags == -1) {
            // -1 has every bit set but is handled separately, giving only "." and none of the
            // per-type extensions.
            list.add(".");
        } else {
            if ((filterFlags & 4) == 4) {
                list.add(".xls");
            }
            if ((filterFlags & 64) == 64) {
                list.add(".xlsx");
            }
            if ((filterFlags & 8) == 8) {
                list.add(".pdf");
            }
            if ((filterFlags & 16) == 16) {
                list.add(".kml");
            }
            if ((filterFlags & 128) == 128) {
                list.add(".xml");
            }
            if ((filterFlags & 2) == 2) {
                list.add(".png");
                list.add(".bmp");
                list.add(".jpeg");
                list.add(".jpg");
                list.add(".gif");
                list.add(".webp");
            }
            if ((filterFlags & 32) == 32) {
                list.add(".dat");
            }
            if ((filterFlags & 256) == 256) {
                list.add(".epub");
            }
            if ((filterFlags & 512) == 512) {
                list.add(".jwpub");
            }
        }
        // With flags 0, extensions and fileFilter keep whatever earlier values they had.
        if (filterFlags != 0) {
            String[] strArr = new String[0];
            this.extensions = (String[]) list.toArray(strArr);
            this.fileFilter = new ItemCallback(this);
        }
    }

    public final void updateCountText() {
        if (this.countView == null) {
            return;
        }
        if (this.entries == null) {
            this.countView.setVisibility(4);
            return;
        }
        // The count leaves out a leading parent-directory link and a trailing item whose selected
        // flag is set.
        int size = this.entries.size();
        if (!this.entries.isEmpty()) {
            if (((FileEntry) this.entries.get(0)).isParentLink) {
                size--;
            }
            // This checks the entry returned by ListModeMapper.getFromEnd(1, entries); the list is
            // known to be non-empty here.
            if (((FileEntry) ListModeMapper.getFromEnd(1, this.entries)).selected) {
                size--;
            }
        }
        // The footer appears only above three items. For example, six entries with a parent link
        // first give 5, and the text is shown; 4 is View.INVISIBLE and 0 is View.VISIBLE.
        if (size > 3) {
            this.countView.setText(this.context.getResources().getString(2131755363, new Object[]{Integer.valueOf(size)}));
            this.countView.setVisibility(0);
            return;
        }
        this.countView.setVisibility(4);
    }

    public final void loadDirectory() {
        try {
            // In drive mode a delayed loader of kind 0 is posted unless a scan is running. The
            // remote listing then starts only if currentDir is set and the network check passes.
            if (this.loader != null) {
                if (!this.scanning) {
                    this.handler.postDelayed(new FileListLoader(this, 0), 200L);
                }
                Context context = this.getContext();
                if (this.currentDir != null && app.common.util.AppUtils.checkNetworkAvailable(context, true)) {
                    DriveBackupManager taskFactory = this.loader;
                    FileEntry entry = this.currentDir;
                    String documentId = entry.documentId;
                    String query = this.searchQuery;
                    // Runs the listing for currentDir's document id and the current search query;
                    // success goes to ActionRunnable kind 9 and failure to CallbackAdapter.
                    BackgroundTask futureWrapper = StringUtils.runTask(taskFactory.executor, new DriveListTask(taskFactory, documentId, query, entry));
                    futureWrapper.addSuccessListener(new ActionRunnable(9, this));
                    futureWrapper.addFailureListener(new CallbackAdapter(this));
                }
            } else if (dirOnly) {
                // Local mode: loader kind 1 when only directories are wanted, kind 2 otherwise,
                // both after 200 ms on the handler made in onCreate.
                this.handler.postDelayed(new FileListLoader(this, 1), 200L);
            } else {
                this.handler.postDelayed(new FileListLoader(this, 2), 200L);
            }
        } catch (Exception e) {
            // Any exception while starting a load is shown to the user through the activity rather
            // than thrown.
            AppUtils.showActivityError(e, this.getActivity());
        }
    }

    /**
     * The position is stored even when it is beyond both views' counts; each view is checked only
     * if the position falls inside its count. Both views must already exist unless position is -1.
     */
    public final void setActivatedPosition(int position) {
        this.activatedPosition = position;
        if (position != -1) {
            if (this.activatedPosition < this.listView.getCount()) {
                this.listView.setItemChecked(this.activatedPosition, true);
            }
            if (this.activatedPosition < this.gridView.getCount()) {
                this.gridView.setItemChecked(this.activatedPosition, true);
            }
        }
    }

    /**
     * Walks up from `to` to the entry whose parent is `from`, which is the direct child of `from`
     * on the path to `to`. For example, from /a to /a/b/c, c's parent b is not /a, but b's parent
     * is, so b is chosen and true is returned. Equal paths give false.
     */
    public final boolean selectDirectory(FileEntry from, FileEntry to) {
        this.pendingSelection = null;
        if (!from.isSamePath(to)) {
            this.pendingSelection = to;
            while (this.pendingSelection != null && !from.isSamePath(this.pendingSelection.parent)) {
                this.pendingSelection = this.pendingSelection.parent;
            }
        }
        return this.pendingSelection != null;
    }

    /**
     * The flag is kept so that onCreateView applies it if the view does not exist yet.
     */
    public final void setShowEmptyHint(boolean show) {
        this.showEmptyHint = show;
        if (this.emptyView != null) {
            TextView textView = this.emptyView;
            String str;
            if (show) {
                str = this.context.getString(2131755290);
            } else {
                str = "";
            }
            textView.setText(str);
        }
    }

    /**
     * Only the visible view gets the empty view, so the hidden one never shows it.
     */
    public final void setListMode(boolean listMode) {
        this.listMode = listMode;
        if (listMode) {
            this.listView.setEmptyView(this.emptyView);
            this.gridView.setEmptyView(null);
            this.listView.setVisibility(0);
            this.gridView.setVisibility(4);
            return;
        }
        this.listView.setEmptyView(null);
        this.gridView.setEmptyView(this.emptyView);
        this.listView.setVisibility(4);
        this.gridView.setVisibility(0);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only horizontal padding is set. With usesPadding false it is left as it is; with
        // useLargePadding false both sides become 0.
        if (this.usesPadding) {
            int padding = this.useLargePadding ? (int) this.requireContext().getResources().getDimension(2131165294) : 0;
            if (this.getView() != null) {
                this.getView().setPadding(padding, 0, padding, 0);
            }
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast at attach time if the host cannot receive selection callbacks.
        if (activity instanceof FileSelectionListener) {
            this.listener = (FileSelectionListener) activity;
            return;
        }
        throw new IllegalStateException("Activity must implement fragment's callbacks.");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this.getContext();
        this.entries = new ArrayList();
        this.listAdapter = new DetailedFileListAdapter(this.getActivity(), this.entries);
        this.gridAdapter = new SimpleFileListAdapter(this.getActivity(), this.entries);
        this.comparator = new FileComparator();
        // new Handler() binds to the looper of the thread running onCreate, so posted loaders run
        // on that thread.
        this.handler = new Handler();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131492936, container, false);
        this.listView = (ListView) view.findViewById(android.R.id.list);
        this.listView.setFastScrollEnabled(true);
        this.listView.setAdapter(this.listAdapter);
        this.listView.setOnItemClickListener(this.itemClickListener);
        // The count footer goes on the list only, so grid mode has no count. It is added as not
        // selectable.
        View footerView = inflater.inflate(2131492945, null);
        this.countView = (TextView) footerView.findViewById(R.id.text2);
        this.listView.addFooterView(footerView, null, false);
        this.gridView = (GridView) view.findViewById(R.id.gridView);
        this.gridView.setAdapter(this.gridAdapter);
        this.gridView.setFastScrollEnabled(true);
        // Both views share one click listener; which view is visible is later set by setListMode.
        this.gridView.setOnItemClickListener(this.itemClickListener);
        this.gridView.setVisibility(0);
        this.emptyView = (TextView) view.findViewById(android.R.id.empty);
        TextView textView = this.emptyView;
        String str;
        if (this.showEmptyHint) {
            str = this.context.getString(2131755290);
        } else {
            str = "";
        }
        textView.setText(str);
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Reverts to the no-op listener so nothing calls into a detached activity.
        this.listener = EMPTY_LISTENER;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written when no position is active; onViewStateRestored then finds no key.
        if (this.activatedPosition != -1) {
            outState.putInt("activated_position", this.activatedPosition);
        }
    }
}
