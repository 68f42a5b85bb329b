/*
 * Runs the export options dialog as a retained fragment and provides static helpers that the
 * export work calls against the host activity. onCreate shows the dialog, with its controls preset
 * from default shared preferences. updateProgress posts progress to the host's notification (id
 * -13) and to its progress dialog. cancelExportFragment cancels that notification, clears the
 * host's export state and removes the fragment tagged "appfile_fragment". addFileToZip streams one
 * content URI into a new zip entry. The progress and cancel helpers reach the host through the
 * host field, cast to MainActivity, and do nothing while that field is null, which is the case
 * between onDetach and the next onAttach.
 */
package app.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.error.AppUtils;
import notification.NotificationBuilder;
import app.notify.NotificationCompatBuilder;
import app.attendance.StringUtils;
import com.service.secretary.MainActivity;
import com.service.secretary.preferences.ExportPreference;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import app.text.Strings;
import app.ui.UiUtils;

public class AppFileFragment extends Fragment {

    /**
     * Static, so every instance shares it; showOptionsDialog sets it to false before building the
     * dialog.
     */
    public static boolean dialogShowing;

    /**
     * Set in onAttach and cleared in onDetach; the static helpers null-check it and then cast it
     * to MainActivity, so the host must be that activity for them to work.
     */
    public AppFileHost host;

