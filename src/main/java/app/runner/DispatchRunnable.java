/*
 * Runs one of several unrelated UI, cache and export jobs, chosen by the integer kind, against two
 * untyped objects whose real types depend on that kind. Each branch of run casts target and
 * payload to the types it needs, so a caller must pair the kind with matching objects or the cast
 * throws. The jobs are: a message dialog with a toast fallback, applying the app theme, loading
 * and caching a thumbnail, reporting Drive download progress, two dialogs for a PDF form filler,
 * and, for any other kind, an export of publisher reports into one shared zip. Any throwable from
 * run is rethrown unchanged through sneakyThrow.
 */
package app.runner;

import app.action.ExportType;
import app.action.StorageFile;
import app.attendance.StringUtils;
import app.attendance.SwitchingDelegate;
import app.backup.DriveBackupManager;
import app.compat.SecretaryUtils;
import app.database.BitmapMemoryCache;
import app.database.AttendanceFilter;
import app.database.ThumbnailLoader;
import app.drawer.LoggingContent;
import app.task.TaskRunnable;
import app.error.AppUtils;
import app.model.DialogActionClickListener;
import app.model.PublisherFilter;
import app.pdf.forms.PdfFormFiller;
import app.report.AppFileFragment;
import app.report.AttendanceDatabase;
import app.report.PublisherReportFragment;
import app.report.ExportOptions;
import app.report.PersonListFragment;
import app.tasks.TaskDispatcher;
import com.service.secretary.MainActivity;
import com.service.secretary.MyApplication;
import com.service.secretary.PublisherListActivity;
import com.service.secretary.preferences.ExportPreference;

import spreadsheet.Extent;

