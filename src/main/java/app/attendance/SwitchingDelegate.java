package app.attendance;

import actionmode.ActionModeCallback;
import actionmode.ActionModeHandle;

import android.animation.Animator;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.util.JsonReader;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.J_2;
import androidx.fragment.app.q_2;
import androidx.viewpager.widget.ViewPager;
import androidx.work.impl.WorkDatabase_Impl;

import api.ApiFeature;

import availability.AvailabilityChecker;
import availability.ContextHolder;

import checks.Checks;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.api.client.json.webtoken.JsonWebSignature;
import com.google.api.client.json.webtoken.JsonWebToken;
import com.google.api.client.util.Base64;
import com.google.api.client.util.Charsets;
import com.google.api.client.util.StreamingContent;
import app.attendance.StringUtils;
import com.service.common.preferences.PreferenceBase;
import com.service.secretary.MainActivity;

import connection.ServiceConnector;

import dao.EntityInserter;
import dao.WorkRecord;

import app.database.BaseDatabase;
import database.ColumnSpec;

import delegate.FadeOutListener;
import delegate.MonthData;
import delegate.Styleables;
import delegate.SupportActionModeCallback;
import delegate.ToggleDelegate;

import drawer.IndicatorInfo;

import errors.PlayStoreUnavailableException;

import export.ExportPaths;

import fonts.ResponseEvent;

import fragments.AttendanceFragment;
import fragments.PeriodListener;
import app.report.PersonListFragment;
import app.report.PublisherReportFragment;

import futures.ResultFuture;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import json.ReaderJsonFactory;
import json.ReaderJsonParser;

import jsonfactory.JsonFactoryBase;

import jwt.SignedToken;

import legacy.DrawerDelegate;

import app.model.CursorListFragment;
import app.model.OkClickListener;
import lists.ReportPeriod;

import menu.MenuModel;

import migration.SchemaMigration;

import modules.ContextModule;

import numbers.MathUtils;

import openhelper.WorkOpenHelper;

import operation.FailureEvent;
import operation.ObserverEvent;
import operation.StateHolder;

import playcore.InstanceProvider;
import playcore.PlayLogger;
import playcore.TaskQueue;

import app.pdf.forms.FormPreferenceBase;
import prefs.NumberPreferenceClickListener;
import app.pdf.forms.StringPreferenceClickListener;

import review.ReviewClient;
import review.ReviewInfoData;
import review.ReviewInfoHolder;
import review.ReviewRequestRunnable;
import review.ReviewResultReceiver;

import room.MigrationContainer;
import room.RoomDb;
import room.RoomSql;
import room.ValidationResult;

import runners.CallbackFailureRunnable;

import sharing.ShareHelper;

import spreadsheet.Border;
import spreadsheet.CardTotals;
import spreadsheet.CellStyle;
import spreadsheet.Workbook;
import spreadsheet.Worksheet;

import sqlite.SqlDatabase;

import storage.DatabaseFiles;

import storagefiles.ShareTarget;
import app.action.StorageFile;

import streams.NonClosingOutputStream;

import support.GzipContentEncoding;
import support.ListenerQueue;

import tasks.CompletionEntry;
import app.runner.DispatchRunnable;
import tasks.MainThreadExecutor;
import tasks.TaskExecutors;
import tasks.TaskResult;
import app.task.TaskRunnable;

import viewcompat.InsetsListener;
import viewcompat.PropertyAnimation;
import viewcompat.SystemInsets;
import viewcompat.ViewCompatUtils;

import work.ExportContext;
import work.MigrationCallback;

/**
 * Each instance plays one role, chosen by kind. Primary and secondary hold that role's two
 * collaborators, and each method casts them to the types it needs. Calling a method meant for
 * another kind fails with ClassCastException.
 */
public final class SwitchingDelegate implements InstanceProvider, InsetsListener, StateHolder, StreamingContent, ToggleDelegate, ActionModeCallback, OkClickListener, DrawerDelegate, PeriodListener {
    // Selects which of the merged roles this instance plays.
    public final int kind;
    public Object primary;
    public Object secondary;