    /**
     * Close this fragment and close notification and cancel process
     * will not execute if fragment host is unavailable
     */
    public static void cancelExportFragment(AppFileFragment appFileFragment) {
        if (appFileFragment.host != null) {
            MainActivity activity = (MainActivity) appFileFragment.host;

            try {
                // Resets the host's export status before its notification and dialog state are
                // torn down.
                activity.appFileStatus = 0;
                if (activity.notificationManager != null) {
                    // -13 is the same id that updateProgress posts under, so this removes the
                    // progress notification.
                    activity.notificationManager.cancel(-13);
                }
                // Clearing the builder makes a later updateProgress call skip the notification
                // branch, so a late progress tick cannot repost the cancelled notification.
                activity.notificationBuilder = null;
                activity.notificationManager = null;
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    activity.progressDialog = null;
                }
                FragmentManager fm = activity.getSupportFragmentManager();
                // The fragment is looked up again by tag, so the instance removed is whichever one
                // is registered under "appfile_fragment", not necessarily the argument.
                AppFileFragment removeFragment = (AppFileFragment) fm.findFragmentByTag("appfile_fragment");
                if (removeFragment != null) {
                    fm.beginTransaction().remove(removeFragment).commit();
                }
            } catch (Error x) {
                AppUtils.showError(x, activity);
            }
        }
    }

    /**
     * Updates the progress of the notification and of the progress dialog
     * will not execute if fragment host is unavailable
     */
    public static void updateProgress(AppFileFragment appFileFragment, int progress, int max) {
        if (appFileFragment.host != null) {
            MainActivity activity = (MainActivity) appFileFragment.host;
            NotificationBuilder notificationBuilder = activity.notificationBuilder;
            if (notificationBuilder != null) {
                // The wrapper holds either a platform builder, which takes the progress directly,
                // or a compat builder, whose progress fields are set instead.
                Notification.Builder platformBuilder = notificationBuilder.platformBuilder;
                if (platformBuilder != null) {
                    platformBuilder.setProgress(max, progress, false);
                } else {
                    NotificationCompatBuilder compatBuilder = notificationBuilder.compatBuilder;
                    compatBuilder.progressMax = max;
                    compatBuilder.progress = progress;
                }
                try {
                    // The notification is rebuilt and reposted under -13 so the new progress
                    // shows; a failure is only logged, so the progress dialog below is still
                    // updated.
                    activity.notificationManager.notify(-13,
                            activity.notificationBuilder.build());
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
            if (activity.progressDialog != null) {
                activity.progressDialog.setProgress(progress);
                activity.progressDialog.setMax(max);
            }
        }
    }

    /**
     * Copies the content of the uri into a new zip entry with a unique path
     */
    public static void addFileToZip(ContentResolver r, Uri sourceUri, ZipOutputStream out, String prefix,
                                     String name, String ext, HashSet pathNames) throws IOException {

        final int bufferSize = 4096;
        byte filedata[] = new byte[bufferSize];
        BufferedInputStream in = null;
        InputStream inStream = null;

        // The entry path is the prefix, then the sanitized name, then ext; for example, prefix
        // "docs/", name "a" and ext ".pdf" give "docs/a.pdf".
        String entryPath = Strings.prefix(prefix).append(AppUtils.sanitizeFileName(name)).append(ext).toString();
        // On a clash, _2, _3 and so on go before the last dot until a free path turns up. For
        // example, "docs/a.pdf" becomes "docs/a_2.pdf". With no dot, or a dot only at index 0, the
        // suffix goes at the end instead, so ".nomedia" becomes ".nomedia_2".
        if (pathNames.contains(entryPath)) {
            int pos = entryPath.lastIndexOf(".");
            for (int i = 2; ; i++) {
                final String tmpString;
                if (pos > 0) {
                    tmpString = entryPath.substring(0, pos) + "_" + i + entryPath.substring(pos);
                } else {
                    tmpString = entryPath + "_" + i;
                }
                if (!pathNames.contains(tmpString)) {
                    entryPath = tmpString;
                    break;
                }
            }
        }
        // Recording the path lets later calls detect clashes with it, so the caller must pass the
        // same set for every entry of one zip.
        pathNames.add(entryPath);

        ZipEntry file = new ZipEntry(entryPath);
        // The entry is opened before the source is read, so if opening the URI fails, an empty
        // entry has already been started. The entry is not closed here; ZipOutputStream closes it
        // on the next putNextEntry or when the stream finishes.
        out.putNextEntry(file);

        try {
            inStream = r.openInputStream(sourceUri);
            in = new BufferedInputStream(inStream, bufferSize);
            int byteCount;
            // Copies in chunks of at most 4096 bytes until read returns -1; an empty source yields
            // an empty entry.
            while ((byteCount = in.read(filedata, 0, bufferSize)) != -1) {
                out.write(filedata, 0, byteCount);
            }
        } finally {
            // Both streams are closed: the outer one normally, and the raw stream as well, for the
            // case where the buffered wrapper was never created.
            AppUtils.closeStream(in);
            AppUtils.closeStream(inStream);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mark the fragment as retained
        setRetainInstance(true);
        showOptionsDialog();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement AppFileHost.
        host = (AppFileHost) activity; //throw ClassCastException
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // With host cleared, the static progress and cancel helpers become no-ops until the
        // fragment is attached again.
        host = null;
    }

    /** The activity the export runs for, or null once the fragment is detached. */
    public final FragmentActivity getHostActivity() {
        return getActivity();
    }

    public final void showOptionsDialog() {
        dialogShowing = false;
        Context mContext = getContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);

        View content = UiUtils.inflateLayout(mContext, 2131492959);

        RadioButton activity6;
        RadioButton activity24;
        RadioButton activity36;
        RadioButton inactives6;
        RadioButton inactives12;
        RadioButton inactivesForever;
        RadioButton pdf;
        RadioButton xls;
        CheckBox useS88;
        CheckBox useContacts;
        CheckBox useSG;
        activity6 = (RadioButton) content.findViewById(2131296571);
        activity24 = (RadioButton) content.findViewById(2131296572);
        activity36 = (RadioButton) content.findViewById(2131296573);
        inactives6 = (RadioButton) content.findViewById(2131296581);
        inactives12 = (RadioButton) content.findViewById(2131296580);
        inactivesForever = (RadioButton) content.findViewById(2131296579);
        pdf = (RadioButton) content.findViewById(2131296587);
        xls = (RadioButton) content.findViewById(2131296574);
        useS88 = (CheckBox) content.findViewById(2131296412);
        useContacts = (CheckBox) content.findViewById(2131296401);
        useSG = (CheckBox) content.findViewById(2131296414);

        // A stored 24 or 36 checks the matching option; any other value, including the default 6,
        // checks the 6-month option.
        int activityMonth = sp.getInt("Activity", 6);

        switch (activityMonth) {
            case 24:
                activity24.setChecked(true);
                break;
            case 36:
                activity36.setChecked(true);
                break;
            default:
                activity6.setChecked(true);
                break;
        }
        // A stored 6 or 12 checks the matching option; any other value, including the default 0,
        // checks the "forever" option.
        int inactiveMonth = sp.getInt("Inactives", 0);
        switch (inactiveMonth) {
            case 6:
                inactives6.setChecked(true);
                break;
            case 12:
                inactives12.setChecked(true);
                break;
            default:
                inactivesForever.setChecked(true);
                break;
        }
        // PDF can only be chosen while S21 export is enabled; otherwise the PDF button is disabled
        // and XLS is checked regardless of the saved "UsePdf".
        if (ExportPreference.GetS21Enabled(mContext)) {
            boolean usePdf = sp.getBoolean("UsePdf", true);
            pdf.setChecked(usePdf);
            xls.setChecked(!usePdf);
        } else {
            pdf.setEnabled(false);
            xls.setChecked(true);
        }
        // When S88 is disabled, the checkbox is disabled and keeps its inflated state instead of
        // the saved "UseS88".
        if (ExportPreference.GetS88Enabled(mContext)) {
            useS88.setChecked(sp.getBoolean("UseS88", true));
        } else {
            useS88.setEnabled(false);
        }
        useContacts.setChecked(sp.getBoolean("UseContacts", true));
        useSG.setChecked(sp.getBoolean("ServiceGroup", true));

        // setCancelable(false) stops back presses and outside touches from closing the dialog, so
        // only OK (SaveOptionsListener, which is given the controls it reads) or Cancel
        // (CancelListener) can end it.
        new AlertDialog.Builder(mContext)
                .setIcon(UiUtils.getTintedIcon(mContext, 2131230918))
                .setTitle(2131755460)
                .setView(content)
                .setPositiveButton(android.R.string.ok, new SaveOptionsListener(AppFileFragment.this, activity36,
                        activity24, inactives6, inactives12, pdf, useS88, useContacts, useSG))
                .setNegativeButton(android.R.string.cancel, new CancelListener())
                .setCancelable(false)
                .show();
    }

}