import androidx.fragment.app.FragmentActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.services.drive.model.File;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import app.common.util.DisplayUtils;
import app.report.SpreadsheetExporter;
import app.attendance.CallbackAdapter;
import androidx.work.impl.workers.ConstraintTrackingWorker;
import android.graphics.Typeface;
import java.lang.reflect.Method;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run: 8, 9, 13, 15, 18 and 19 have their own cases, and every other
     * value falls through to the zip export in the default branch.
     */
    public final int kind;
    /**
     * Untyped first operand; its runtime type depends on kind, for example a String message for
     * kind 8, a ThumbnailLoader for kind 13 and an AppFileFragment for the default export.
     */
    public final Object target;
    /**
     * Untyped second operand, cast per kind just like target, for example a Context for kind 8 or
     * the ExportOptions for the default export.
     */
    public final Object payload;

    /**
     * Stores the three values as given; nothing is checked here, so a wrong pairing of kind and
     * objects only surfaces as a ClassCastException when run executes.
     */
    public DispatchRunnable(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Loads a thumbnail for the request held in payload, records it in the loader's memory cache
     * and posts delivery to the main handler unless the request has gone stale in the meantime.
     */
    private void cacheBitmap() {
        LoggingContent request = (LoggingContent) this.payload;
        ThumbnailLoader loader = (ThumbnailLoader) this.target;
        try {
            // Checked before the load so that no work is done for a request that is already out of
            // date.
            if (loader.isRequestStale(request)) {
                return;
            }
            // The result may be null; the size bookkeeping below counts a null bitmap as 0 bytes.
            Bitmap loadThumbnail = ThumbnailLoader.loadThumbnail(loader, request);
            BitmapMemoryCache cache = loader.memoryCache;
            String key = (String) request.extra;
            Map<String, Bitmap> map = cache.entries;
            // Errors in the cache update have their own catch, so a failure while storing still
            // lets the loaded bitmap be delivered below.
            try {
                if (map.containsKey(key)) {
                    // Replacing a key first subtracts the old bitmap's size, so size stays
                    // the sum of the stored bitmaps. Size is rowBytes * height, widened to long so
                    // large bitmaps cannot overflow int. For example, 400 row bytes * 300 rows =
                    // 120,000 bytes. A null entry counts as 0.
                    long oldSize = cache.size;
                    Bitmap bitmap = (Bitmap) map.get(key);
                    cache.size = oldSize - (bitmap == null ? 0 : (((long) bitmap.getRowBytes()) * ((long) bitmap.getHeight())));
                }
                // Stores the new bitmap under the same key, replacing the old one whose size was
                // just subtracted.
                map.put(key, loadThumbnail);
                cache.size += loadThumbnail == null ? 0 : loadThumbnail.getRowBytes() * ((long) loadThumbnail.getHeight());
                // Runs only after the new size is added, so eviction sees the total that includes
                // this bitmap.
                cache.evictIfNeeded();
            } catch (Throwable th) {
                th.printStackTrace();
                String errorText = AppUtils.getErrorText(th);
                if (errorText != null) {
                    Log.e("Error", errorText);
                }
            }
            // Checked again after the slow load, so a request that went stale during loading gets
            // no callback even though its bitmap stays cached.
            if (loader.isRequestStale(request)) {
                return;
            }
            // Hands the bitmap and request to a TaskRunnable of kind 8 on the loader's main
            // handler; the work above does not run through that handler.
            loader.mainHandler.post(new TaskRunnable(loader, loadThumbnail, request, 8, false));
        } catch (Throwable th) {
            // Any failure in loading or posting is only printed and logged, so no callback is
            // posted for this request.
            th.printStackTrace();
            String errorText = AppUtils.getErrorText(th);
            if (errorText != null) {
                Log.e("Error", errorText);
            }
        }
    }

    /**
     * Shows a non-cancelable dialog titled with the display name of the StorageFile in payload,
     * with one positive button that only closes it.
     */
    private void showInfoDialog() {
        PdfFormFiller pdfFormFiller = (PdfFormFiller) this.target;
        AlertDialog.Builder builder = new AlertDialog.Builder(pdfFormFiller.activity);
        Activity activity = pdfFormFiller.activity;
        // The display name is taken from the same activity that hosts the dialog; the button has a
        // null listener, so a click just dismisses.
        builder.setTitle(((StorageFile) this.payload).getDisplayName(activity)).setIcon(DisplayUtils.getTintedIcon(pdfFormFiller.activity, 2131230826)).setMessage((int) 2131755668).setCancelable(false).setPositiveButton(17039370, (DialogInterface.OnClickListener) null).show();
    }

    /**
     * Shows a non-cancelable confirmation dialog for the PdfFormFiller in target; only the
     * positive button does anything further.
     */
    private void showConfirmDialog() {
        PdfFormFiller pdfFormFiller = (PdfFormFiller) this.target;
        // The positive button's DialogActionClickListener gets action code 3 and this runnable;
        // the negative button has a null listener and only dismisses.
        new AlertDialog.Builder(pdfFormFiller.activity).setTitle(2131755671).setMessage(StringUtils.resolve(pdfFormFiller.activity, 2131755670, 2131755082)).setCancelable(false).setPositiveButton(17039379, new DialogActionClickListener(3, this)).setNegativeButton(17039369, (DialogInterface.OnClickListener) null).show();
    }

    /**
     * Every branch returns right after its work, and any throwable, checked ones included, escapes
     * through sneakyThrow instead of being wrapped.
     */
    @Override
    public final void run() {
        try {
            switch (this.kind) {
                // Kind 8: target is the message text and payload the Context that shows it.
                case 8:
                    String message = (String) this.target;
                    Context context = (Context) this.payload;
                    try {
                        new AlertDialog.Builder(context).setTitle(2131755083).setMessage(message).setPositiveButton(17039370, (DialogInterface.OnClickListener) null).show();
                    } catch (Exception e) {
                        // If the dialog cannot be shown, the text is given as a toast instead, but
                        // only when the context is an Activity; otherwise the message is dropped.
                        if (context instanceof Activity) {
                            AppUtils.showToast(context, message, 1);
                        }
                    }
                    return;
                case 9:
                    MainActivity mainActivity = (MainActivity) this.payload;
                    ((MyApplication) this.target).getClass();
                    // The getClass call just above has no effect except to fail at once if target
                    // is null or not a MyApplication; the theme call itself is static.
                    MyApplication.applyTheme(mainActivity, true);
                    return;
                case 13:
                    cacheBitmap();
                    return;
                case 15:
                    // Kind 15 reports progress of a Drive download; target is a SwitchingDelegate
                    // whose secondary is the DriveBackupManager and whose primary is the Drive
                    // file.
                    MediaHttpDownloader downloader = (MediaHttpDownloader) this.payload;
                    switch (downloader.getDownloadState()) {
                        // While bytes arrive, a TaskDispatcher of kind 16 is queued on the
                        // manager's activity UI thread; the dialog is not touched directly here.
                        case MEDIA_IN_PROGRESS:
                            ((DriveBackupManager) ((SwitchingDelegate) this.target).secondary).activity.runOnUiThread(new TaskDispatcher(16, this));
                            return;
                        // On completion the progress dialog is set to 100 and its message lists
                        // the file's details as bullet lines after two resource strings.
                        case MEDIA_COMPLETE:
                            SwitchingDelegate backupDelegate = (SwitchingDelegate) this.target;
                            StringBuilder sb = new StringBuilder(((DriveBackupManager) backupDelegate.secondary).context.getString(2131755158));
                            DriveBackupManager driveBackupManager = (DriveBackupManager) backupDelegate.secondary;
                            sb.append(driveBackupManager.context.getString(2131755376));
                            File file = (File) backupDelegate.primary;
                            // The file description becomes a bullet line only when
                            // StringUtils.contains does not find "Backup" in it; the date and size
                            // lines are added in both cases.
                            if (!StringUtils.contains(file.getDescription(), "Backup")) {
                                sb.append("\n   \u2022 ");
                                sb.append(file.getDescription());
                            }
                            sb.append("\n   \u2022 ");
                            // Passing false as the last argument selects one of
                            // formatModifiedDate's formatting modes for the modified time.
                            sb.append(DriveBackupManager.formatModifiedDate(driveBackupManager, file.getModifiedTime(), false));
                            sb.append("\n   \u2022 ");
                            sb.append(AppUtils.formatFileSize(file.getSize().longValue()));
                            driveBackupManager.progressDialog.setProgress(100);
                            driveBackupManager.progressDialog.setMessage(sb.toString());
                            return;
                        // Other download states, such as not started, leave the dialog unchanged.
                        default:
                            return;
                    }
                case 18:
                    showConfirmDialog();
                    return;
                case 19:
                    showInfoDialog();
                    return;
                default:
                    // Exports every publisher's S-21 report plus the summary reports into one zip file and shares it.
                    AppFileFragment appFileFragment = (AppFileFragment) this.target;
                    // The host may be gone by the time this runs; then nothing is exported and the
                    // fragment is not cancelled either.
                    FragmentActivity hostActivity = appFileFragment.getActivity();
                    if (!AppUtils.isActivityDead(hostActivity)) {
                        StorageFile exportFolder = ExportPreference.GetExportS21Folder(hostActivity);
                        // If the export folder does not have storage permission yet, this pass
                        // stops without creating the zip.
                        if (exportFolder.requestStoragePermission(hostActivity)) {
                            StorageFile s21File = ExportPreference.GetS21File(hostActivity);
                            ExportOptions exportOptions = (ExportOptions) this.payload;
                            // PDF export needs the S21 form file to be writable; a spreadsheet
                            // export skips this check.
                            if (!exportOptions.asPdf || PdfFormFiller.ensureWritable(hostActivity, s21File)) {
                                // Opened here and closed in the finally block with flushAndClose,
                                // together with the cursor, the zip and the export fragment.
                                AttendanceDatabase attendanceDatabase = new AttendanceDatabase(hostActivity, true);
                                Cursor cursor = null;
                                ZipOutputStream zipFile = null;
                                try {
                                    attendanceDatabase.openDatabase();
                                    cursor = attendanceDatabase.queryActivePublishers(exportOptions);
                                    // With a null or empty cursor no zip is created and no toast
                                    // or share appears, but the finally block still cleans up.
                                    if (cursor != null && cursor.moveToFirst()) {
                                        // The zip's name comes from buildFileName("S21") plus
                                        // ".zip"; the folder's outputUri is read right after
                                        // opening the stream and is what gets shared at the end.
                                        OutputStream outputStream = exportFolder.openOutputStream2(hostActivity, AppUtils.buildFileName("S21") + ".zip");
                                        Uri folderUri = exportFolder.outputUri;
                                        zipFile = new ZipOutputStream(new BufferedOutputStream(outputStream));
                                        // One set is shared by every addFileToZip call in this
                                        // export and cleared once the zip is closed.
                                        HashSet addedNames = new HashSet<>();
                                        // Folder names come from string resources and end in "/",
                                        // which makes the ZipEntry objects below directory
                                        // entries; the irregular folder sits at the zip root,
                                        // beside the root folder rather than inside it.
                                        String rootFolder = hostActivity.getString(2131755486).concat("/");
                                        String irregularFolder = hostActivity.getString(2131755489).concat("/");
                                        String pioneerFolder = rootFolder.concat(hostActivity.getString(2131755476)).concat("/");
                                        String groupsFolder = rootFolder.concat(hostActivity.getString(2131755490)).concat("/");
                                        // The four fixed directory entries are written before any
                                        // file, so they exist even if no report succeeds.
                                        zipFile.putNextEntry(new ZipEntry(rootFolder));
                                        zipFile.putNextEntry(new ZipEntry(pioneerFolder));
                                        zipFile.putNextEntry(new ZipEntry(groupsFolder));
                                        zipFile.putNextEntry(new ZipEntry(irregularFolder));
                                        // Column indexes are looked up once by name and reused for
                                        // every row.
                                        int idIndex = cursor.getColumnIndex("_id");
                                        int firstNameIndex = cursor.getColumnIndex("FirstName");
                                        int lastNameIndex = cursor.getColumnIndex("LastName");
                                        int irregularIndex = cursor.getColumnIndex("Irregular");
                                        int pioneerIndex = cursor.getColumnIndex("Pioneer");
                                        int groupIndex = cursor.getColumnIndex("GroupDesc");
                                        ContentResolver contentResolver = hostActivity.getContentResolver();
                                        // This extension applies to the per-publisher and summary
                                        // reports; the S88 file is added as ".pdf" and the
                                        // publisher list and group sheet as ".xlsx" whatever this
                                        // choice is.
                                        String extension = exportOptions.asPdf ? ".pdf" : ".xlsx";
                                        // Total progress steps: one per publisher row plus three
                                        // summaries that are always attempted, plus one for each
                                        // optional report. For example 40 rows, multiple deaf
                                        // publishers and includeS88 give 40 + 3 + 1 + 1 = 45.
                                        int count = cursor.getCount() + 3;
                                        boolean hasMultipleDeafActivePublishers = attendanceDatabase.hasMultipleDeafActivePublishers();
                                        if (hasMultipleDeafActivePublishers) {
                                            count++;
                                        }
                                        if (exportOptions.includeS88) {
                                            count++;
                                        }
                                        if (exportOptions.includePublisherList) {
                                            count++;
                                        }
                                        if (exportOptions.includeGroupSheet) {
                                            count++;
                                        }
                                        AppFileFragment.updateProgress(appFileFragment, 0, count);
                                        // Holds the last group folder entry written, so a new
                                        // directory entry is added only when a row's group folder
                                        // is not found in it.
                                        String lastGroupFolder = "";
                                        int successCount = 0;
                                        int currentStep = 0;
                                        // A do-while works here because moveToFirst above already
                                        // placed the cursor on the first row.
                                        do {
                                            String fullName = DisplayUtils.formatFullName(hostActivity, cursor.getString(firstNameIndex), null, cursor.getString(lastNameIndex));
                                            Uri reportUri;
                                            if (exportOptions.asPdf) {
                                                // The PDF path gets the cursor positioned on the
                                                // current row along with the S21 form file.
                                                reportUri = SecretaryUtils.createS21ReportUri(hostActivity, cursor.getLong(idIndex), fullName, exportOptions.date, 10, cursor, s21File, exportFolder, true);
                                            } else {
                                                reportUri = PublisherReportFragment.exportReport(hostActivity, cursor.getLong(idIndex), fullName, SecretaryUtils.getPeriodTitle(hostActivity, exportOptions.date, 10), exportOptions.date, 10, exportFolder, true);
                                            }
                                            // Only a non-null report URI counts as a success and
                                            // gets a zip entry.
                                            if (reportUri != null) {
                                                successCount++;
                                                String folder;
                                                // Irregular is tested first, so a row with Irregular
                                                // 6 and Pioneer 3 goes to the irregular folder; only
                                                // rows below both thresholds are sorted by group.
                                                if (cursor.getInt(irregularIndex) >= 6) {
                                                    folder = irregularFolder;
                                                } else if (cursor.getInt(pioneerIndex) >= 2) {
                                                    folder = pioneerFolder;
                                                } else {
                                                    // A null group value falls back to a resource
                                                    // string, so such publishers share one folder.
                                                    String groupName = cursor.isNull(groupIndex) ? hostActivity.getString(2131755104) : cursor.getString(groupIndex);
                                                    folder = groupsFolder.concat(groupName).concat("/");
                                                    if (!StringUtils.contains(lastGroupFolder, folder)) {
                                                        zipFile.putNextEntry(new ZipEntry(folder));
                                                        lastGroupFolder = folder;
                                                    }
                                                }
                                                // The file is read through the content resolver and
                                                // stored in the chosen folder under the publisher's
                                                // full name plus the extension.
                                                AppFileFragment.addFileToZip(contentResolver, reportUri, zipFile, folder, fullName, extension, addedNames);
                                            } else {
                                                // A failed report sets the static flag, which ends
                                                // the loop and skips every later report step.
                                                AppFileFragment.dialogShowing = true;
                                            }
                                            // The check comes before the progress update, so the
                                            // step that stops the loop is not counted.
                                            if (AppFileFragment.dialogShowing) {
                                                break;
                                            }
                                            currentStep++;
                                            AppFileFragment.updateProgress(appFileFragment, currentStep, count);
                                        } while (cursor.moveToNext());
                                        // The summary folder entry is written even when the flag
                                        // is set, so it can appear in the zip with no files.
                                        String summaryFolder = hostActivity.getString(2131755504).concat("/");
                                        zipFile.putNextEntry(new ZipEntry(summaryFolder));
                                        // One filter object is passed to all four summary reports,
                                        // which differ only in title and the int code given to the
                                        // exporter.
                                        PublisherFilter allPublishers = new PublisherFilter(-2L);
                                        // Unlike a failed publisher report, a null summary URI
                                        // does not set the flag; the step still advances progress
                                        // but does not raise successCount.
                                        if (!AppFileFragment.dialogShowing) {
                                            String title = hostActivity.getString(2131755713);
                                            Uri summaryUri;
                                            if (exportOptions.asPdf) {
                                                summaryUri = SecretaryUtils.exportSummaryPdf(hostActivity, title, allPublishers, exportOptions.date, 0, s21File, exportFolder, true);
                                            } else {
                                                summaryUri = SpreadsheetExporter.exportSummarySheet(hostActivity, title, allPublishers, exportOptions.date, 0, exportFolder, true);
                                            }
                                            if (summaryUri != null) {
                                                successCount++;
                                                AppFileFragment.addFileToZip(contentResolver, summaryUri, zipFile, summaryFolder, title, extension, addedNames);
                                            }
                                            currentStep++;
                                            AppFileFragment.updateProgress(appFileFragment, currentStep, count);
                                        }
                                        if (!AppFileFragment.dialogShowing) {
                                            String title = hostActivity.getString(2131755475);
                                            Uri summaryUri;
                                            if (exportOptions.asPdf) {
                                                summaryUri = SecretaryUtils.exportSummaryPdf(hostActivity, title, allPublishers, exportOptions.date, 1, s21File, exportFolder, true);
                                            } else {
                                                summaryUri = SpreadsheetExporter.exportSummarySheet(hostActivity, title, allPublishers, exportOptions.date, 1, exportFolder, true);
                                            }
                                            if (summaryUri != null) {
                                                successCount++;
                                                AppFileFragment.addFileToZip(contentResolver, summaryUri, zipFile, summaryFolder, title, extension, addedNames);
                                            }
                                            currentStep++;
                                            AppFileFragment.updateProgress(appFileFragment, currentStep, count);
                                        }
                                        if (!AppFileFragment.dialogShowing) {
                                            String title = hostActivity.getString(2131755476);
                                            Uri summaryUri;
                                            if (exportOptions.asPdf) {
                                                summaryUri = SecretaryUtils.exportSummaryPdf(hostActivity, title, allPublishers, exportOptions.date, 5, s21File, exportFolder, true);
                                            } else {
                                                summaryUri = SpreadsheetExporter.exportSummarySheet(hostActivity, title, allPublishers, exportOptions.date, 5, exportFolder, true);
                                            }
                                            if (summaryUri != null) {
                                                successCount++;
                                                AppFileFragment.addFileToZip(contentResolver, summaryUri, zipFile, summaryFolder, title, extension, addedNames);
                                            }
                                            currentStep++;
                                            AppFileFragment.updateProgress(appFileFragment, currentStep, count);
                                        }
                                        if (!AppFileFragment.dialogShowing && hasMultipleDeafActivePublishers) {
                                            String title = hostActivity.getString(2131755550);
                                            Uri summaryUri;
                                            if (exportOptions.asPdf) {
                                                summaryUri = SecretaryUtils.exportSummaryPdf(hostActivity, title, allPublishers, exportOptions.date, 6, s21File, exportFolder, true);
                                            } else {
                                                summaryUri = SpreadsheetExporter.exportSummarySheet(hostActivity, title, allPublishers, exportOptions.date, 6, exportFolder, true);
                                            }
                                            if (summaryUri != null) {
                                                successCount++;
                                                AppFileFragment.addFileToZip(contentResolver, summaryUri, zipFile, summaryFolder, title, extension, addedNames);
                                            }
                                            currentStep++;
                                            AppFileFragment.updateProgress(appFileFragment, currentStep, count);
                                        }
                                        // The S88 report uses the current date rather than
                                        // exportOptions.date, and is placed at the zip root with
                                        // an empty folder string.
                                        if (!AppFileFragment.dialogShowing && exportOptions.includeS88) {
                                            Uri s88Uri = SecretaryUtils.exportS88Report(hostActivity, new AttendanceFilter(0, ""), SecretaryUtils.getCurrentDate(), exportFolder, true, new Extent(false));
                                            if (s88Uri != null) {
                                                successCount++;
                                                AppFileFragment.addFileToZip(contentResolver, s88Uri, zipFile, "", "S88", ".pdf", addedNames);
                                            }
                                            currentStep++;
                                            AppFileFragment.updateProgress(appFileFragment, currentStep, count);
                                        }
                                        if (!AppFileFragment.dialogShowing && exportOptions.includePublisherList) {
                                            // The publisher list is a spreadsheet in both export
                                            // modes and is also placed at the zip root.
                                            Uri listUri = SpreadsheetExporter.exportPublisherList(hostActivity, exportFolder);
                                            if (listUri != null) {
                                                successCount++;
                                                AppFileFragment.addFileToZip(contentResolver, listUri, zipFile, "", hostActivity.getString(2131755586), ".xlsx", addedNames);
                                            }
                                            currentStep++;
                                            AppFileFragment.updateProgress(appFileFragment, currentStep, count);
                                        }
                                        if (!AppFileFragment.dialogShowing && exportOptions.includeGroupSheet) {
                                            // The sort order for the group sheet comes from the
                                            // SharedPreferences named by
                                            // PublisherListActivity.getPreferenceName(1).
                                            Uri groupSheetUri = PersonListFragment.createGroupSheetUri(exportFolder, hostActivity, PublisherListActivity.getSortOrder(hostActivity, hostActivity.getSharedPreferences(PublisherListActivity.getPreferenceName(1), 0)));
                                            if (groupSheetUri != null) {
                                                successCount++;
                                                AppFileFragment.addFileToZip(contentResolver, groupSheetUri, zipFile, "", hostActivity.getString(2131755715), ".xlsx", addedNames);
                                            }
                                            // This is the last possible step, so the progress
                                            // value is passed as currentStep + 1 instead of
                                            // storing the increment.
                                            AppFileFragment.updateProgress(appFileFragment, currentStep + 1, count);
                                        }
                                        // Closing here finishes the archive before it is shared;
                                        // the finally block closes it again.
                                        zipFile.close();
                                        addedNames.clear();
                                        // The toast uses a plural resource keyed by successCount,
                                        // so it reports only reports that produced a URI.
                                        AppUtils.showToast(hostActivity, hostActivity.getResources().getQuantityString(2131689475, successCount, Integer.valueOf(successCount)), 0);
                                        String shareTitle = hostActivity.getString(2131755460);
                                        String shareText = hostActivity.getString(2131755502);
                                        SecretaryUtils.showSecretaryNotice(hostActivity);
                                        // Shares the zip through folderUri with a ".zip" type,
                                        // using the title and text resources loaded just above.
                                        AppUtils.exportFile(ExportType.Share, folderUri, hostActivity, shareTitle, shareText, -14, 2131230918, null, "zip", "secretary", new String[0]);
                                    }
                                } catch (Exception e) {
                                    // Any exception from the database, the zip streams or the
                                    // exporters is shown to the user on the host activity, and the
                                    // cleanup below still runs.
                                    AppUtils.showActivityError(e, hostActivity);
                                } finally {
                                    // The cursor is null if opening the database or running the
                                    // query threw.
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                    // Errors from this close are ignored so that the database and
                                    // fragment cleanup below still run.
                                    if (zipFile != null) {
                                        try {
                                            zipFile.close();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    attendanceDatabase.flushAndClose();
                                    // Runs after every export attempt that got this far, whether
                                    // it succeeded, failed or found no rows.
                                    AppFileFragment.cancelExportFragment(appFileFragment);
                                }
                            }
                            // Reached when the S21 form file is not writable for a PDF export, or
                            // after the export block finishes.
                            return;
                        }
                        return;
                    }
                    return;
            }
        } catch (Throwable th) {
            // Rethrows the caught throwable as is; because sneakyThrow's result type is unchecked,
            // the compiler accepts this without a throws clause on run.
            throw sneakyThrow(th);
        }
    }

    /**
     * The cast to T is unchecked and erased, so the original throwable, checked or not, is thrown
     * as is; the method never actually returns a value.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }

    // Same as the other constructor, with the two objects given in reverse order.
    public DispatchRunnable(Object payload, Object target, int kind, boolean swapped) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }
}