    public SwitchingDelegate(Object primary, Object secondary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    public static void deleteDatabaseFile(String path) {
        // In-memory and blank paths have no file on disk and are skipped.
        if (!path.equalsIgnoreCase(":memory:") && path.trim().length() != 0) {
            Log.w("SupportSQLite", "deleting the database file: ".concat(path));
            try {
                if (Build.VERSION.SDK_INT >= 16) {
                    DatabaseFiles.deleteDatabase(new File(path));
                } else {
                    try {
                        // Below API 16 only the main database file is deleted. A failure is logged
                        // and not thrown.
                        if (!new File(path).delete()) {
                            Log.e("SupportSQLite", "Could not delete the database file ".concat(path));
                        }
                    } catch (Exception e) {
                        Log.e("SupportSQLite", "error while deleting corrupted database file", e);
                    }
                }
            } catch (Exception e) {
                // Any failure is logged, so this method never throws.
                Log.w("SupportSQLite", "delete failed: ", e);
            }
        }
    }

    private final void removeCompletionListener(TaskRunnable task) {
        ServiceConnector connector = (ServiceConnector) this.primary;
        TaskResult result = (TaskResult) this.secondary;
        // Uses the connector's lock, the same one held when the result was added, so removal
        // cannot interleave with registration. The task argument is not used.
        synchronized (connector.lock) {
            connector.pendingTasks.remove(result);
        }
    }

    public void addYearBaptRange(String str) {
        String str2 = str + "." + "YearBapt";
        // A missing baptism year becomes 9999 in YearBapt_End. With str "p" the expression is
        // ifnull(p.YearBapt, 9999).
        addColumnPair("ifnull(" + str2 + ", 9999)", "YearBapt_End");
        addDateParts(str, "Bapt");
    }

    public void dispatchFlagC(boolean z) {
        q_2 parent = ((J_2) this.secondary).p;
        if (parent != null) {
            parent.j().k.dispatchFlagC(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    public void dispatchFlagD(boolean z) {
        J_2 manager = (J_2) this.secondary;
        FragmentActivity host = manager.n.n;
        q_2 parent = manager.p;
        if (parent != null) {
            parent.j().k.dispatchFlagD(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    public void dispatchFlagE(boolean z) {
        q_2 parent = ((J_2) this.secondary).p;
        if (parent != null) {
            parent.j().k.dispatchFlagE(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    public void dispatchFlagF(boolean z) {
        q_2 parent = ((J_2) this.secondary).p;
        if (parent != null) {
            parent.j().k.dispatchFlagF(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    public void dispatchFlagG(boolean z) {
        q_2 parent = ((J_2) this.secondary).p;
        if (parent != null) {
            parent.j().k.dispatchFlagG(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    public void dispatchFlagH(boolean z) {
        q_2 parent = ((J_2) this.secondary).p;
        if (parent != null) {
            parent.j().k.dispatchFlagH(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    public void dispatchFlagI(boolean z) {
        J_2 manager = (J_2) this.secondary;
        FragmentActivity host = manager.n.n;
        q_2 parent = manager.p;
        if (parent != null) {
            parent.j().k.dispatchFlagI(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    public void dispatchFlagJ(boolean z) {
        q_2 parent = ((J_2) this.secondary).p;
        if (parent != null) {
            parent.j().k.dispatchFlagJ(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    public void dispatchFlagK(boolean z) {
        q_2 parent = ((J_2) this.secondary).p;
        if (parent != null) {
            parent.j().k.dispatchFlagK(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    public void dispatchFlagL(boolean z) {
        q_2 parent = ((J_2) this.secondary).p;
        if (parent != null) {
            parent.j().k.dispatchFlagL(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    public void dispatchFlagM(boolean z) {
        q_2 parent = ((J_2) this.secondary).p;
        if (parent != null) {
            parent.j().k.dispatchFlagM(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    public void dispatchFlagN(boolean z) {
        q_2 parent = ((J_2) this.secondary).p;
        if (parent != null) {
            parent.j().k.dispatchFlagN(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    public void dispatchFlagO(boolean z) {
        q_2 parent = ((J_2) this.secondary).p;
        if (parent != null) {
            parent.j().k.dispatchFlagO(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    public void dispatchFlagP(boolean z) {
        q_2 parent = ((J_2) this.secondary).p;
        if (parent != null) {
            parent.j().k.dispatchFlagP(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.primary).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (z) {
                throw null;
            }
            throw null;
        }
    }

    public int resolveCachedValue(Context context, ApiFeature feature) {
        Checks.checkNotNull(context);
        Checks.checkNotNull(feature);
        int minVersion = feature.getMinVersion();
        SparseIntArray sparseIntArray = (SparseIntArray) this.primary;
        // -1 marks a missing entry, so a checker result of -1 is stored but never counts as a
        // cache hit.
        int result = sparseIntArray.get(minVersion, -1);
        if (result != -1) {
            return result;
        }
        for (int index = 0; index < sparseIntArray.size(); index++) {
            int keyAt = sparseIntArray.keyAt(index);
            // A cached 0 for any larger version is reused for this smaller one without calling the
            // checker. With {5: 0} cached, asking for 3 returns 0. With only {2: 0} cached, asking
            // for 3 still calls the checker.
            if (keyAt > minVersion && sparseIntArray.get(keyAt) == 0) {
                result = 0;
                break;
            }
        }
        if (result == -1) {
            result = ((AvailabilityChecker) this.secondary).checkAvailability(context, minVersion);
        }
        // Every computed result is cached, including the one from the scan, so later calls for the
        // same version skip both the scan and the checker.
        sparseIntArray.put(minVersion, result);
        return result;
    }

    public ArrayList findWorkTags(String str) {
        RoomSql query = RoomSql.acquire(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?");
        // A null id binds SQL NULL. Because "= NULL" never matches in SQL, the list comes back
        // empty.
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        RoomDb database = (WorkDatabase_Impl) this.primary;
        // Every query here must run off the main thread.
        database.assertNotMainThread();
        Cursor cursor = database.query(query);
        ArrayList list;
        try {
            list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    }

    public Long getLongPreference(String str) {
        RoomSql query = RoomSql.acquire(1, "SELECT long_value FROM Preference where `key`=?");
        query.bindString(1, str);
        RoomDb database = (WorkDatabase_Impl) this.primary;
        database.assertNotMainThread();
        Cursor cursor = database.query(query);
        try {
            // Returns null both when no row matches and when the stored value is NULL.
            return cursor.moveToFirst() && !cursor.isNull(0) ? Long.valueOf(cursor.getLong(0)) : null;
        } finally {
            cursor.close();
            query.release();
        }
    }

    public ArrayList getInvalidatedTableIds(String str) {
        RoomSql query = RoomSql.acquire(1, "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?");
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        RoomDb database = (WorkDatabase_Impl) this.primary;
        database.assertNotMainThread();
        Cursor cursor = database.query(query);
        ArrayList list;
        try {
            list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    }

    public void insertInTransaction(WorkRecord record) {
        RoomDb database = (WorkDatabase_Impl) this.primary;
        database.assertNotMainThread();
        database.beginTransaction();
        // setTransactionSuccessful is reached only if the insert returns normally. Otherwise
        // endTransaction rolls the insert back.
        try {
            ((EntityInserter) this.secondary).insert(record);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void onComplete(TaskRunnable task) {
        switch (this.kind) {
            case 1: {
                TaskQueue queue = (TaskQueue) this.primary;
                TaskResult result = (TaskResult) this.secondary;
                synchronized (queue.lock) {
                    queue.pendingTasks.remove(result);
                }
                return;
            }

            // Kind 4 is the listener created in requestReviewFlow. It drops the finished result
            // from the connector's pending set.
            case 4:
                removeCompletionListener(task);
                return;

            // In the default role, primary is a SwitchingDelegate built from a ReviewClient. Its
            // secondary is the main-looper Handler that the result receiver posts to.
            default:
                // A failed task does nothing here, and no activity is started.
                if (task.isSuccessful()) {
                    ReviewInfoHolder resultHolder = (ReviewInfoHolder) task.getResult();
                    SwitchingDelegate launcher = (SwitchingDelegate) this.primary;
                    ReviewInfoData reviewInfo = (ReviewInfoData) resultHolder;
                    if (reviewInfo.isNoOp) {
                        // A no-op review info finishes a fresh task with a null result instead of
                        // launching the dialog activity.
                        new TaskRunnable().setResult(null);
                    } else {
                        Activity activity = (MainActivity) this.secondary;
                        Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
                        intent.putExtra("confirmation_intent", reviewInfo.pendingIntent);
                        // Passes the current system UI visibility so the wrapper activity can
                        // match it.
                        intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
                        TaskResult taskResult = new TaskResult();
                        intent.putExtra("result_receiver", new ReviewResultReceiver((Handler) launcher.secondary, taskResult));
                        activity.startActivity(intent);
                    }
                }
                return;
        }
    }

    public void postResult(ResponseEvent event) {
        int resultCode = event.resultCode;
        Handler handler = (Handler) this.secondary;
        CallbackRegistry callback = (CallbackRegistry) this.primary;
        // A result code of 0 dispatches the typeface; any other code is passed to the failure
        // runnable. Both are posted, so the callback runs on the handler's thread, not the
        // caller's.
        if (resultCode == 0) {
            handler.post(new DispatchRunnable(callback, event.typeface, 16, false));
        } else {
            handler.post(new CallbackFailureRunnable(callback, resultCode));
        }
    }

    public void migrate(SqlDatabase database, int from, int to) {
        MigrationContainer config = (MigrationContainer) this.primary;
        WorkOpenHelper openHelper = (WorkOpenHelper) this.secondary;
        int index = 0;
        if (config != null) {
            CallbackRegistry registry = config.registry;
            registry.getClass();
            List path;
            // Walk the registered migrations from the old version towards the new one.
            findPath: {
                if (from != to) {
                    boolean upgrade = to > from;
                    ArrayList found = new ArrayList();
                    int current = from;
                    // Finds migrations greedily. On upgrade the target keys are scanned in
                    // descending order, so the largest jump that does not pass `to` wins. With
                    // 1→2, 1→3, 2→4 and 3→4 registered, going from 1 to 4 gives [1→3, 3→4]. On
                    // downgrade the scan is ascending, so the smallest target not below `to` wins.
                    while (upgrade ? current < to : current > to) {
                        TreeMap targets = (TreeMap) ((HashMap) registry.entries).get(current);
                        if (targets != null) {
                            Iterator it = (upgrade ? targets.descendingKeySet() : targets.keySet()).iterator();
                            boolean advanced = false;
                            while (it.hasNext()) {
                                Integer target = (Integer) it.next();
                                int targetVersion = target;
                                if (upgrade ? targetVersion <= to && targetVersion > current : targetVersion >= to && targetVersion < current) {
                                    found.add(targets.get(target));
                                    current = targetVersion;
                                    advanced = true;
                                    break;
                                }
                            }
                            if (advanced) {
                                continue;
                            }
                        }
                        // A version with no registered step, or with no step staying inside the
                        // range, gives up the whole path. A null path means no migration route,
                        // not an empty one, and leads to the destructive branch below.
                        path = null;
                        break findPath;
                    }
                    path = found;
                } else {
                    // Equal versions give an empty path, not null. The trigger cleanup, validation
                    // and master-table write below still run, with no migrations.
                    path = Collections.emptyList();
                }
            }
            if (path != null) {
                ArrayList triggers = new ArrayList();
                Cursor cursor = database.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");
                try {
                    while (cursor.moveToNext()) {
                        triggers.add(cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }
                // Triggers whose names start with room_fts_content_sync_ are dropped before any
                // migration runs, so the migrations execute without them firing.
                for (String name : (ArrayList<String>) triggers) {
                    if (name.startsWith("room_fts_content_sync_")) {
                        database.execSql("DROP TRIGGER IF EXISTS ".concat(name));
                    }
                }
                for (SchemaMigration migration : (List<SchemaMigration>) path) {
                    migration.migrate(database);
                }
                // Validation runs after every step on the path has been applied. A schema the
                // steps left mismatched throws here, and the master table is not rewritten.
                ValidationResult result = WorkOpenHelper.validateMigration(database);
                if (!result.isValid) {
                    throw new IllegalStateException("Migration didn't properly handle: " + result.message);
                }
                createRoomMasterTable(database);
                return;
            }
        }
        MigrationContainer config2 = (MigrationContainer) this.primary;
        // Throws when there is no config. Otherwise a downgrade with allowDowngrade set never
        // throws. Any other case throws only when requireMigration is set. Getting past this line
        // means all data in the tables below is discarded.
        if (config2 == null || (from > to && config2.allowDowngrade ? false : config2.requireMigration)) {
            throw new IllegalStateException("A migration from " + from + " to " + to
                    + " was required but not found. Please provide the necessary Migration path via RoomDatabase.Builder.addMigration(Migration ...) or allow for destructive migrations via one of the RoomDatabase.Builder.fallbackToDestructiveMigration* methods.");
        }
        database.execSql("DROP TABLE IF EXISTS `Dependency`");
        database.execSql("DROP TABLE IF EXISTS `WorkSpec`");
        database.execSql("DROP TABLE IF EXISTS `WorkTag`");
        database.execSql("DROP TABLE IF EXISTS `SystemIdInfo`");
        database.execSql("DROP TABLE IF EXISTS `WorkName`");
        database.execSql("DROP TABLE IF EXISTS `WorkProgress`");
        database.execSql("DROP TABLE IF EXISTS `Preference`");
        int ignored = WorkDatabase_Impl.s;
        RoomDb roomDb = (WorkDatabase_Impl) openHelper.database;
        List callbacks = roomDb.callbacks;
        if (callbacks != null) {
            int size = callbacks.size();
            // Only touches each registered callback; a null entry in the list throws
            // NullPointerException. This reuses the index declared at the top of the method, which
            // is still 0 here.
            for (; index < size; index++) {
                ((MigrationCallback) roomDb.callbacks.get(index)).getClass();
            }
        }
        // Tables are recreated only after all seven are dropped, so the fallback always ends with
        // an empty schema at the new version.
        WorkOpenHelper.createAllTables(database);
    }

    public SignedToken parse(String token) throws IOException {
        // 46 is the character code of '.'. A compact token must have exactly two dots:
        // header.payload.signature.
        int firstDot = token.indexOf(46);
        AppUtils.checkArgument(firstDot != -1);
        byte[] headerBytes = Base64.decodeBase64(token.substring(0, firstDot));
        int payloadStart = firstDot + 1;
        int secondDot = token.indexOf(46, payloadStart);
        AppUtils.checkArgument(secondDot != -1);
        int signatureStart = secondDot + 1;
        // Rejects a third dot. For "aaa.bbb.ccc", firstDot is 3, payloadStart 4, secondDot 7 and
        // signatureStart 8.
        AppUtils.checkArgument(token.indexOf(46, signatureStart) == -1);
        byte[] payloadBytes = Base64.decodeBase64(token.substring(payloadStart, secondDot));
        byte[] signatureBytes = Base64.decodeBase64(token.substring(signatureStart));
        // The signed content is the original text up to the second dot, "aaa.bbb" in the example,
        // not a re-encoding of the decoded JSON. A signature check therefore sees the exact bytes
        // that were signed.
        byte[] signedContentBytes = StringUtils.getBytesUtf8(token.substring(0, secondDot));
        ByteArrayInputStream headerStream = new ByteArrayInputStream(headerBytes);
        JsonFactoryBase factory = (JsonFactoryBase) this.primary;
        factory.getClass();
        ReaderJsonFactory readerFactory = (ReaderJsonFactory) factory;
        Charset utf8 = Charsets.UTF_8;
        InputStreamReader headerReader = new InputStreamReader(headerStream, utf8);
        ReaderJsonParser headerParser = new ReaderJsonParser(readerFactory, new JsonReader(headerReader));
        Object parsedHeader;
        try {
            parsedHeader = headerParser.parse(JsonWebSignature.Header.class, false);
        } finally {
            // Each parser is closed in finally, so a malformed header or payload does not leave a
            // reader open.
            headerParser.close();
        }
        JsonWebSignature.Header header = (JsonWebSignature.Header) parsedHeader;
        // A header without an algorithm is rejected before the payload is parsed.
        AppUtils.checkArgument(header.getAlgorithm() != null);
        ByteArrayInputStream payloadStream = new ByteArrayInputStream(payloadBytes);
        // Only the kind-17 constructor stores a Class in secondary; the other JsonFactoryBase kind
        // stores a HashSet, and the cast here would fail.
        Class payloadClass = (Class) this.secondary;
        InputStreamReader payloadReader = new InputStreamReader(payloadStream, utf8);
        ReaderJsonParser payloadParser = new ReaderJsonParser(readerFactory, new JsonReader(payloadReader));
        Object parsedPayload;
        try {
            parsedPayload = payloadParser.parse(payloadClass, false);
        } finally {
            payloadParser.close();
        }
        JsonWebToken.Payload payload = (JsonWebToken.Payload) parsedPayload;
        return new SignedToken(header, payload, signatureBytes, signedContentBytes);
    }

    @Override
    public boolean onActionItemClicked(ActionModeHandle mode, MenuItem item) {
        return ((ActionModeCallback) this.primary).onActionItemClicked(mode, item);
    }

    public TaskRunnable requestReviewFlow() {
        ReviewClient client = (ReviewClient) this.primary;
        PlayLogger logger = ReviewClient.LOGGER;
        logger.info("requestInAppReview (%s)", client.packageName);
        TaskRunnable task;
        if (client.connector == null) {
            Object[] args = new Object[0];
            // 6 and 3 are the Log.ERROR and Log.DEBUG priorities. Logging is skipped when the
            // PlayCore tag is below them.
            if (Log.isLoggable("PlayCore", 6)) {
                Log.e("PlayCore",
                        PlayLogger.format(logger.tag, "Play Store app is either not installed or not the official version", args));
            }
            // Without a connector the caller still gets a task, already failed with
            // PlayStoreUnavailableException, never null.
            PlayStoreUnavailableException error = new PlayStoreUnavailableException();
            task = new TaskRunnable();
            task.setException(error);
        } else {
            TaskResult result = new TaskResult();
            ServiceConnector connector = client.connector;
            ReviewRequestRunnable request = new ReviewRequestRunnable(client, result, result, 0);
            synchronized (connector.lock) {
                // The result is registered under the connector lock before its completion listener
                // is attached. The kind-4 listener removes it again under the same lock when the
                // task finishes.
                connector.pendingTasks.add(result);
                TaskRunnable pending = result.task;
                SwitchingDelegate listener = new SwitchingDelegate(connector, result, 4);
                pending.getClass();
                MainThreadExecutor executor = TaskExecutors.MAIN_THREAD;
                CompletionEntry entry = new CompletionEntry(executor, listener);
                ((ListenerQueue) pending.listeners).add(entry);
                // Listeners run here as well as on completion, so a task that has already finished
                // still has its entry removed.
                pending.notifyListeners();
            }
            synchronized (connector.lock) {
                // The count is incremented on every request. A value above zero before the
                // increment only adds a debug line; the connect runnable is posted either way.
                if (connector.connectionCount.getAndIncrement() > 0) {
                    PlayLogger connectorLogger = connector.logger;
                    Object[] args = new Object[0];
                    connectorLogger.getClass();
                    if (Log.isLoggable("PlayCore", 3)) {
                        Log.d("PlayCore", PlayLogger.format(connectorLogger.tag, "Already connected to the service.", args));
                    }
                }
            }
            ReviewRequestRunnable connect = new ReviewRequestRunnable(connector, result, request, 1);
            connector.getHandler().post(connect);
            task = result.task;
        }
        return task;
    }

    @Override
    public void setActionBarDescription(int resId) {
        int sdk = Build.VERSION.SDK_INT;
        FragmentActivity activity = (FragmentActivity) this.primary;
        if (sdk >= 18) {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.setHomeActionContentDescription(resId);
            }
        } else {
            // Below API 18 the reflective lookup is kept in secondary, so it happens only on the
            // first call.
            IndicatorInfo info = (IndicatorInfo) this.secondary;
            if (info == null) {
                info = new IndicatorInfo(activity, 12);
            }
            if ((Method) info.setIndicator != null) {
                try {
                    ActionBar actionBar = activity.getActionBar();
                    ((Method) info.setDescription).invoke(actionBar, resId);
                    if (sdk <= 19) {
                        // Forces the action bar to refresh its content description.
                        actionBar.setSubtitle(actionBar.getSubtitle());
                    }
                } catch (Exception e) {
                    Log.w("ActionBarDrawerToggleHC", "Couldn't set content description via JB-MR2 API", e);
                }
            }
            this.secondary = info;
        }
    }

    public void registerObserver(AppUtils state) {
        ((androidx.lifecycle.p_2) this.primary).h(state);
        boolean succeeded = state instanceof ObserverEvent;
        ResultFuture future = (ResultFuture) this.secondary;
        // The state goes to primary first. The future is then completed with the event on success
        // or with its error on failure; any other state leaves it pending.
        if (succeeded) {
            future.set((ObserverEvent) state);
        } else if (state instanceof FailureEvent) {
            future.setException(((FailureEvent) state).error);
        }
    }

    public String[] toStringArray() {
        ArrayList arrayList = new ArrayList();
        for (ColumnSpec column : (ArrayList<ColumnSpec>) this.secondary) {
            arrayList.add(column.toString());
        }
        return BaseDatabase.toArray(arrayList);
    }

    @Override
    public Object get() {
        Context context = ((ContextHolder) ((ContextModule) this.primary).holder).context;
        Object config = ((InstanceProvider) this.secondary).get();
        // Builds a new client on every call, from the module's context and a fresh config from the
        // provider.
        return new ContextBoundClient(context, (ClientConfig) config);
    }

    public void createRoomMasterTable(SqlDatabase database) {
        database.execSql("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with a fixed id keeps exactly one row, however often this runs after a
        // migration or a rebuild.
        database.execSql("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c103703e120ae8cc73c9248622f3cd1e')");
    }

    @Override
    public boolean bindColumnView(View view, Cursor cursor, int column) {
        int columnIndex = cursor.getColumnIndex("Month");
        CursorListFragment fragment = (AttendanceFragment) this.secondary;
        // Returns true when this method has bound the view itself. Returns false to leave the
        // column to default binding. getColumnIndex gives -1 for a missing column, which never
        // equals a real column, so absent columns just fall through.
        if (column == columnIndex) {
            TextView textView = (TextView) view;
            FragmentActivity activity = fragment.hostActivity;
            // The year is read with getColumnIndexOrThrow, so a cursor that has Month but no Year
            // throws here.
            textView.setText(AppUtils.formatMonth(cursor.getInt(column), cursor.getInt(cursor.getColumnIndexOrThrow("Year")), activity));
            return true;
        }
        if (column == cursor.getColumnIndex("Meetings".concat("MidWeek"))) {
            PublisherReportFragment.setPluralText(fragment.hostActivity, view, cursor, column, 2131755660);
            return true;
        }
        if (column == cursor.getColumnIndex("Attendance".concat("MidWeek"))) {
            PublisherReportFragment.setPluralText(fragment.hostActivity, view, cursor, column, 2131755532);
            return true;
        }
        if (column == cursor.getColumnIndex("Average".concat("MidWeek"))) {
            int meetings = cursor.getInt(cursor.getColumnIndexOrThrow("Meetings".concat("MidWeek")));
            int attendance = cursor.getInt(cursor.getColumnIndexOrThrow("Attendance".concat("MidWeek")));
            // No meetings gives an average of 0, so division by zero never happens.
            int average = meetings > 0 ? MathUtils.average(attendance, meetings) : 0;
            FragmentActivity activity = fragment.hostActivity;
            PublisherReportFragment.setNumberText(activity, view, average, activity.getString(2131755752));
            return true;
        }
        int columnIndex2 = cursor.getColumnIndex("Attendance2".concat("MidWeek"));
        // Primary holds the label used for the second attendance columns only.
        String str = (String) this.primary;
        if (column == columnIndex2) {
            PublisherReportFragment.setNumberText(fragment.hostActivity, view, cursor.getInt(column), str);
            return true;
        }
        if (column == cursor.getColumnIndex("Average2".concat("MidWeek"))) {
            int meetings = cursor.getInt(cursor.getColumnIndexOrThrow("Meetings".concat("MidWeek")));
            int attendance = cursor.getInt(cursor.getColumnIndexOrThrow("Attendance2".concat("MidWeek")));
            int average = meetings > 0 ? MathUtils.average(attendance, meetings) : 0;
            FragmentActivity activity = fragment.hostActivity;
            PublisherReportFragment.setNumberText(activity, view, average, activity.getString(2131755752));
            return true;
        }
        if (column == cursor.getColumnIndex("Meetings".concat("WeekEnd"))) {
            PublisherReportFragment.setPluralText(fragment.hostActivity, view, cursor, column, 2131755661);
            return true;
        }
        if (column == cursor.getColumnIndex("Attendance".concat("WeekEnd"))) {
            PublisherReportFragment.setPluralText(fragment.hostActivity, view, cursor, column, 2131755532);
            return true;
        }
        if (column == cursor.getColumnIndex("Average".concat("WeekEnd"))) {
            int meetings = cursor.getInt(cursor.getColumnIndexOrThrow("Meetings".concat("WeekEnd")));
            int attendance = cursor.getInt(cursor.getColumnIndexOrThrow("Attendance".concat("WeekEnd")));
            int average = meetings > 0 ? MathUtils.average(attendance, meetings) : 0;
            FragmentActivity activity = fragment.hostActivity;
            PublisherReportFragment.setNumberText(activity, view, average, activity.getString(2131755752));
            return true;
        }
        if (column == cursor.getColumnIndex("Attendance2".concat("WeekEnd"))) {
            PublisherReportFragment.setNumberText(fragment.hostActivity, view, cursor.getInt(column), str);
            return true;
        }
        if (column == cursor.getColumnIndex("Average2".concat("WeekEnd"))) {
            int meetings = cursor.getInt(cursor.getColumnIndexOrThrow("Meetings".concat("WeekEnd")));
            int attendance = cursor.getInt(cursor.getColumnIndexOrThrow("Attendance2".concat("WeekEnd")));
            int average = meetings > 0 ? MathUtils.average(attendance, meetings) : 0;
            FragmentActivity activity = fragment.hostActivity;
            PublisherReportFragment.setNumberText(activity, view, average, activity.getString(2131755752));
            return true;
        }
        return false;
    }

    @Override
    public void setActionBarUpIndicator(Drawable drawable, int resId) {
        FragmentActivity activity = (FragmentActivity) this.primary;
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= 18) {
                actionBar.setHomeAsUpIndicator(drawable);
                actionBar.setHomeActionContentDescription(resId);
            } else {
                // Show-home is turned on while IndicatorInfo is built and the indicator is set,
                // and turned off again afterwards. This happens even when neither reflection nor
                // the fallback view is available.
                actionBar.setDisplayShowHomeEnabled(true);
                IndicatorInfo info = new IndicatorInfo(activity, 12);
                if ((Method) info.setIndicator != null) {
                    try {
                        ActionBar actionBar1 = activity.getActionBar();
                        ((Method) info.setIndicator).invoke(actionBar1, drawable);
                        ((Method) info.setDescription).invoke(actionBar1, resId);
                    } catch (Exception e) {
                        Log.w("ActionBarDrawerToggleHC", "Couldn't set home-as-up indicator via JB-MR2 API", e);
                    }
                } else {
                    ImageView upIndicatorView = (ImageView) info.upIndicatorView;
                    if (upIndicatorView != null) {
                        upIndicatorView.setImageDrawable(drawable);
                    } else {
                        Log.w("ActionBarDrawerToggleHC", "Couldn't set home-as-up indicator");
                    }
                }
                this.secondary = info;
                actionBar.setDisplayShowHomeEnabled(false);
            }
        }
    }

    @Override
    public SystemInsets onApplyWindowInsets(View view, SystemInsets insets) {
        SystemInsets applied = ViewCompatUtils.onApplyWindowInsets(view, insets);
        // Consumed insets are returned unchanged, and the children are not visited.
        if (applied.impl.isConsumed()) {
            return applied;
        }
        int left = applied.getLeft();
        Rect rect = (Rect) this.primary;
        // The reused Rect is fully overwritten before the loop, so values from an earlier call
        // never leak into this one.
        rect.left = left;
        rect.top = applied.getTop();
        rect.right = applied.getRight();
        rect.bottom = applied.getBottom();
        ViewGroup pager = (ViewPager) this.secondary;
        int childCount = pager.getChildCount();
        // Each side ends up as the smallest value any child left. If the pager has top 48 and the
        // children return 48 and 0, the reported top is 0. With no children the pager's own insets
        // are returned.
        for (int index = 0; index < childCount; index++) {
            SystemInsets childInsets = ViewCompatUtils.dispatchApplyWindowInsets(pager.getChildAt(index), applied);
            rect.left = Math.min(childInsets.getLeft(), rect.left);
            rect.top = Math.min(childInsets.getTop(), rect.top);
            rect.right = Math.min(childInsets.getRight(), rect.right);
            rect.bottom = Math.min(childInsets.getBottom(), rect.bottom);
        }
        return applied.replace(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public Context getActionBarThemedContext() {
        FragmentActivity activity = (FragmentActivity) this.primary;
        ActionBar actionBar = activity.getActionBar();
        // Falls back to the activity itself when there is no action bar, so callers always get a
        // context.
        return actionBar != null ? actionBar.getThemedContext() : activity;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        ((GzipContentEncoding) this.secondary).getClass();
        NonClosingOutputStream bufferedStream = new NonClosingOutputStream(outputStream);
        // Closing the gzip stream is what writes the trailer. It closes the wrapper, and this
        // method never closes outputStream directly. If primary.writeTo throws, the gzip stream is
        // left unclosed.
        OutputStream gzipStream = new GZIPOutputStream(bufferedStream);
        ((StreamingContent) this.primary).writeTo(gzipStream);
        gzipStream.close();
    }

    @Override
    public boolean onCreateActionMode(ActionModeHandle mode, MenuModel menu) {
        // Insets are re-requested before the wrapped callback creates the mode.
        ViewCompatUtils.requestApplyInsets(((MonthData) this.secondary).subDecor);
        return ((ActionModeCallback) this.primary).onCreateActionMode(mode, menu);
    }

    @Override
    public boolean isNavigationVisible() {
        ActionBar actionBar = ((FragmentActivity) this.primary).getActionBar();
        // 4 is ActionBar.DISPLAY_HOME_AS_UP. Without an action bar the result is false.
        return actionBar != null && (actionBar.getDisplayOptions() & 4) != 0;
    }

    @Override
    public void onDestroyActionMode(ActionModeHandle mode) {
        ((ActionModeCallback) this.primary).onDestroyActionMode(mode);
        MonthData delegate = (MonthData) this.secondary;
        // A pending popup show is removed first, so the popup cannot appear after the mode has
        // ended.
        if (delegate.actionModePopup != null) {
            delegate.window.getDecorView().removeCallbacks(delegate.showActionModePopup);
        }
        if (delegate.actionModeView != null) {
            PropertyAnimation running = delegate.fadeAnim;
            // A running fade is cancelled before the fade-out starts, so two animations never
            // drive the same view's alpha.
            if (running != null) {
                running.cancel();
            }
            PropertyAnimation fade = ViewCompatUtils.animate(delegate.actionModeView);
            fade.alpha(0.0F);
            delegate.fadeAnim = fade;
            fade.setListener(new FadeOutListener(2, this));
        }
        Object callback = delegate.appCompatCallback;
        if (callback != null) {
            ((SupportActionModeCallback) callback).onSupportActionModeFinished(delegate.actionMode);
        }
        // Cleared after the app callback has been given the old mode, and before insets are
        // requested again.
        delegate.actionMode = null;
        ViewCompatUtils.requestApplyInsets(delegate.subDecor);
    }

    @Override
    public boolean onPrepareActionMode(ActionModeHandle mode, MenuModel menu) {
        return ((ActionModeCallback) this.primary).onPrepareActionMode(mode, menu);
    }

    @Override
    public void onOkClicked(int i1, String str) {
        switch (this.kind) {
            case 26: {
                NumberPreferenceClickListener listener = (NumberPreferenceClickListener) this.secondary;
                FormPreferenceBase settings = (FormPreferenceBase) listener.settings;
                Preference preference = (Preference) this.primary;
                settings.saveSettings(preference.getKey(), str);
                boolean empty = AppUtils.isEmpty(str);
                PreferenceBase differenceSettings = (FormPreferenceBase) listener.settings;
                if (!empty) {
                    differenceSettings.getClass();
                    // An empty value or "0" is saved as entered, but the summary shows a fixed
                    // string resource instead.
                    if (str.equals("0")) {
                        str = differenceSettings.mContext.getString(2131755664);
                    }
                } else {
                    str = differenceSettings.mContext.getString(2131755664);
                }
                preference.setSummary(str);
                return;
            }
            default: {
                StringPreferenceClickListener listener = (StringPreferenceClickListener) this.secondary;
                FormPreferenceBase settings = listener.settings;
                Preference preference = (Preference) this.primary;
                // Saved under the preference key and shown as typed, with no substitution.
                settings.saveSettings(preference.getKey(), str);
                listener.settings.getClass();
                preference.setSummary(str);
                return;
            }
        }
    }

    @Override
    public void onTotalsLoaded(CardTotals totals) {
        ExportContext context = (ExportContext) this.secondary;
        ShareTarget shareTarget = (ShareTarget) context.shareTarget;
        FragmentActivity activity = (FragmentActivity) context.activity;
        ReportPeriod period = (ReportPeriod) context.period;
        StorageFile storageFile = (StorageFile) this.primary;
        try {
            Workbook workbook = new Workbook();
            Worksheet sheet = workbook.addSheet();
            Border border = new Border(5, null);
            CellStyle style = sheet.owner.createStyle();
            (style.font = workbook.createFont()).bold = true;
            style.border = border;
            String title = activity.getString(2131755528);
            String periodTitle = period.getTitle();
            sheet.setTitle(title);
            sheet.setColumnWidth(45.0F, 0);
            sheet.setColumnWidth(4.0F, 1);
            sheet.getRow(2).setCell(1, periodTitle).style = style;
            Integer attendanceAverage = (Integer) totals.attendanceAverage;
            int row = 4;
            boolean hasHeaderRows;
            // Totals start at row 4, after the period title in row 2. Attendance average and
            // meetings are optional and only written when present.
            if (attendanceAverage != null) {
                row = PersonListFragment.addTotalRow(activity, sheet, 4, 2131755579, attendanceAverage);
                hasHeaderRows = true;
            } else {
                hasHeaderRows = false;
            }
            Integer meetings = (Integer) totals.meetings;
            if (meetings != null) {
                row = PersonListFragment.addTotalRow(activity, sheet, row, 2131755578, meetings);
                hasHeaderRows = true;
            }
            // The six report totals are always written, in the order of the innermost call first:
            // reports, studies, placements, videos, hours, return visits. Each call starts at the
            // row the previous call returned. One blank row follows the optional rows when any
            // were written, and one more follows before the pioneer rows.
            int nextRow = PersonListFragment.addTotalRow(activity, sheet,
                    PersonListFragment.addTotalRow(activity, sheet,
                    PersonListFragment.addTotalRow(activity, sheet,
                    PersonListFragment.addTotalRow(activity, sheet,
                    PersonListFragment.addTotalRow(activity, sheet,
                    PersonListFragment.addTotalRow(activity, sheet, hasHeaderRows ? row + 1 : row, 2131755486, totals.reports),
                    2131755489, totals.studies), 2131755491, totals.placements), 2131755488, totals.videos),
                    2131755487, totals.hours), 2131755485, totals.returnVisits) + 1;
            Integer auxPioneers = (Integer) totals.auxPioneers;
            if (auxPioneers != null) {
                nextRow = PersonListFragment.addTotalRow(activity, sheet, nextRow, 2131755500, auxPioneers);
            }
            Integer regularPioneers = (Integer) totals.regularPioneers;
            if (regularPioneers != null) {
                PersonListFragment.addTotalRow(activity, sheet, nextRow, 2131755499, regularPioneers);
            }
            // The file is shared only if saving returned a Uri.
            Uri uri = storageFile.saveWorkbook(activity, workbook, title);
            if (uri != null) {
                String sentTitle = activity.getString(2131755713);
                ExportPaths.prepare(activity);
                ShareHelper.shareFile(shareTarget, uri, activity, sentTitle, title, -15, 2131230918, null, "secretary");
            }
        } catch (Error error) {
            ShareHelper.reportError(error, activity);
        } catch (Exception e) {
            ShareHelper.reportException(e, activity);
        }
    }

    @Override
    public Drawable getThemeUpIndicator() {
        if (Build.VERSION.SDK_INT >= 18) {
            TypedArray typedArray = getActionBarThemedContext()
                    .obtainStyledAttributes(null, new int[]{android.R.attr.homeAsUpIndicator},
                    android.R.attr.actionBarStyle, 0);
            Drawable drawable = typedArray.getDrawable(0);
            // The TypedArray is recycled after the single drawable is read; the drawable stays
            // usable.
            typedArray.recycle();
            return drawable;
        }
        int[] attrs = Styleables.HOME_AS_UP_INDICATOR;
        TypedArray typedArray = ((FragmentActivity) this.primary).obtainStyledAttributes(attrs);
        Drawable drawable = typedArray.getDrawable(0);
        typedArray.recycle();
        return drawable;
    }

    public void appendKeyValue(Object obj, String str) {
        ((ArrayList) this.primary).add(str + "=" + obj);
    }

    public void addColumn(String str, String str2) {
        addColumnEntry((String) this.primary, str, str2);
    }

    public void addColumnEntry(String str, String str2, String str3) {
        ((ArrayList) this.secondary).add(new ColumnSpec(str, str2, str3));
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 19: {
                StringBuilder builder = new StringBuilder();
                for (ColumnSpec column : (ArrayList<ColumnSpec>) this.secondary) {
                    builder.append(", ");
                    builder.append(column.toString());
                }
                // Every column is preceded by ", ". Dropping one character removes only the comma,
                // so columns a and b give " a, b". At least one column must have been added,
                // because an empty builder makes substring(1) throw.
                return builder.substring(1);
            }
            case 23: {
                StringBuilder builder = new StringBuilder(100);
                builder.append(this.secondary.getClass().getSimpleName());
                builder.append('{');
                ArrayList entries = (ArrayList) this.primary;
                int size = entries.size();
                // Builds text like "Name{a=1, b=2}" from the entries added by appendKeyValue,
                // using the simple class name of secondary.
                for (int index = 0; index < size; index++) {
                    builder.append((String) entries.get(index));
                    if (index < size - 1) {
                        builder.append(", ");
                    }
                }
                return builder.append('}').toString();
            }
            default:
                return super.toString();
        }
    }

    public void addNullColumn(String str) {
        ((ArrayList) this.secondary).add(new ColumnSpec(null, "null", str));
    }

    public void addAddressColumns() {
        addColumn("Street", "Street");
        addColumn("City", "City");
        addColumn("dbl_NE_Latitude", "dbl_NE_Latitude");
        addColumn("dbl_NE_Longitude", "dbl_NE_Longitude");
        addColumn("dbl_SW_Latitude", "dbl_SW_Latitude");
        addColumn("dbl_SW_Longitude", "dbl_SW_Longitude");
    }

    public void addColumnPair(String str, String str2) {
        ((ArrayList) this.secondary).add(new ColumnSpec(null, str, str2));
    }

    public void addSumOf(String str) {
        String str2 = (String) this.primary;
        ((ArrayList) this.secondary)
                .add(new ColumnSpec(null,
                "Sum(".concat(str2 == null ? str : str2.concat(".").concat(str)).concat(")"), str));
    }

    public void addDateColumns(String str) {
        addDateParts((String) this.primary, str);
    }

    public void addDateParts(String str, String str2) {
        // Adds YearX, MonthX and DayX for suffix X, each taken from table str and kept under its
        // own name.
        addColumnEntry(str, "Year".concat(str2), "Year".concat(str2));
        addColumnEntry(str, "Month".concat(str2), "Month".concat(str2));
        addColumnEntry(str, "Day".concat(str2), "Day".concat(str2));
    }

    /**
     * Same fields as the first constructor, but secondary comes before primary in the argument
     * list.
     */
    public SwitchingDelegate(Object secondary, Object primary, int kind, boolean z) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
    }

    public SwitchingDelegate(ReviewClient client) {
        this.kind = 3;
        // The main-looper Handler is what the review result receiver posts to in onComplete.
        this.secondary = new Handler(Looper.getMainLooper());
        this.primary = client;
    }

    public SwitchingDelegate(Object obj) {
        this.kind = 23;
        this.secondary = obj;
        this.primary = new ArrayList();
    }

    public SwitchingDelegate(AvailabilityChecker checker) {
        this.kind = 22;
        this.primary = new SparseIntArray();
        Checks.checkNotNull(checker);
        this.secondary = checker;
    }

    public SwitchingDelegate(WorkDatabase_Impl workDatabase_Impl, int i1) {
        this.kind = i1;
        switch (i1) {
            case 13:
                this.primary = workDatabase_Impl;
                this.secondary = new EntityInserter(workDatabase_Impl, 1);
                return;
            case 14:
                this.primary = workDatabase_Impl;
                this.secondary = new EntityInserter(workDatabase_Impl, 3);
                return;
            case 15:
                this.primary = workDatabase_Impl;
                this.secondary = new EntityInserter(workDatabase_Impl, 5);
                return;
            // Any kind other than 13, 14 or 15 uses inserter variant 0.
            default:
                this.primary = workDatabase_Impl;
                this.secondary = new EntityInserter(workDatabase_Impl, 0);
                return;
        }
    }

    public SwitchingDelegate(int i1) {
        this.kind = i1;
        switch (i1) {
            case 24:
                return;

            default:
                this.primary = new androidx.lifecycle.p_2();
                this.secondary = new ResultFuture();
                // Every kind except 24 feeds the initial state through registerObserver, so
                // primary sees it before any later state. Kind 24 leaves both fields null.
                registerObserver(StateHolder.INITIAL);
                return;
        }
    }

    public SwitchingDelegate(StreamingContent content, GzipContentEncoding encoding) {
        this.kind = 9;
        this.primary = content;
        encoding.getClass();
        this.secondary = encoding;
    }

    public SwitchingDelegate(J_2 manager) {
        this.kind = 8;
        this.primary = new CopyOnWriteArrayList();
        this.secondary = manager;
    }

    public SwitchingDelegate(JsonFactoryBase factory, int i1) {
        this.kind = i1;
        switch (i1) {
            case 17:
                // Kind 17 stores the payload class that parse needs. Any other kind stores a
                // HashSet and cannot parse.
                this.secondary = JsonWebToken.Payload.class;
                factory.getClass();
                this.primary = factory;
                return;
            default:
                this.secondary = new HashSet();
                factory.getClass();
                this.primary = factory;
                return;
        }
    }

    public SwitchingDelegate(ArrayList arrayList, ArrayList arrayList2) {
        this.kind = 20;
        int size = arrayList.size();
        this.primary = new int[size];
        this.secondary = new float[size];
        // arrayList2 must have at least as many entries as arrayList, and neither may contain
        // null, because unboxing a null throws.
        for (int index = 0; index < size; index++) {
            ((int[]) this.primary)[index] = (Integer) arrayList.get(index);
            ((float[]) this.secondary)[index] = (Float) arrayList2.get(index);
        }
    }

    public SwitchingDelegate(int i1, int i2) {
        this.kind = 20;
        this.primary = new int[]{i1, i2};
        // Two values get positions 0 and 1; three get 0, 0.5 and 1.
        this.secondary = new float[]{0.0f, 1.0f};
    }

    public SwitchingDelegate(int i1, int i2, int i3) {
        this.kind = 20;
        this.primary = new int[]{i1, i2, i3};
        this.secondary = new float[]{0.0f, 0.5f, 1.0f};
    }

    public SwitchingDelegate(Animation animation) {
        this.kind = 7;
        this.primary = animation;
        // Exactly one of primary and secondary is set, depending on which constructor was used.
        this.secondary = null;
    }

    public SwitchingDelegate(Animator animator) {
        this.kind = 7;
        this.primary = null;
        this.secondary = animator;
    }

    public SwitchingDelegate(ViewPager viewPager) {
        this.kind = 5;
        this.secondary = viewPager;
        this.primary = new Rect();
    }

    public SwitchingDelegate(FragmentActivity activity) {
        this.kind = 10;
        // Secondary stays null until setActionBarDescription or setActionBarUpIndicator first
        // stores an IndicatorInfo there.
        this.primary = activity;
    }

    public SwitchingDelegate(String str) {
        this.kind = 19;
        // Primary is the table prefix used by addColumn, addDateColumns and addSumOf.
        this.primary = str;
        this.secondary = new ArrayList();
    }
}
