/*
 * Carries out one of several small jobs, chosen by an integer kind, on a single target object
 * fixed at construction. run() switches on kind and calls a private handler, and each handler
 * casts target to the one type it expects, so a kind paired with a target of another type fails
 * with ClassCastException when run. The handlers sync a drawer, recreate an activity, start
 * automatic backups, reset a pager, show backup progress and run a runnable at priority 0. Every
 * other kind builds a congregation total report as a spreadsheet and hands the saved file to the
 * export flow. The two final fields are the only state, so one instance always does the same job.
 */
package app.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.viewpager.widget.ViewPager;

import com.service.common.NavigationDrawerFragment;
import com.service.common.preferences.LocalBDPreference;
import com.service.secretary.CardReportCongregationTotal;
import com.service.secretary.preferences.GeneralPreference;

import app.attendance.StringUtils;
import app.attendance.SwitchingDelegate;

import app.backup.DriveBackupManager;
import app.compat.SecretaryUtils;
import app.database.BaseDatabase;
import app.database.PagerAdapterBase;
import app.error.AppUtils;
import app.model.TimeSpan;
import app.action.ExportType;
import app.action.StorageFile;
import app.report.AttendanceDatabase;
import app.report.ReportSet;
import app.report.ReportStats;
import app.report.Summary;
import app.runner.DispatchRunnable;
import com.google.api.client.googleapis.media.MediaHttpDownloader;

import spreadsheet.CellStyle;
import spreadsheet.Row;
import spreadsheet.Workbook;
import spreadsheet.Worksheet;

