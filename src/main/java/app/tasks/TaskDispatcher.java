package app.tasks;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.T_2;
import androidx.appcompat.widget.h0_2;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.service.common.NavigationDrawerFragment;
import com.service.common.preferences.LocalBDPreference;
import com.service.secretary.CardReportCongregationTotal;
import com.service.secretary.preferences.GeneralPreference;

import app.listener.CellText;
import app.listener.MonthReport;

import app.ui.FailureResult;
import app.ui.RetryResult;
import app.ui.WorkLogger;
import app.ui.WorkResult;
import app.ui.WorkerCreator;

import app.task.WorkManagerHandle;

import app.constraints.ConstraintsTracker;

import app.workspec.WorkSpecEntry;

import app.room.DatabaseHandle;
import app.room.ObserverEntry;
import app.room.TableInvalidationTracker;

import app.actions.ActionRunnable;

import app.attendance.CallbackAdapter;
import app.attendance.StringUtils;
import app.attendance.SwitchingDelegate;

import app.apiclient.ClientConnection;
import app.apiclient.ClientHandle;
import app.apiclient.ConnectionManager;
import app.apiclient.ConnectionTask;
import app.apiservice.RemoteClient;
import app.backup.DriveBackupManager;
import app.collection.MapIterator;
import app.common.util.AnimatedDrawable;
import app.compat.SecretaryUtils;
import app.database.BaseDatabase;
import app.database.PagerAdapterBase;
import app.drag.DragHelper;
import app.drawer.DrawerParams;
import app.drawer.LoggingContent;
import app.error.AppUtils;
import app.futures.WorkFuture;
import app.menu.MenuModel;
import app.menu.TextJoin;
import app.model.TimeSpan;
import app.action.ExportType;
import app.action.StorageFile;
import app.notify.RecreateHelper;
import app.playservices.AvailabilityChecker;
import app.playservices.AvailabilityState;
import app.playservices.ConnectionStatus;
import app.report.AttendanceDatabase;
import app.report.ReportSet;
import app.report.ReportStats;
import app.report.Summary;
import app.runner.DispatchRunnable;
import app.sqlite.SqliteDatabaseWrapper;
import app.transfer.TransferProgress;
import app.view.ViewPosting;

