package com.service.common.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.storage.StorageManager;

import com.service.common.FileListActivity;
import com.service.common.R;

/**
 * Groups thin static wrappers over platform calls for theme colors, the storage system service and
 * runtime permission requests, so callers need not repeat them.
 */
public abstract class SystemServiceHelper {
    public static int getThemeColor(Context context) {
        return context.getColor(R.color.action_accent);
    }

    public static int getThemeColorCompat(Resources resources) {
        return resources.getColor(R.color.light_text_title, null);
    }

    public static Object getStorageManager(FileListActivity mActivity) {
        return mActivity.getSystemService(StorageManager.class);
    }

    /**
     * The argument order differs from Activity.requestPermissions: the request code comes first
     * here and is passed last to the platform.
     */
    public static void requestPermissionsFor(int requestCode, Activity mActivity, String[] permission) {
        mActivity.requestPermissions(permission, requestCode);
    }
}