import java.util.ArrayList;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.animation.AnimationUtils;
import androidx.activity.ComponentActivity;
import androidx.lifecycle.LiveData;
import androidx.work.impl.workers.ConstraintTrackingWorker;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class TaskDispatcher implements Runnable
{
    /**
     * Selects the handler in run(); only 11, 12, 13, 14, 16 and 22 map to dedicated handlers.
     */
    public final int kind;
    /**
     * Each handler casts this to its own type: a drawer fragment, an activity, an attendance
     * database, a pager adapter, a DispatchRunnable, a Runnable, or a CardReportCongregationTotal
     * for the export.
     */
    public final Object target;

    // 11 — sync the drawer toggle
    private void runNavigationDrawerTap()
    {
        ((NavigationDrawerFragment) target).drawerToggle.syncState();
    }

    // 12 — activity recreate
    private void runActivityRecreate()
    {
        Activity activity = (Activity) target;
        // Nothing happens once the activity is finishing.
        if (!activity.isFinishing()) {
            // recreate() destroys this instance and starts a new one through the normal lifecycle,
            // so afterwards the object held in target is no longer the visible activity.
            activity.recreate();
        }
    }

    // 13 — auto backup
    private void runAutoBackup()
    {
        // Logs at warning level under the tag "Backup!" every time this handler runs, even when
        // neither backup is enabled.
        Log.w("Backup!", "Backup auto");
        AttendanceDatabase ad = (AttendanceDatabase) target;
        // The two flags are checked independently, so both, one or neither backup may run; when
        // both are on, the local call is made first.
        if (ad.localBackupEnabled) {
            // The destination comes from LocalBDPreference for the same context, and the two
            // boolean arguments are the same fixed values on every automatic run.
            BaseDatabase.backupDatabase(ad.context, true, false, LocalBDPreference.GetBackupUri(ad.context));
        }
        // The online backup goes through the database's own onlineBackup object with true, and it
        // does not depend on whether the local call above ran.
        if (ad.onlineBackupEnabled) {
            ad.onlineBackup.backup(true);
        }
    }

    // 14 — pager page rebind
    private void runPagerRebind()
    {
        PagerAdapterBase pageAdapterBase = (PagerAdapterBase) target;
        // The flag is set before the page change, so it already reads true while setCurrentItem
        // runs and afterwards.
        pageAdapterBase.rebindPending = true;
        ViewPager viewPager = pageAdapterBase.viewPager;
        // Jumps straight to page 0; false asks ViewPager to skip the smooth scroll animation.
        viewPager.setCurrentItem(0, false);
    }

    // 16 — backup progress update
    private void runBackupProgressUpdate()
    {
        // target is a DispatchRunnable wrapping two objects: its target is a SwitchingDelegate
        // whose secondary must be the DriveBackupManager owning the dialog, and its payload is the
        // downloader whose progress is shown.
        SwitchingDelegate outer = (SwitchingDelegate) ((DispatchRunnable) target).target;
        ProgressDialog progressDialog = ((DriveBackupManager) outer.secondary).progressDialog;
        MediaHttpDownloader task = (MediaHttpDownloader) ((DispatchRunnable) target).payload;
        // Progress is a truncated percentage. For example, 250 of 1000 bytes gives 25, and 999 of
        // 1000 gives 99. An unknown total gives 0.
        progressDialog.setProgress((int) (task.getProgress() * 100.0d));
    }

    // 22 — runnable at default priority
    private void runRaisedPriority()
    {
        // Sets the calling thread's priority to 0, Android's default level. Nothing restores the
        // previous value, so it stays at 0 after the runnable returns. The runnable then runs
        // synchronously on this same thread.
        android.os.Process.setThreadPriority(0);
        ((Runnable) target).run();
    }

    /**
     * Accepts any pair and starts nothing; the work happens only when run() is called.
     */
    public TaskDispatcher(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Builds a one-sheet workbook from the card's report state and saves it as an Excel file, in
     * this order: header labels and widths, one row per group, a total row, a publisher count row,
     * and, only when the layout flag is false, an averages section. It returns with no output when
     * the report state is null, storage permission is not granted, or saving yields no Uri.
     */
    private final void exportReport()
    {
        // The cast sits outside the try, so a target of the wrong type leaves run() as
        // ClassCastException instead of reaching the handlers below.
        CardReportCongregationTotal card = (CardReportCongregationTotal) target;
        try {
            if (card.reportState == null) {
                return;
            }
            ExportType exportType = ExportType.Export;
            StorageFile xlsExportTarget = AppUtils.getXlsExportTarget(((CardReportCongregationTotal) target).context);
            // Everything after this, including saving and sharing, happens only when the check
            // returns true; on false the method returns without showing anything itself.
            if (xlsExportTarget.checkStoragePermission(((CardReportCongregationTotal) target).activity)) {
                String mGetExportFileName = StringUtils.getExportFileName(((CardReportCongregationTotal) target).context, ((CardReportCongregationTotal) target).reportState.stats.params);
                // This flag, computed from the report params, picks one of two column layouts for
                // the whole sheet: header labels, data columns, total row and whether the averages
                // section exists.
                boolean isAfterSeptember2023 = SecretaryUtils.isAfterSeptember2023(((CardReportCongregationTotal) target).reportState.stats.params);
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(((CardReportCongregationTotal) target).context);
                // A distance preference of 0 means no distance column; any other value adds one
                // and also selects its header title.
                int prefDistance = GeneralPreference.getPrefDistance(defaultSharedPreferences);
                boolean showDistance = prefDistance != 0;
                boolean bibleStudy2Enabled = GeneralPreference.getBibleStudy2Enabled(defaultSharedPreferences);
                Workbook workbook = new Workbook();
                Worksheet worksheet = workbook.addWorksheet();
                worksheet.sheetName = mGetExportFileName;
                // Parallel lists: arrayList holds the header labels and arrayList2 the column
                // width at the same index, so each label add is paired with a width add and both
                // lists stay the same length.
                ArrayList arrayList = new ArrayList();
                ArrayList arrayList2 = new ArrayList();
                // Column 0 holds the group names and has an empty header.
                arrayList.add("");
                arrayList2.add(Float.valueOf(19.2f));
                arrayList.add(((CardReportCongregationTotal) target).context.getString(2131755493));
                arrayList2.add(Float.valueOf(6.4f));
                // Worked count: with the flag set and both the second study and distance off, the
                // header is the empty label plus five titles, six columns; with the flag clear and
                // both options on, it has eleven.
                if (isAfterSeptember2023) {
                    arrayList.add(((CardReportCongregationTotal) target).context.getString(2131755453));
                    arrayList2.add(Float.valueOf(10.4f));
                    if (bibleStudy2Enabled) {
                        arrayList.add(GeneralPreference.getBibleStudy2Title(((CardReportCongregationTotal) target).context));
                        arrayList2.add(Float.valueOf(10.4f));
                    }
                    arrayList.add(((CardReportCongregationTotal) target).context.getString(2131755805));
                    arrayList2.add(Float.valueOf(8.8f));
                } else {
                    arrayList.add(((CardReportCongregationTotal) target).context.getString(2131755480));
                    arrayList2.add(Float.valueOf(10.4f));
                    arrayList.add(((CardReportCongregationTotal) target).context.getString(2131755513));
                    arrayList2.add(Float.valueOf(10.4f));
                    arrayList.add(((CardReportCongregationTotal) target).context.getString(2131755805));
                    arrayList2.add(Float.valueOf(8.8f));
                    arrayList.add(((CardReportCongregationTotal) target).context.getString(2131755496));
                    arrayList2.add(Float.valueOf(10.4f));
                    arrayList.add(((CardReportCongregationTotal) target).context.getString(2131755453));
                    arrayList2.add(Float.valueOf(10.4f));
                    if (bibleStudy2Enabled) {
                        arrayList.add(GeneralPreference.getBibleStudy2Title(((CardReportCongregationTotal) target).context));
                        arrayList2.add(Float.valueOf(10.4f));
                    }
                }
                if (showDistance) {
                    arrayList.add(((CardReportCongregationTotal) target).context.getString(GeneralPreference.getPrefDistanceTitle(prefDistance)));
                    arrayList2.add(Float.valueOf(10.4f));
                }
                arrayList.add(((CardReportCongregationTotal) target).context.getString(2131755718));
                arrayList2.add(Float.valueOf(8.8f));
                arrayList.add(((CardReportCongregationTotal) target).context.getString(2131755748));
                arrayList2.add(Float.valueOf(8.8f));
                CellStyle greyStyle = worksheet.getGreyStyle();
                // The header goes at row index 3, so group rows start at index 4, the first row
                // index that the sum formulas below receive.
                Row row = worksheet.insertRow(3);
                int headerColumn = 0;
                while (headerColumn < arrayList.size()) {
                    // Widths are registered in header order, so the index in the width list must
                    // equal the column index.
                    worksheet.addDefaultColumn((Float) arrayList2.get(headerColumn));
                    row.setText(headerColumn, (String) arrayList.get(headerColumn)).setStyle(greyStyle);
                    headerColumn++;
                }
                ReportSet reportData = CardReportCongregationTotal.reportSetOf(card);
                // Fixed order of the six groups; each written row follows the previous one, so the
                // sheet keeps this order and skipped groups leave no gap.
                ReportStats[] reportStatsArr = {reportData.publishers, reportData.auxiliaryPioneers, reportData.regularPioneers, reportData.specialPioneers, reportData.missionaries, reportData.others};
                for (int index = 0; index < 6; index++) {
                    ReportStats reportStats = reportStatsArr[index];
                    if (reportStats != null) {
                        TimeSpan timeSpan = reportStats.firstCounter;
                        TimeSpan timeSpan2 = reportStats.thirdCounter;
                        TimeSpan timeSpan3 = reportStats.secondCounter;
                        // A null group is skipped. An active group with a count of 0 is also
                        // skipped, while an inactive group is written even when its count is 0.
                        if (reportStats.count > 0 || !reportStats.active) {
                            // row always points at the last row written, header included, so the
                            // total row below lands right after it.
                            row = worksheet.insertRow(row.index + 1);
                            row.setText(0, reportStats.name);
                            row.setNumber(1, reportStats.count);
                            if (isAfterSeptember2023) {
                                row.setNumber(2, reportStats.sumD);
                                // In this layout the first counter is written as its hours value.
                                // Worked columns with the second study and distance both on: count
                                // 1, sumD 2, sumE 3, hours 4, sumF 5, second counter 6, third
                                // counter 7.
                                int column = 3;
                                if (bibleStudy2Enabled) {
                                    row.setNumber(3, reportStats.sumE);
                                    column = 4;
                                }
                                // Publishers and others leave the hours cell blank, but the column
                                // still advances so later cells stay under their headers.
                                if (reportStats != reportData.publishers && reportStats != reportData.others) {
                                    row.setNumber(column, timeSpan.hours);
                                }
                                column++;
                                if (showDistance) {
                                    row.setNumber(column, reportStats.sumF);
                                    column++;
                                }
                                // Zero second or third counters leave their cells blank; the
                                // column index still moves on, keeping the cells aligned with the
                                // header.
                                if (!timeSpan3.isZero()) {
                                    row.setNumber(column, timeSpan3.hours);
                                }
                                column++;
                                if (!timeSpan2.isZero()) {
                                    row.setNumber(column, timeSpan2.hours);
                                }
                            } else {
                                // In this layout time values are written as display text, not
                                // numbers. Worked columns with the second study off and distance
                                // on: sumA 2, sumB 3, first counter 4, sumC 5, sumD 6, sumF 7,
                                // second counter 8, third counter 9.
                                row.setNumber(2, reportStats.sumA);
                                row.setNumber(3, reportStats.sumB);
                                row.setText(4, timeSpan.toDisplayString(((CardReportCongregationTotal) target).context));
                                row.setNumber(5, reportStats.sumC);
                                row.setNumber(6, reportStats.sumD);
                                int column = 7;
                                if (bibleStudy2Enabled) {
                                    row.setNumber(7, reportStats.sumE);
                                    column = 8;
                                }
                                if (showDistance) {
                                    row.setNumber(column, reportStats.sumF);
                                    column++;
                                }
                                if (!timeSpan3.isZero()) {
                                    row.setText(column, timeSpan3.toDisplayString(((CardReportCongregationTotal) target).context));
                                }
                                column++;
                                if (!timeSpan2.isZero()) {
                                    row.setText(column, timeSpan2.toDisplayString(((CardReportCongregationTotal) target).context));
                                }
                            }
                        }
                    }
                }
                CellStyle headerStyle = worksheet.getHeaderStyle();
                // The total row follows the last group row, and each setSumFormula call gets 4 and
                // row2.index - 1, the first and last group row indexes. For example, with group
                // rows at 4, 5 and 6 the total sits at 7 and the second bound is 6; if no group
                // was written, the total sits at 4 and the bounds are 4 and 3.
                Row row2 = worksheet.insertRow(1 + row.index);
                row2.setText(0, ((CardReportCongregationTotal) target).context.getString(2131755750)).setStyle(headerStyle);
                row2.setSumFormula(1, 4, row2.index - 1).setStyle(headerStyle);
                int nextColumn;
                if (isAfterSeptember2023) {
                    // With the flag set, only count, sumD and the optional sumE get formulas; the
                    // hours column is only styled, and nextColumn steps past it.
                    row2.setSumFormula(2, 4, row2.index - 1).setStyle(headerStyle);
                    int column = 3;
                    if (bibleStudy2Enabled) {
                        row2.setSumFormula(3, 4, row2.index - 1).setStyle(headerStyle);
                        column = 4;
                    }
                    nextColumn = column + 1;
                    row2.cell(column).setStyle(headerStyle);
                } else {
                    row2.setSumFormula(2, 4, row2.index - 1).setStyle(headerStyle);
                    row2.setSumFormula(3, 4, row2.index - 1).setStyle(headerStyle);
                    // The time columns hold text, so instead of a formula their totals come from
                    // the overall report stats as display strings.
                    row2.setText(4, ((CardReportCongregationTotal) target).reportState.stats.firstCounter.toDisplayString(((CardReportCongregationTotal) target).context)).setStyle(headerStyle);
                    row2.setSumFormula(5, 4, row2.index - 1).setStyle(headerStyle);
                    row2.setSumFormula(6, 4, row2.index - 1).setStyle(headerStyle);
                    int column = 7;
                    if (bibleStudy2Enabled) {
                        row2.setSumFormula(7, 4, row2.index - 1).setStyle(headerStyle);
                        column = 8;
                    }
                    // Here nextColumn is 7 or 8: the distance column when it is shown, otherwise
                    // the second counter column.
                    nextColumn = column;
                }
                if (showDistance) {
                    row2.setSumFormula(nextColumn, 4, row2.index - 1).setStyle(headerStyle);
                    nextColumn++;
                }
                if (isAfterSeptember2023) {
                    // With the flag set, the two counter total cells are styled but left empty.
                    row2.cell(nextColumn).setStyle(headerStyle);
                    row2.cell(nextColumn + 1).setStyle(headerStyle);
                } else {
                    row2.setText(nextColumn, ((CardReportCongregationTotal) target).reportState.stats.secondCounter.toDisplayString(((CardReportCongregationTotal) target).context)).setStyle(headerStyle);
                    row2.setText(nextColumn + 1, ((CardReportCongregationTotal) target).reportState.stats.thirdCounter.toDisplayString(((CardReportCongregationTotal) target).context)).setStyle(headerStyle);
                }
                // The index row2.index + 2 leaves one blank row between the totals and the
                // publisher count.
                Row row3 = worksheet.insertRow(row2.index + 2);
                row3.setText(0, ((CardReportCongregationTotal) target).context.getString(2131755486));
                row3.setNumber(1, ((CardReportCongregationTotal) target).reportState.publisherCount);
                if (!isAfterSeptember2023) {
                    // The header labels are reused for the averages section: column 0 gets a new
                    // title, and column 1, the count, is blanked because no average is written
                    // there.
                    arrayList.set(0, ((CardReportCongregationTotal) target).context.getString(2131755535));
                    arrayList.set(1, "");
                    // The index row3.index + 3 leaves two blank rows before the averages header.
                    Row row4 = worksheet.insertRow(row3.index + 3);
                    for (int column = 0; column < arrayList.size(); column++) {
                        row4.setText(column, (String) arrayList.get(column)).setStyle(greyStyle);
                    }
                    CellStyle averageStyle = worksheet.workbook.createStyle();
                    // The format "0.0" shows one decimal, so an average of 2.456 displays as 2.5.
                    averageStyle.numberFormat = worksheet.addSharedString("0.0");
                    for (ReportStats reportStats2 : new ReportStats[]{reportData.publishers, reportData.auxiliaryPioneers, reportData.regularPioneers, reportData.specialPioneers, reportData.missionaries, reportData.others}) {
                        Summary buildStats = reportStats2.buildStats();
                        // A group whose buildStats returns null gets no averages row.
                        if (buildStats != null) {
                            row4 = worksheet.insertRow(row4.index + 1);
                            row4.setText(0, buildStats.title);
                            row4.setDecimal(2, buildStats.placements).setStyle(averageStyle);
                            row4.setDecimal(3, buildStats.pictures).setStyle(averageStyle);
                            row4.setText(4, buildStats.preachTime.toDisplayString(((CardReportCongregationTotal) target).context));
                            row4.setDecimal(5, buildStats.returnVisits).setStyle(averageStyle);
                            row4.setDecimal(6, buildStats.bibleStudies).setStyle(averageStyle);
                            int column = 7;
                            if (bibleStudy2Enabled) {
                                row4.setDecimal(7, buildStats.bibleStudies2).setStyle(averageStyle);
                                column = 8;
                            }
                            if (showDistance) {
                                row4.setDecimal(column, buildStats.distance).setStyle(averageStyle);
                                column++;
                            }
                            // The credit goes in the column after distance, or after the study
                            // columns when distance is hidden, and only when it is nonzero; this
                            // section fills no third counter column.
                            if (!buildStats.credit.isZero()) {
                                row4.setText(column, buildStats.credit.toDisplayString(((CardReportCongregationTotal) target).context));
                            }
                        }
                    }
                    // The decimal format is set on a copy of the header style, so the shared
                    // header style used by the other total cells keeps its own format.
                    CellStyle copyStyle = worksheet.copyStyle(headerStyle);
                    copyStyle.numberFormat = worksheet.addSharedString("0.0");
                    // The overall averages row uses the report's combined stats and is skipped
                    // when they yield null; unlike the group rows, it writes the credit even when
                    // it is zero.
                    Summary buildStats2 = ((CardReportCongregationTotal) target).reportState.stats.buildStats();
                    if (buildStats2 != null) {
                        Row insertRow = worksheet.insertRow(row4.index + 1);
                        insertRow.setText(0, ((CardReportCongregationTotal) target).context.getString(2131755642)).setStyle(headerStyle);
                        insertRow.setText(1, "").setStyle(headerStyle);
                        insertRow.setDecimal(2, buildStats2.placements).setStyle(copyStyle);
                        insertRow.setDecimal(3, buildStats2.pictures).setStyle(copyStyle);
                        insertRow.setText(4, buildStats2.preachTime.toDisplayString(((CardReportCongregationTotal) target).context)).setStyle(copyStyle);
                        insertRow.setDecimal(5, buildStats2.returnVisits).setStyle(copyStyle);
                        insertRow.setDecimal(6, buildStats2.bibleStudies).setStyle(copyStyle);
                        int column = 7;
                        if (bibleStudy2Enabled) {
                            insertRow.setDecimal(7, buildStats2.bibleStudies2).setStyle(copyStyle);
                            column = 8;
                        }
                        if (showDistance) {
                            insertRow.setDecimal(column, buildStats2.distance).setStyle(copyStyle);
                            column++;
                        }
                        insertRow.setText(column, buildStats2.credit.toDisplayString(((CardReportCongregationTotal) target).context)).setStyle(copyStyle);
                    }
                }
                // A null Uri ends the method before the notice and the export step.
                Uri uriSaveAsExcel = xlsExportTarget.saveAsExcel(((CardReportCongregationTotal) target).context, workbook, mGetExportFileName);
                if (uriSaveAsExcel == null) {
                    return;
                }
                Activity activity = ((CardReportCongregationTotal) target).activity;
                String string = ((CardReportCongregationTotal) target).context.getString(2131755750);
                // The key combines the card's report id with the report params. It is passed to
                // exportXlsx with the file name and the same string resource used for the total
                // row label.
                int computeKey = SecretaryUtils.computeKey(CardReportCongregationTotal.reportIdOf(card), ((CardReportCongregationTotal) target).reportState.stats.params);
                SecretaryUtils.showSecretaryNotice(((CardReportCongregationTotal) target).context);
                AppUtils.exportXlsx(exportType, uriSaveAsExcel, activity, string, mGetExportFileName, computeKey, 2131230929, null, "secretary");
            }
        } catch (Error error) {
            // Errors go to showError and other exceptions to handleException, both with the card's
            // context; nothing is rethrown, so a failed export still lets run() return normally.
            AppUtils.showError(error, ((CardReportCongregationTotal) target).context);
        } catch (Exception exception) {
            AppUtils.handleException(exception, ((CardReportCongregationTotal) target).context);
        }
    }

    @Override
    public final void run()
    {
        // Each case returns right after its handler, so exactly one handler runs per call, and
        // calling run() again repeats the same job.
        switch (kind) {
            case 11: runNavigationDrawerTap();     return;
            case 12: runActivityRecreate();        return;
            case 13: runAutoBackup();              return;
            case 14: runPagerRebind();             return;
            case 16: runBackupProgressUpdate();    return;
            case 22: runRaisedPriority();          return;
            // Any kind without a case above, including negatives, runs the report export.
            default: exportReport();               return;
        }
    }
}