import spreadsheet.CellStyle;
import spreadsheet.Row;
import spreadsheet.Workbook;
import spreadsheet.Worksheet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class TaskDispatcher implements Runnable
{
    public final int kind;
    public final Object target;

    // 0 — list auto-scroll step
    private void runScrollerFling()
    {
        ListAutoScroller scroller = (ListAutoScroller) target;
        if (!scroller.animating) {
            return;
        }
        boolean needsReset = scroller.needsReset;
        ScrollRamp ramp = scroller.ramp;
        long millis;
        // The first step after a reset starts the ramp now, with stopTime -1 meaning no stop is
        // set yet, so the stop check below passes.
        if (needsReset) {
            scroller.needsReset = false;
            millis = AnimationUtils.currentAnimationTimeMillis();
            ramp.startTime = millis;
            ramp.stopTime = -1;
            ramp.deltaTime = millis;
            ramp.stopValue = 0.5f;
        }
        long stopTime = ramp.stopTime;
        // The step keeps running until rampDownDuration has passed after stopTime; after that,
        // animating is cleared and nothing is reposted.
        if (!(stopTime > 0L) || AnimationUtils.currentAnimationTimeMillis() <= ramp.rampDownDuration + stopTime) {
            if (!scroller.shouldAnimate()) {
                scroller.animating = false;
                return;
            }
            if (scroller.needsCancel) {
                scroller.needsCancel = false;
                long now = SystemClock.uptimeMillis();
                // Action 3 is ACTION_CANCEL, so the target view drops the touch it was tracking
                // before the list starts moving under it.
                MotionEvent cancelEvent = MotionEvent.obtain(now, now, 3, 0.0f, 0.0f, 0);
                scroller.targetView.onTouchEvent(cancelEvent);
                cancelEvent.recycle();
            }
            long lastTime = ramp.deltaTime;
            if (lastTime == 0) {
                throw new RuntimeException("Cannot compute scroll delta before calling start()");
            }
            long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
            float value = ramp.valueAt(currentAnimationTimeMillis);
            // Parabolic weighting: 4v - 4v² is 0 at v = 0 and v = 1 and peaks at 1.0 when v = 0.5.
            // For example v = 0.25 gives 1.0 - 0.25 = 0.75.
            float interpolated = (value * 4.0f) + (-4.0f * value * value);
            long elapsed = currentAnimationTimeMillis - lastTime;
            // deltaTime is moved to now before scrolling, so the next step measures only the time
            // since this one.
            ramp.deltaTime = currentAnimationTimeMillis;
            // Distance is elapsed time × weight × targetVelocity, truncated to int. For example 16
            // ms × 1.0 × 0.5 gives 8 pixels, and a result below 1 gives 0.
            int scrollDelta = (int) (((float) elapsed) * interpolated * ramp.targetVelocity);
            int sdkInt = Build.VERSION.SDK_INT;
            h0_2 listView = scroller.listView;
            // API 19 and later scroll the list directly; older versions move the first visible
            // child up by scrollDelta instead, and do nothing when the list has no children.
            if (sdkInt >= 19) {
                listView.scrollListBy(scrollDelta);
            } else {
                int firstVisPos = listView.getFirstVisiblePosition();
                if (firstVisPos != -1) {
                    View child = listView.getChildAt(0);
                    if (child != null) {
                        listView.setSelectionFromTop(firstVisPos, child.getTop() - scrollDelta);
                    }
                }
            }
            // Reposts itself for the next animation frame; the loop ends only through the returns
            // that clear animating.
            ViewPosting.postOnAnimation(scroller.targetView, this);
            return;
        }
        scroller.animating = false;
    }

    // 1 — set drag state to idle
    private void runResetState()
    {
        ((DragHelper) target).setDragState(0);
    }

    // 2 — peek the drawer at the touched edge
    private void runCheckDrawerEdge()
    {
        LoggingContent content = (LoggingContent) target;
        int margin = ((DragHelper) content.delegate).edgeSize;
        // Mode 3 selects the drawer with gravity 3 (LEFT); any other mode uses gravity 5 (RIGHT).
        boolean isStartRtl = content.mode == 3;
        DrawerLayout drawerLayout = (DrawerLayout) content.owner;
        View peekDrawer;
        int limit;
        if (isStartRtl) {
            peekDrawer = drawerLayout.findDrawerWithGravity(3);
            // A left drawer peeks with edgeSize of it showing. For example, width 300 and edgeSize
            // 20 give a left edge of -280. A missing drawer leaves the limit at edgeSize and skips
            // the peek.
            limit = margin + (peekDrawer != null ? -peekDrawer.getWidth() : 0);
        } else {
            peekDrawer = drawerLayout.findDrawerWithGravity(5);
            limit = drawerLayout.getWidth() - margin;
        }
        // Peeks only when the drawer is still further out than the limit, so a drawer already
        // shown that far is left alone.
        boolean shouldPeek = peekDrawer != null && ((isStartRtl && peekDrawer.getLeft() < limit) || (!isStartRtl && peekDrawer.getLeft() > limit));
        // Lock mode 0 is unlocked; a locked drawer is never peeked.
        if (shouldPeek && drawerLayout.getDrawerLockMode(peekDrawer) == 0) {
            DrawerParams lp = (DrawerParams) peekDrawer.getLayoutParams();
            ((DragHelper) content.delegate).smoothSlideViewTo(peekDrawer, limit, peekDrawer.getTop());
            lp.peeking = true;
            drawerLayout.invalidate();
            View otherDrawer = drawerLayout.findDrawerWithGravity(isStartRtl ? 5 : 3);
            if (otherDrawer != null) {
                drawerLayout.closeDrawer(otherDrawer);
            }
            // Sends one ACTION_CANCEL to every child, then sets mChildrenCanceledTouch, so later
            // peeks in the same gesture send no second cancel.
            if (!drawerLayout.mChildrenCanceledTouch) {
                long now = SystemClock.uptimeMillis();
                MotionEvent cancel = MotionEvent.obtain(now, now, 3, 0.0f, 0.0f, 0);
                int childCount = drawerLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    drawerLayout.getChildAt(i).dispatchTouchEvent(cancel);
                }
                cancel.recycle();
                drawerLayout.mChildrenCanceledTouch = true;
            }
        }
    }

    // 3 — database invalidation refresh
    private void runFragmentRefresh()
    {
        TableInvalidationTracker invalidationTracker = (TableInvalidationTracker) target;
        // The close lock is held for reading so the database cannot close during the query; it is
        // released in the finally block even when the query throws.
        Lock readLock = invalidationTracker.database.closeLock.readLock();
        HashSet<Integer> invalidatedTableIds = null;
        try {
            try {
                readLock.lock();
                // Refreshes at most once per request: compareAndSet clears the flag before the
                // query, so a second run with no new request does nothing. It is skipped while the
                // writable database is inside a transaction.
                if (invalidationTracker.ensureInitialized() && invalidationTracker.pendingRefresh.compareAndSet(true, false) && !((SQLiteDatabase) invalidationTracker.database.openHelper.getWritableDatabase().delegate).inTransaction()) {
                    DatabaseHandle database = invalidationTracker.database;
                    // With write-ahead logging, reading the log and clearing it run in one
                    // transaction, so the read and the cleanup commit together.
                    if (database.writeAheadLoggingEnabled) {
                        SqliteDatabaseWrapper writableDatabase = database.openHelper.getWritableDatabase();
                        writableDatabase.beginTransaction();
                        try {
                            invalidatedTableIds = getInvalidatedTableIds();
                            writableDatabase.setTransactionSuccessful();
                        } finally {
                            writableDatabase.endTransaction();
                        }
                    } else {
                        invalidatedTableIds = getInvalidatedTableIds();
                    }
                }
            } finally {
                readLock.unlock();
            }
        } catch (IllegalStateException illegalState) {
            Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", illegalState);
        } catch (SQLiteException sqliteError) {
            Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", sqliteError);
        }
        if (invalidatedTableIds == null || invalidatedTableIds.isEmpty()) {
            return;
        }
        synchronized (invalidationTracker.observerMap) {
            MapIterator observerIterator = (MapIterator) invalidationTracker.observerMap.iterator();
            if (observerIterator.hasNext()) {
                ((ObserverEntry) ((Map.Entry) observerIterator.next()).getValue()).getClass();
                throw null;
            }
        }
    }

    // 4 — view pager reset scroll
    private void runPagerReset()
    {
        ViewPager viewPager = (ViewPager) target;
        viewPager.setScrollState(0);
        viewPager.populate();
    }

    // 5 — worker execute
    private void runWorkerExecute()
    {
        Worker coroutineWorker = (Worker) target;
        // Any Throwable from doWork, including Errors, goes to mFuture, so the caller waiting on
        // the future always gets a result.
        try {
            WorkResult result = coroutineWorker.doWork();
            coroutineWorker.mFuture.set(result);
        } catch (Throwable error) {
            coroutineWorker.mFuture.setException(error);
        }
    }

    // 6 — back press that ignores the state-loss error
    private void runFragmentPop()
    {
        try {
            ComponentActivity.access$001(((FragmentActivity) target));
        } catch (IllegalStateException e2) {
            // Only the exception with this exact message is swallowed, so a back press after state
            // is saved is dropped silently; any other IllegalStateException is rethrown.
            if (!TextUtils.equals(e2.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                throw e2;
            }
        }
    }

    // 7 — live data deliver pending
    private void runLiveDataDeliver()
    {
        Object target;
        // The pending value is taken and reset to NOT_SET under mDataLock. A value posted after
        // this starts a new pending slot instead of being lost. setValue runs outside the lock.
        synchronized (((LiveData) this.target).mDataLock) {
            target = ((LiveData) this.target).mPendingData;
            ((LiveData) this.target).mPendingData = LiveData.NOT_SET;
        }
        ((LiveData) this.target).setValue(target);
    }

    // 8 — repopulate the panel menu
    private void runMenuRecreate()
    {
        CellText cellText = (CellText) target;
        Menu menu = cellText.getMenu();
        MenuModel menuModel = menu instanceof MenuModel ? (MenuModel) menu : null;
        if (menuModel != null) {
            // Item-change dispatch is paused while the menu is cleared and refilled, and resumed
            // on both the normal and the throwing path.
            menuModel.stopDispatchingItemsChanged();
        }
        try {
            menu.clear();
            MonthReport callbackWrapper = cellText.windowCallback;
            // If either the create or the prepare callback declines, the menu is cleared again, so
            // the panel shows no items instead of a partly built menu.
            if (!callbackWrapper.wrapped.onCreatePanelMenu(0, menu) || !callbackWrapper.onPreparePanel(0, null, menu)) {
                menu.clear();
            }
        } catch (Throwable error) {
            if (menuModel != null) {
                menuModel.startDispatchingItemsChanged();
            }
            throw error;
        }
        if (menuModel != null) {
            menuModel.startDispatchingItemsChanged();
        }
    }

    // 9 — drawable update and redraw
    private void runAnimatorStart()
    {
        AnimatedDrawable drawableAnimatable = (AnimatedDrawable) target;
        drawableAnimatable.update(true);
        drawableAnimatable.invalidateSelf();
    }

    // 10 — start the delegate worker once its constraints are met
    private void runConstraintTrackingCancel()
    {
        ConstraintTrackingWorker trackingWorker = (ConstraintTrackingWorker) target;
        Object argumentClassName = trackingWorker.mWorkerParams.mInputData.mValues.get("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME");
        String delegateName = argumentClassName instanceof String ? (String) argumentClassName : null;
        // Every path completes mFuture exactly once. No delegate name, a factory that returns
        // null, or no stored WorkSpec gives failure; unmet constraints give retry.
        if (TextUtils.isEmpty(delegateName)) {
            WorkLogger.get().error(ConstraintTrackingWorker.TAG, "No worker to delegate to.");
            FailureResult failure = new FailureResult();
            trackingWorker.mFuture.set(failure);
            return;
        }
        WorkerCreator workerFactory = trackingWorker.mWorkerParams.mWorkerFactory;
        Context appContext = trackingWorker.mAppContext;
        WorkerParameters workerParameters = trackingWorker.mWorkerParameters;
        workerFactory.getClass();
        trackingWorker.mDelegate = WorkerCreator.createWorkerWithDefaultFallback(appContext, delegateName, workerParameters);
        if (trackingWorker.mDelegate == null) {
            WorkLogger.get().debug(ConstraintTrackingWorker.TAG, "No worker to delegate to.");
            FailureResult failure = new FailureResult();
            trackingWorker.mFuture.set(failure);
            return;
        }
        WorkSpecEntry workSpec = WorkManagerHandle.getInstance(trackingWorker.mAppContext).workDatabase.workSpecDao().getWorkSpec(trackingWorker.mWorkerParams.mId.toString());
        if (workSpec == null) {
            FailureResult failure = new FailureResult();
            trackingWorker.mFuture.set(failure);
            return;
        }
        Context context = trackingWorker.mAppContext;
        ConstraintsTracker constraintsTracker = new ConstraintsTracker(context, WorkManagerHandle.getInstance(context).taskExecutor, trackingWorker);
        // The tracker is loaded with this single WorkSpec only, so areAllConstraintsMet checks
        // just this work id.
        constraintsTracker.replace(Collections.singletonList(workSpec));
        String workId = trackingWorker.mWorkerParams.mId.toString();
        if (!constraintsTracker.areAllConstraintsMet(workId)) {
            WorkLogger.get().debug(ConstraintTrackingWorker.TAG, StringUtils.concat("Constraints not met for delegate ", delegateName, ". Requesting retry."));
            RetryResult retry = new RetryResult();
            trackingWorker.mFuture.set(retry);
            return;
        }
        WorkLogger.get().debug(ConstraintTrackingWorker.TAG, TextJoin.concat("Constraints met for delegate ", delegateName));
        try {
            WorkFuture startFuture = trackingWorker.mDelegate.startWork();
            startFuture.addListener(new DispatchRunnable(trackingWorker, startFuture, 7), trackingWorker.mWorkerParams.mBackgroundExecutor);
        } catch (Throwable error) {
            WorkLogger.get().debug(ConstraintTrackingWorker.TAG, StringUtils.concat("Delegated worker ", delegateName, " threw exception in startWork."), error);
            // If startWork throws, the result depends on mAreConstraintsUnmet, read under mLock:
            // unmet constraints give retry, otherwise failure.
            Object obj = trackingWorker.mLock;
            synchronized (obj) {
                if (trackingWorker.mAreConstraintsUnmet) {
                    WorkLogger.get().debug(ConstraintTrackingWorker.TAG, "Constraints were unmet, Retrying.");
                    RetryResult retry = new RetryResult();
                    trackingWorker.mFuture.set(retry);
                } else {
                    FailureResult failure = new FailureResult();
                    trackingWorker.mFuture.set(failure);
                }
            }
        }
    }

    // 11 — sync the drawer toggle
    private void runNavigationDrawerTap()
    {
        ((NavigationDrawerFragment) target).drawerToggle.syncState();
    }

    // 12 — activity recreate
    private void runActivityRecreate()
    {
        Activity activity = (Activity) target;
        // Nothing happens once the activity is finishing; recreate() is called only when
        // RecreateHelper.tryRecreate returns false.
        if (!activity.isFinishing() && !RecreateHelper.tryRecreate(activity)) {
            activity.recreate();
        }
    }

    // 13 — auto backup
    private void runAutoBackup()
    {
        Log.w("Backup!", "Backup auto");
        AttendanceDatabase ad = (AttendanceDatabase) target;
        // Local and online backup are independent flags, and both can run in the same call.
        if (ad.localBackupEnabled) {
            BaseDatabase.backupDatabase(ad.context, true, false, LocalBDPreference.GetBackupUri(ad.context));
        }
        if (ad.onlineBackupEnabled) {
            ad.onlineBackup.startBackup(true);
        }
    }

    // 14 — pager page rebind
    private void runPagerRebind()
    {
        PagerAdapterBase pageAdapterBase = (PagerAdapterBase) target;
        pageAdapterBase.rebindPending = true;
        ViewPager viewPager = pageAdapterBase.viewPager;
        viewPager.x = false;
        viewPager.t(0, 0, true, false);
    }

    // 15 — no-op apart from the null check
    private void runToolbarBackClick()
    {
        ((T_2) target).getClass();
    }

    // 16 — backup progress update
    private void runBackupProgressUpdate()
    {
        SwitchingDelegate outer = (SwitchingDelegate) ((DispatchRunnable) target).target;
        ProgressDialog progressDialog = ((DriveBackupManager) outer.secondary).progressDialog;
        TransferProgress task = (TransferProgress) ((DispatchRunnable) target).payload;
        long max = task.totalBytes;
        // Progress is a truncated percentage. For example, 250 of 1000 bytes gives 25, and 999 of
        // 1000 gives 99. A total of 0 gives 0 instead of dividing by zero.
        progressDialog.setProgress((int) ((max == 0L ? 0.0d : ((double) task.transferredBytes) / ((double) max)) * 100.0d));
    }

    // 17 — cancel the availability notification once
    private void runCancelLoadingNotification()
    {
        ConnectionTask runnable = (ConnectionTask) target;
        AvailabilityChecker checker = runnable.checker;
        Context context = runnable.context;
        checker.getClass();
        // The flag is shared by all callers through AvailabilityState and is set on the first
        // call, so the notification is cancelled at most once per process.
        if (!AvailabilityState.notificationCanceled.getAndSet(true)) {
            try {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                if (notificationManager != null) {
                    notificationManager.cancel(10436);
                }
            } catch (SecurityException unused) {
            }
        }
    }

    // 18 — notify the remote client
    private void runRefreshLayoutComplete()
    {
        ((RemoteClient) ((ClientHandle) ((ActionRunnable) target).target).client).onDone();
    }

    // 19 — report a connection failure with status 4
    private void runPrintDialogPress()
    {
        ((ClientConnection) target).handler.onConnectionFailed(new ConnectionStatus(4));
    }

    // 20 — process under the manager's lock
    private void runCameraRelease()
    {
        ConnectionManager cameraView = (ConnectionManager) target;
        ReentrantLock reentrantLock = cameraView.lock;
        ReentrantLock reentrantLock2 = cameraView.lock;
        // The lock is held for the whole of process() and released in the finally block even if
        // process() throws.
        reentrantLock.lock();
        try {
            ConnectionManager.process(cameraView);
        } finally {
            reentrantLock2.unlock();
        }
    }

    // 21 — reads the adapter's callback and does nothing with it
    private void runCallbackDelivery()
    {
        Object cb = ((CallbackAdapter) target).callback;
    }

    // 22 — runnable at default priority
    private void runRaisedPriority()
    {
        // Priority 0 is THREAD_PRIORITY_DEFAULT, set on whichever thread runs this before the
        // target runs.
        android.os.Process.setThreadPriority(0);
        ((Runnable) target).run();
    }

    public TaskDispatcher(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The int argument is ignored; this constructor always builds kind 21.
     */
    public TaskDispatcher(CallbackAdapter adapter, int unused)
    {
        this.kind = 21;
        this.target = adapter;
    }

    public HashSet getInvalidatedTableIds() {
        HashSet<Integer> hashSet = new HashSet<>();
        Cursor cursor = ((TableInvalidationTracker) target).database.query(new ActionRunnable(2, "SELECT * FROM room_table_modification_log WHERE invalidated = 1;"));
        try {
            while (cursor.moveToNext()) {
                // Column 0 of each flagged log row is taken as the table id; duplicate ids
                // collapse in the set.
                hashSet.add(Integer.valueOf(cursor.getInt(0)));
            }
        } finally {
            cursor.close();
        }
        // The cleanup statement runs only when some row was flagged, so a quiet refresh makes no
        // write.
        if (!hashSet.isEmpty()) {
            ((TableInvalidationTracker) target).cleanupStatement.executeUpdateDelete();
        }
        return hashSet;
    }

    private final void exportReport()
    {
        CardReportCongregationTotal card = (CardReportCongregationTotal) target;
        try {
            // Nothing is exported when the card has no data, and nothing happens when the storage
            // permission check fails.
            if (!card.hasData()) {
                return;
            }
            ExportType exportType = ExportType.Export;
            StorageFile xlsExportTarget = AppUtils.getXlsExportTarget(((CardReportCongregationTotal) target).context);
            if (xlsExportTarget.checkStoragePermission(((CardReportCongregationTotal) target).activity)) {
                String mGetExportFileName = StringUtils.getExportFileName(((CardReportCongregationTotal) target).context, ((CardReportCongregationTotal) target).report.period);
                boolean isAfterSeptember2023 = SecretaryUtils.isAfterSeptember2023(((CardReportCongregationTotal) target).report.period);
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(((CardReportCongregationTotal) target).context);
                int prefDistance = GeneralPreference.getPrefDistance(defaultSharedPreferences);
                boolean showDistance = prefDistance != 0;
                boolean bibleStudy2Enabled = GeneralPreference.getBibleStudy2Enabled(defaultSharedPreferences);
                Workbook workbook = new Workbook();
                Worksheet worksheet = workbook.addWorksheet();
                worksheet.setName(mGetExportFileName);
                // Header texts and column widths are parallel lists: the header loop reads both by
                // the same index, so every header added needs a width added with it.
                ArrayList arrayList = new ArrayList();
                ArrayList arrayList2 = new ArrayList();
                arrayList.add("");
                arrayList2.add(Float.valueOf(19.2f));
                arrayList.add(((CardReportCongregationTotal) target).context.getString(2131755493));
                arrayList2.add(Float.valueOf(6.4f));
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
                arrayList.add(((CardReportCongregationTotal) target).context.getString(2131755718));
                arrayList2.add(Float.valueOf(8.8f));
                CellStyle greyStyle = worksheet.getGreyStyle();
                // The header row is row 3, and data rows follow it one by one. The sum formulas
                // below start at row 4 and end at the last data row.
                Row row = worksheet.insertRow(3);
                int headerColumn = 0;
                while (headerColumn < arrayList.size()) {
                    worksheet.addDefaultColumn((Float) arrayList2.get(headerColumn));
                    row.setText(headerColumn, (String) arrayList.get(headerColumn)).setStyle(greyStyle);
                    headerColumn++;
                }
                ReportSet reportData = CardReportCongregationTotal.getReportData(card);
                ReportStats[] reportStatsArr = {reportData.first, reportData.second, reportData.third, reportData.fourth, reportData.fifth, reportData.sixth};
                for (int index = 0; index < 6; index++) {
                    ReportStats reportStats = reportStatsArr[index];
                    if (reportStats != null) {
                        TimeSpan timeSpan = reportStats.mainTime;
                        TimeSpan timeSpan2 = reportStats.secondExtraTime;
                        TimeSpan timeSpan3 = reportStats.firstExtraTime;
                        // A group gets a row when its count is above 0 or when it is inactive; an
                        // active group with a count of 0 is left out.
                        if (reportStats.count > 0 || !reportStats.active) {
                            row = worksheet.insertRow(row.index + 1);
                            row.setText(0, reportStats.name);
                            row.setNumber(1, reportStats.count);
                            if (isAfterSeptember2023) {
                                row.setNumber(2, reportStats.sumD);
                                // Optional columns shift everything after them: the second bible
                                // study column moves the next column from 3 to 4, and the distance
                                // and extra-time columns take the next free one each.
                                int column = 3;
                                if (bibleStudy2Enabled) {
                                    row.setNumber(3, reportStats.sumE);
                                    column = 4;
                                }
                                // In the newer layout the first and sixth groups leave the hours
                                // column empty.
                                if (reportStats != reportData.first && reportStats != reportData.sixth) {
                                    row.setNumber(column, timeSpan.hours);
                                    column++;
                                }
                                if (showDistance) {
                                    row.setNumber(column, reportStats.sumF);
                                    column++;
                                }
                                // Extra-time cells are filled only when non-zero, so a zero extra
                                // time leaves a blank cell.
                                if (!timeSpan3.isZero()) {
                                    row.setNumber(column, timeSpan3.hours);
                                    column++;
                                }
                                if (!timeSpan2.isZero()) {
                                    row.setNumber(column, timeSpan2.hours);
                                }
                            } else {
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
                                    column++;
                                }
                                if (!timeSpan2.isZero()) {
                                    row.setText(column, timeSpan2.toDisplayString(((CardReportCongregationTotal) target).context));
                                }
                            }
                        }
                    }
                }
                CellStyle headerStyle = worksheet.getHeaderStyle();
                Row row2 = worksheet.insertRow(1 + row.index);
                row2.setText(0, ((CardReportCongregationTotal) target).context.getString(2131755750)).setStyle(headerStyle);
                row2.setSumFormula(1, 4, row2.index - 1).setStyle(headerStyle);
                int nextColumn;
                if (isAfterSeptember2023) {
                    row2.setSumFormula(2, 4, row2.index - 1).setStyle(headerStyle);
                    int column = 3;
                    if (bibleStudy2Enabled) {
                        row2.setSumFormula(3, 4, row2.index - 1).setStyle(headerStyle);
                        column = 4;
                    }
                    // In the newer layout the hours column gets only the style and no sum, and the
                    // next free column is the one after it.
                    nextColumn = column + 1;
                    row2.cell(column).setStyle(headerStyle);
                } else {
                    row2.setSumFormula(2, 4, row2.index - 1).setStyle(headerStyle);
                    row2.setSumFormula(3, 4, row2.index - 1).setStyle(headerStyle);
                    row2.setText(4, ((CardReportCongregationTotal) target).report.preachTime.toDisplayString(((CardReportCongregationTotal) target).context)).setStyle(headerStyle);
                    row2.setSumFormula(5, 4, row2.index - 1).setStyle(headerStyle);
                    row2.setSumFormula(6, 4, row2.index - 1).setStyle(headerStyle);
                    int column = 7;
                    if (bibleStudy2Enabled) {
                        row2.setSumFormula(7, 4, row2.index - 1).setStyle(headerStyle);
                        column = 8;
                    }
                    nextColumn = column;
                }
                if (showDistance) {
                    row2.setSumFormula(nextColumn, 4, row2.index - 1).setStyle(headerStyle);
                    nextColumn++;
                }
                if (isAfterSeptember2023) {
                    row2.cell(nextColumn).setStyle(headerStyle);
                    row2.cell(nextColumn + 1).setStyle(headerStyle);
                } else {
                    row2.setText(nextColumn, ((CardReportCongregationTotal) target).report.firstExtraTime.toDisplayString(((CardReportCongregationTotal) target).context)).setStyle(headerStyle);
                    row2.setText(nextColumn + 1, ((CardReportCongregationTotal) target).report.secondExtraTime.toDisplayString(((CardReportCongregationTotal) target).context)).setStyle(headerStyle);
                }
                // The count row sits two rows below the totals, leaving one blank row between
                // them.
                Row row3 = worksheet.insertRow(row2.index + 2);
                row3.setText(0, ((CardReportCongregationTotal) target).context.getString(2131755486));
                row3.setNumber(1, ((CardReportCongregationTotal) target).reportState.total);
                // The averages block is written for the older layout only. It starts three rows
                // below the count row and reuses the header texts with the first two changed.
                if (!isAfterSeptember2023) {
                    arrayList.set(0, ((CardReportCongregationTotal) target).context.getString(2131755535));
                    arrayList.set(1, "");
                    Row row4 = worksheet.insertRow(row3.index + 3);
                    for (int column = 0; column < arrayList.size(); column++) {
                        row4.setText(column, (String) arrayList.get(column)).setStyle(greyStyle);
                    }
                    CellStyle averageStyle = worksheet.workbook.createStyle();
                    // Format "0.0" shows averages to one decimal place; for example 2.345 displays
                    // as 2.3.
                    averageStyle.numberFormat = worksheet.addSharedString("0.0");
                    for (ReportStats reportStats2 : new ReportStats[]{reportData.first, reportData.second, reportData.third, reportData.fourth, reportData.fifth, reportData.sixth}) {
                        Summary buildStats = reportStats2.buildStats();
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
                            if (!buildStats.credit.isZero()) {
                                row4.setText(column, buildStats.credit.toDisplayString(((CardReportCongregationTotal) target).context));
                            }
                        }
                    }
                    CellStyle copyStyle = worksheet.copyStyle(headerStyle);
                    copyStyle.numberFormat = worksheet.addSharedString("0.0");
                    Summary buildStats2 = ((CardReportCongregationTotal) target).reportState.totals.buildStats();
                    // The overall averages row is written only when buildStats returns non-null.
                    // Its extra-time cell is always written, even when zero.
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
                Uri uriSaveAsExcel = xlsExportTarget.saveAsExcel(((CardReportCongregationTotal) target).context, workbook, mGetExportFileName);
                // A failed save returns without sharing or showing the notice.
                if (uriSaveAsExcel == null) {
                    return;
                }
                Activity activity = ((CardReportCongregationTotal) target).activity;
                String string = ((CardReportCongregationTotal) target).context.getString(2131755750);
                int computeKey = SecretaryUtils.computeKey(CardReportCongregationTotal.getReportId(card), ((CardReportCongregationTotal) target).report.period);
                SecretaryUtils.showSecretaryNotice(((CardReportCongregationTotal) target).context);
                AppUtils.exportXlsx(exportType, uriSaveAsExcel, activity, string, mGetExportFileName, computeKey, 2131230929, null, "secretary");
            }
        } catch (Error error) {
            AppUtils.showError(error, ((CardReportCongregationTotal) target).context);
        } catch (Exception exception) {
            AppUtils.handleException(exception, ((CardReportCongregationTotal) target).context);
        }
    }

    @Override
    public final void run()
    {
        switch (kind) {
            case 0:  runScrollerFling();           return;
            case 1:  runResetState();              return;
            case 2:  runCheckDrawerEdge();         return;
            case 3:  runFragmentRefresh();         return;
            case 4:  runPagerReset();              return;
            case 5:  runWorkerExecute();           return;
            case 6:  runFragmentPop();             return;
            case 7:  runLiveDataDeliver();         return;
            case 8:  runMenuRecreate();            return;
            case 9:  runAnimatorStart();           return;
            case 10: runConstraintTrackingCancel();return;
            case 11: runNavigationDrawerTap();     return;
            case 12: runActivityRecreate();        return;
            case 13: runAutoBackup();              return;
            case 14: runPagerRebind();             return;
            case 15: runToolbarBackClick();        return;
            case 16: runBackupProgressUpdate();    return;
            case 17: runCancelLoadingNotification(); return;
            case 18: runRefreshLayoutComplete();   return;
            case 19: runPrintDialogPress();        return;
            case 20: runCameraRelease();           return;
            case 21: runCallbackDelivery();        return;
            case 22: runRaisedPriority();          return;
            // Any kind outside 0 to 22, including negatives, runs the report export.
            default: exportReport();               return;
        }
    }
}
