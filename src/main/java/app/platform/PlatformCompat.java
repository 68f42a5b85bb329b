/*
 * Static one-line wrappers over Android framework calls. They clear shared-element callbacks, load
 * a drawable without a theme, create a file or directory under a Storage Access Framework parent,
 * finish a job, zero a toolbar's elevation and test a network capability. Each method forwards its
 * arguments directly and keeps no state.
 */
package app.platform;

import android.app.SharedElementCallback;
import android.app.job.JobParameters;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.fragment.app.FragmentActivity;
import androidx.work.impl.background.systemjob.SystemJobService;

import com.service.common.widgets.MyToolbar;

import java.io.FileNotFoundException;

public abstract class PlatformCompat {
    public static void clearExitSharedElementCallback(FragmentActivity activity) {
        activity.setExitSharedElementCallback((SharedElementCallback) null);
    }

    public static Drawable getDrawableCompat(Resources resources, int id) {
        // A null theme means theme attributes referenced by the drawable are not resolved.
        return resources.getDrawable(id, null);
    }

    public static Uri createDocument(ContentResolver resolver, Uri parentUri, String displayName) throws FileNotFoundException {
        // Creates a file with the generic binary MIME type; only the provider decides the final
        // document name and URI.
        return DocumentsContract.createDocument(resolver, parentUri, "application/octet-stream", displayName);
    }

    public static void clearEnterSharedElementCallback(FragmentActivity activity) {
        activity.setEnterSharedElementCallback((SharedElementCallback) null);
    }

    public static void finishJob(SystemJobService service, JobParameters job) {
        // Passing true asks the job scheduler to reschedule this job rather than treat it as done.
        service.jobFinished(job, true);
    }

    public static void resetElevation(MyToolbar toolbar) {
        toolbar.setElevation(0.0f);
    }

    public static boolean hasRequiredCapability(NetworkCapabilities caps) {
        // Only the validated capability is checked, meaning the system has confirmed working
        // internet access on that network.
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    public static Uri createDirectory(ContentResolver resolver, Uri parentUri, String displayName) throws FileNotFoundException {
        // The directory MIME type makes the provider create a folder instead of a file; this
        // otherwise matches createDocument.
        return DocumentsContract.createDocument(resolver, parentUri, "vnd.android.document/directory", displayName);
    }
}
