package com.service.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import java.io.File;

import app.callback.AppDelegate;
import app.listener.ActionClickListener;
import app.model.FileEntry;
import app.model.FileSelectionListener;

/**
 * The in-app file and folder chooser of the older Android versions. Extras: "FilterTypeFile"
 * (the FileListFragment.setFilter bit mask; -1 picks a folder) and "DefaultFolder" (the folder to
 * start in). The picked path comes back in the extras "PickFile" and "FileName", with the file Uri
 * as data.
 */
public class FileListActivity extends FragmentActivity implements FileSelectionListener {

    public FileEntry currentFolder;
    public boolean useStorageAccess = false;
    public FileListFragment fragment;
    private FileEntry rootFolder;
    private boolean folderMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int filterType = intent.getIntExtra("FilterTypeFile", -1);
        folderMode = filterType == -1;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        layout.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        if (folderMode) {
            Button select = new Button(this);
            select.setText(android.R.string.ok);
            select.setOnClickListener(new ActionClickListener(1, this));
            layout.addView(select, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Button create = new Button(this);
            create.setText(R.string.new_folder);
            create.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is asked for; AppDelegate makes the folder in the one shown and opens it.
                    util.AppUtils.showTextInputDialog(InputType.TYPE_CLASS_TEXT, "", getString(R.string.new_folder),
                            getString(R.string.name), FileListActivity.this, new AppDelegate(0, FileListActivity.this));
                }
            });
            layout.addView(create, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(layout);

        fragment = new FileListFragment();
        getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commitNow();
        fragment.setFilter(filterType, null, false, useStorageAccess, null);

        File root = Environment.getExternalStorageDirectory();
        if (root == null || !root.isDirectory()) {
            root = getFilesDir();
        }
        rootFolder = FileListFragment.fromFile(root);
        String defaultFolder = intent.getStringExtra("DefaultFolder");
        File start = defaultFolder == null || defaultFolder.isEmpty() ? null : new File(defaultFolder);
        showFolder(start != null && start.isDirectory() ? FileListFragment.fromFile(start) : rootFolder);
    }

    /**
     * Opens a picked entry: ".." goes up, a folder is shown (a ".." entry leads back up as long
     * as it is not the top folder), and a file is picked.
     */
    public void open(FileEntry entry) {
        if (entry == null) {
            return;
        }
        if (entry.isParentLink) {
            FileEntry up = currentFolder.parent;
            if (up == null) {
                up = FileListFragment.fromFile(currentFolder.file.getParentFile());
            }
            showFolder(up);
        } else if (entry.isDirectory) {
            showFolder(entry);
        } else if (!folderMode) {
            finishWith(entry.file);
        }
    }

    private void showFolder(FileEntry folder) {
        if (folder == null) {
            return;
        }
        currentFolder = folder;
        setTitle(folder.file.getAbsolutePath());
        fragment.setDirectories(folder, rootFolder);
    }

    @Override
    public void onFileSelected(FileEntry entry) {
        open(entry);
    }

    /**
     * Picks the folder shown.
     */
    public void handleButtonClick() {
        if (currentFolder != null) {
            finishWith(currentFolder.file);
        }
    }

    private void finishWith(File file) {
        String path = file.getAbsolutePath();
        Intent data = new Intent();
        data.setData(Uri.fromFile(file));
        data.putExtra("PickFile", path);
        data.putExtra("FileName", path);
        setResult(RESULT_OK, data);
        finish();
    }
}
