/*
 * Static helpers for a congregation secretary app: they build filled PDF forms (S-21 report cards
 * and S-88 attendance sheets) from the attendance database, format report summaries and period
 * titles, parse geocoding replies, and read and write length-prefixed Parcel fields. The exports
 * open an AttendanceDatabase, write into a PdfFormFiller through field names from ReportLayout or
 * S88Layout, total the rows of each service year, and return the saved file's Uri. When one
 * template cannot hold every service year, page builders set hasMore and move the caller's date
 * past the last month written, so the next call resumes there. The Parcel writers reserve a size
 * slot with writeHeaderStart and back-fill it with finishParcelSection; the readers use
 * readHeaderSize to find and skip each field's payload. Reflection lookups, device feature checks
 * and the pending listIds are kept in public static fields that every caller shares.
 */
package app.compat;

import app.action.StorageFile;

import app.attendance.StringUtils;

import app.listener.BaseActivity;
import app.base.Decryptor;

import app.common.util.AppUtils;

import app.database.AttendanceFilter;
import app.database.BaseDatabase;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.graphics.drawable.TintAwareDrawable;

import app.export.ExportResult;

import app.geo.AddressParts;

import app.markup.MarkupWriter;

import app.model.DateValue;
import app.model.PublisherFilter;
import app.model.TimeSpan;

import app.notify.NotificationAction;
import notification.NotificationBuilder;
import app.notify.NotificationCompatHelper;

import app.pdf.forms.PdfFormFiller;

import app.report.AttendanceDatabase;
import app.report.MonthlyAttendance;
import app.report.PersonListFragment;
import app.report.ReportLayout;
import app.report.S88Layout;

import android.os.BadParcelableException;

import app.notify.NotificationCompatBuilder;

import androidx.core.view.KeyEventDispatcher;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import app.util.EnumCodes;

import com.itextpdf.text.DocumentException;
import com.service.secretary.AlarmReceiver;
import com.service.secretary.PublisherDetailActivity;
import com.service.secretary.PublisherListActivity;
import com.service.secretary.ServiceDetailSave;
import com.service.secretary.preferences.ExportPreference;
import com.service.secretary.preferences.GeneralPreference;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import spreadsheet.Extent;
import app.error.ErrorHandler;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import spreadsheet.PrintOptions;

/**
 * Every method and field shown here is static, so the public static fields act as process-wide
 * caches that fill lazily on first use.
 */
public abstract class SecretaryUtils {
    /**
     * Reflected Drawable.setLayoutDirection(int), used on API 17 to 22. It stays null if the
     * lookup failed or if an earlier invocation threw, and setLayoutDirectionChecked stops the
     * lookup from being attempted again.
     */
    public static Method setLayoutDirectionMethod;
    public static boolean setLayoutDirectionChecked;
    /**
     * Reflected Drawable.getLayoutDirection(), with the same lookup-once rule as the setter. After
     * it is cleared, getLayoutDirection returns 0 on those API levels.
     */
    public static Method getLayoutDirectionMethod;
    public static boolean getLayoutDirectionChecked;
    /**
     * Null until the first isWatchDevice call, then fixed for the rest of the process.
     */
    public static Boolean hasWatchFeature;
    /**
     * Null until isSpecialDevice first needs it. It becomes true only on API 21 or later devices
     * that report the "cn.google" system feature.
     */
    public static Boolean hasCnFeature;
    public static Boolean cachedFeatureFlag;
    public static boolean onMenuKeyEventChecked;
    public static Method onMenuKeyEventMethod;
    public static boolean onKeyListenerChecked;
    public static Field dialogOnKeyListenerField;
    /**
     * The LayoutInflater "mFactory2" field, opened for reflection by forceSetFactory2. It is null
     * when the lookup failed, and factory2Checked records that the lookup was already tried.
     */
    public static Field factory2Field;
    public static boolean factory2Checked;
    /**
     * Group ids carried from an activity result into handleActivityResult. That method resets it
     * to "" after it shows its message.
     */
    public static String listIds = "";
    /** Set when the user stops a running bulk S-21 export. */
    public static boolean s21Cancelled;

    public SecretaryUtils(int type) {
        switch (type) {
            case 3:
                return;
            default:
                return;
        }
    }

    /**
     * Writes the inflater's private mFactory2 field directly by reflection, which overrides any
     * factory already installed. The field is looked up on the first call only, and
     * factory2Checked is set even if the lookup fails, so a missing field is logged once and later
     * calls do nothing.
     */
    public static void forceSetFactory2(LayoutInflater inflater, LayoutInflater.Factory2 factory) {
        if (!factory2Checked) {
            try {
                factory2Field = LayoutInflater.class.getDeclaredField("mFactory2");
                factory2Field.setAccessible(true);
            } catch (NoSuchFieldException e) {
                Log.e("LayoutInflaterCompatHC",
                        "forceSetFactory2 Could not find field 'mFactory2' on class " + LayoutInflater.class.getName()
                        + "; inflation may have unexpected results.", e);
            }
            factory2Checked = true;
        }
        // When the lookup failed the field is null, so the inflater is left unchanged and no error
        // is raised.
        Field field = factory2Field;
        if (field != null) {
            try {
                field.set(inflater, factory);
            } catch (IllegalAccessException e) {
                Log.e("LayoutInflaterCompatHC",
                        "forceSetFactory2 could not set the Factory2 on LayoutInflater " + inflater
                        + "; inflation may have unexpected results.", e);
            }
        }
    }

    /**
     * Writes a long-form header, then the string, then back-fills the payload length. A null value
     * writes no bytes at all, so a reader never sees this field id and must treat the field as
     * absent.
     */
    public static void writeString(Parcel parcel, int fieldId, String value) {
        if (value == null) {
            return;
        }
        // The returned position is where the payload starts. finishParcelSection needs it to
        // compute the size and to find the placeholder 4 bytes earlier.
        int start = writeHeaderStart(parcel, fieldId);
        parcel.writeString(value);
        finishParcelSection(parcel, start);
    }

    /**
     * Resolves relative gravity against layoutDirection on API 17 or later. Below API 17 the
     * direction argument is ignored.
     */
    public static int getAbsoluteGravity(int gravity, int layoutDirection) {
        if (Build.VERSION.SDK_INT >= 17) {
            return Gravity.getAbsoluteGravity(gravity, layoutDirection);
        }
        // Only the 0x800000 bit of gravity is cleared, and all other bits pass through unchanged.
        return gravity & ~0x800000;
    }

    /**
     * Writes the element count, then one slot per element. A null element is a single 0 int; a
     * non-null element is its byte length followed by its own writeToParcel output. The whole
     * array sits inside one long-form section.
     */
    public static void writeParcelableArray(Parcel parcel, int fieldId, Parcelable[] parcelables, int flags) {
        if (parcelables == null) {
            return;
        }
        int start = writeHeaderStart(parcel, fieldId);
        int length = parcelables.length;
        // The count comes before the elements, so a reader knows how many slots follow even when
        // some of them are null.
        parcel.writeInt(length);
        for (int index = 0; index < length; index++) {
            Parcelable parcelable = parcelables[index];
            if (parcelable == null) {
                parcel.writeInt(0);
            } else {
                // A 1 is written as a placeholder, then the item is written. The code seeks back
                // and replaces the placeholder with the item's byte length, then returns to the
                // item's end so the next slot follows directly.
                int sizePosition = parcel.dataPosition();
                parcel.writeInt(1);
                int itemStart = parcel.dataPosition();
                parcelable.writeToParcel(parcel, flags);
                int itemEnd = parcel.dataPosition();
                parcel.setDataPosition(sizePosition);
                parcel.writeInt(itemEnd - itemStart);
                parcel.setDataPosition(itemEnd);
            }
        }
        finishParcelSection(parcel, start);
    }

    /**
     * Splits a geocoder result's "formatted_address" into street and locality at the last ", "
     * piece that starts with a digit. Example: "Main St 5, 12345 Town, Country" splits at "12345
     * Town", giving street "Main St 5" and locality "12345 Town, Country". getString throws
     * JSONException when the key is missing.
     */
    public static AddressParts parseAddress(JSONObject object) throws JSONException {
        String address = object.getString("formatted_address");
        AddressParts parts = new AddressParts();
        parts.street = "";
        parts.locality = "";
        // A single piece skips the split: the whole address becomes the street and locality stays
        // "".
        String[] pieces = address.split(", ");
        if (pieces.length > 1) {
            // the last piece starting with a digit begins the locality part
            int split;
            // The scan runs from the last piece down to index 1. Index 0 is never tested, so the
            // first piece always belongs to the street.
            for (split = pieces.length - 1; split > 0; split--) {
                char first = pieces[split].charAt(0);
                if (first == '0' || first == '1' || first == '2' || first == '3' || first == '4' || first == '5'
                        || first == '6' || first == '7' || first == '8' || first == '9') {
                    break;
                }
            }
            // When no piece starts with a digit the loop ends at 0. Moving to 1 still splits off
            // the first piece: "A, B, C" gives street "A" and locality "B, C".
            if (split == 0) {
                split++;
            }
            // Pieces before split are rejoined with ", " as the street, and the split piece plus
            // the pieces after it form the locality.
            parts.street = pieces[0];
            for (int index = 1; index < split; index++) {
                parts.street = parts.street.concat(", ").concat(pieces[index]);
            }
            parts.locality = pieces[split];
            for (int index = split + 1; index < pieces.length; index++) {
                parts.locality = parts.locality.concat(", ").concat(pieces[index]);
            }
            return parts;
        }
        parts.street = address;
        return parts;
    }

    /**
     * The list form of writeParcelableArray. It uses the same count, null-0 and size-prefixed
     * layout, but always passes flags 0 to writeToParcel.
     */
    public static void writeParcelableList(Parcel parcel, int fieldId, ArrayList list) {
        if (list == null) {
            return;
        }
        int start = writeHeaderStart(parcel, fieldId);
        int size = list.size();
        parcel.writeInt(size);
        for (int index = 0; index < size; index++) {
            Parcelable parcelable = (Parcelable) list.get(index);
            if (parcelable == null) {
                parcel.writeInt(0);
            } else {
                int sizePosition = parcel.dataPosition();
                parcel.writeInt(1);
                int itemStart = parcel.dataPosition();
                parcelable.writeToParcel(parcel, 0);
                int itemEnd = parcel.dataPosition();
                parcel.setDataPosition(sizePosition);
                parcel.writeInt(itemEnd - itemStart);
                parcel.setDataPosition(itemEnd);
            }
        }
        finishParcelSection(parcel, start);
    }

    /**
     * Loads the publisher row for id and converts it to a Bundle. Any exception is reported and
     * gives null, and the cursor and database are closed on every path.
     */
    public static Bundle loadRecordBundle(long id, Context context) {
        AttendanceDatabase db = new AttendanceDatabase(context, true);
        Cursor cursor = null;
        try {
            db.openDatabase();
            cursor = db.queryPublisher(id);
            return AppUtils.cursorToBundle(cursor, false);
        } catch (Exception e) {
            ErrorHandler.reportError(e, context);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.flushAndClose();
        }
    }

    /**
     * Another name for loadRecordBundle, with the same query and the same null-on-error result.
     */
    public static Bundle loadReportBundleAlt(long id, Context context) {
        return loadRecordBundle(id, context);
    }

    /**
     * Starts a long-form field: a header int whose high 16 bits are all set, followed by a 0 size
     * placeholder. Returns the position just after the placeholder, which is where the payload
     * begins.
     */
    public static int writeHeaderStart(Parcel parcel, int fieldId) {
        // With every high bit set, readHeaderSize reads the next int as the size instead of taking
        // the size from the header. This allows payloads larger than 16 bits.
        parcel.writeInt(fieldId | 0xFFFF0000);
        // finishParcelSection overwrites this placeholder once the payload length is known.
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /**
     * Like loadRecordBundle, but it reads one report row through queryReport(id, false). On
     * failure it reports the error and returns null.
     */
    public static Bundle loadReportBundle(long id, Context context) {
        AttendanceDatabase db = new AttendanceDatabase(context, true);
        Cursor cursor = null;
        try {
            db.openDatabase();
            cursor = db.queryReport(id, false);
            return AppUtils.cursorToBundle(cursor, false);
        } catch (Exception e) {
            ErrorHandler.reportError(e, context);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.flushAndClose();
        }
    }

    /**
     * Back-fills the size slot of the section begun at start. Example: payload from 108 to 140
     * writes 32 at position 104, then restores position 140 so later writes continue after the
     * section.
     */
    public static void finishParcelSection(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /**
     * Selects from the "reports" table with every column of its schema. The selection and
     * arguments come from the date in mode 1 plus publisherId, and the last argument passed to
     * query is "1". Errors give null after being reported to the activity.
     */
    public static Bundle loadLatestReportBundle(long publisherId, DateValue date, Activity activity) {
        AttendanceDatabase db = new AttendanceDatabase(activity, true);
        Cursor cursor = null;
        try {
            db.openDatabase();
            cursor = db.query("reports", AttendanceDatabase.getTable("reports").toStringArray(),
                    AttendanceDatabase.buildSelection("reports", date, 1),
                    BaseDatabase.toArgs(AttendanceDatabase.buildSelectionArgs(date, 1, publisherId)), null, "1");
            return AppUtils.cursorToBundle(cursor, false);
        } catch (Exception e) {
            ErrorHandler.reportError(e, activity);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.flushAndClose();
        }
    }

    /**
     * Forwards to loadLatestReportBundle and adds nothing.
     */
    public static Bundle loadReportsForPeriod(long publisherId, DateValue date, Activity activity) {
        return loadLatestReportBundle(publisherId, date, activity);
    }

    /**
     * Reads the field size and throws BadParcelableException unless it equals expectedSize.
     * Example message: "Expected size 4 got 8 (0x8)".
     */
    public static void enforceParcelSize(Parcel parcel, int header, int expectedSize) {
        int size = readHeaderSize(parcel, header);
        if (size != expectedSize) {
            String hex = Integer.toHexString(size);
            String message = new StringBuilder("Expected size ").append(expectedSize)
                    .append(" got ").append(size).append(" (0x").append(hex).append(")").toString();
            throw new BadParcelableException(message);
        }
    }

    /** First day of the previous month. */
    public static DateValue getCurrentDate() {
        // The returned object is the one from getToday, changed in place. getPeriodType measures
        // service years from this date, so the comparison is against last month's service year,
        // not today's.
        DateValue date = StringUtils.getToday();
        date.day = 1;
        date.addMonths(-1);
        return date;
    }

    public static void writeHeader(Parcel parcel, int fieldId, int size) {
        parcel.writeInt(fieldId | size << 16);
    }

    /**
     * Returns the first month of the service-year window that period selects. Cases 12, 24 and the
     * default build new dates that start 0, 1 or 2 service years back. Case 6 changes the caller's
     * date in place and keeps its day.
     */
    public static DateValue shiftMonth(int period, DateValue date) {
        switch (period) {
            case 6:
                // Going back five months, then snapping to month 8 of that service year. Example:
                // year 2024 month 2 becomes 2023 month 9, which is above 8, so the result is 2023
                // month 8. Starting from 2024 month 10 gives 2024 month 5, which is below 8, so
                // the result is 2023 month 8.
                date.addMonths(-5);
                int month = date.month;
                if (month > 8) {
                    date.month = 8;
                } else if (month < 8) {
                    date.month = 8;
                    date.year--;
                }
                break;
            case 12:
                date = new DateValue(date.getServiceYear(), 8, 1);
                break;
            case 24:
                date = new DateValue(date.getServiceYear() - 1, 8, 1);
                break;
            default:
                date = new DateValue(date.getServiceYear() - 2, 8, 1);
                break;
        }
        return date;
    }

    /**
     * The inverse of the yearly cases of shiftMonth. A month-8 date in the current, previous or
     * second-previous service year gives 12, 24 or 36. Any other date, including month 8 of an
     * older year, gives 6. "Current" is measured from getCurrentDate, one month back.
     */
    public static int getPeriodType(DateValue date) {
        DateValue current = getCurrentDate();
        if (date.month == 8 && date.getServiceYear() == current.getServiceYear()) {
            return 12;
        }
        if (date.month == 8 && date.getServiceYear() == current.getServiceYear() - 1) {
            return 24;
        }
        if (date.month == 8 && date.getServiceYear() == current.getServiceYear() - 2) {
            return 36;
        }
        return 6;
    }

    /**
     * Posts a notification through AppUtils.showNotification under the key "secretary", with fixed
     * resource ids and -8 as the last argument.
     */
    public static void showSecretaryNotice(Context context) {
        AppUtils.showNotification(context, "secretary", 2131755529, 2131230918, -8);
    }

    /**
     * Picks a threshold by calendar date. Anything from 2023 month 2 onward gives 30: 2023 month 1
     * gives 50, while 2023 month 2 gives 30. Years 2000 to 2022 give 50, and 1998 gives 60.
     */
    public static int getYearlyQuota(DateValue date) {
        int year = date.year;
        if (year <= 2023 && (year != 2023 || date.month < 2)) {
            // For 1999 this branch needs a month below 0, so 1999 with an ordinary month gives 50.
            if (year <= 1999 && (year != 1999 || date.month < 0)) {
                return 60;
            }
            return 50;
        }
        return 30;
    }

    /**
     * Chooses by service year, not calendar year: 2022 or later gives 600, 1998 to 2021 gives 840,
     * and earlier gives 1000.
     */
    public static int getQuotaForYear(DateValue date) {
        if (date.getServiceYear() >= 2022) {
            return 600;
        }
        if (date.getServiceYear() >= 1998) {
            return 840;
        }
        return 1000;
    }

    /**
     * Mixes a month code with id. Example: year 2024 month 3 gives 2024*100 + 500000 + 3 = 702403,
     * which combineHash then combines with id.
     */
    public static int computeKey(long id, DateValue date) {
        return AppUtils.combineHash(date.year * 100 + 500000 + date.month, id);
    }

    /**
     * Like computeKey, but it uses the filter's id and multiplies the year by 102 without an
     * offset. Example: 2024 month 3 gives 206448 + 3 = 206451.
     */
    public static int computePeriodKey(AttendanceFilter filter, DateValue period) {
        long id = filter.id;
        return AppUtils.combineHash(period.year * 102 + period.month, id);
    }

    /**
     * Returns the non-empty "results" array of a geocoding reply, or null after telling the user
     * why. An empty response returns null with no message. Any parsing or cast failure is reported
     * and also gives null.
     */
    public static JSONArray parseGeocodeResults(Context context, String response) {
        try {
            if (!StringUtils.isEmpty(response)) {
                JSONObject object = new JSONObject(response);
                // A rate-limited reply is detected from "status" before "error_message" is
                // checked, so it shows its own message and skips the other checks.
                if (StringUtils.equalsText((String) object.opt("status"), "OVER_QUERY_LIMIT")) {
                    ErrorHandler.showMessage(context, 2131755398);
                } else {
                    String errorMessage = (String) object.opt("error_message");
                    // An invalid-key reply shows a warning and then opens this app's store page
                    // through an ACTION_VIEW intent. If no activity can take that intent, the
                    // error is reported instead of thrown.
                    if (StringUtils.equalsText(errorMessage, "The provided API key is invalid. ")) {
                        ErrorHandler.showWarning(context, 2131755207);
                        String packageName = context.getPackageName();
                        try {
                            context.startActivity(new Intent("android.intent.action.VIEW",
                                    Uri.parse("https://play.google.com/store/apps/details?id=".concat(packageName))));
                        } catch (Exception e) {
                            ErrorHandler.reportError(e, context);
                        }
                    } else {
                        // Only a reply without an error message reaches "results". getJSONArray
                        // throws when the key is missing, and the catch below turns that into
                        // null.
                        if (StringUtils.isEmpty(errorMessage)) {
                            JSONArray results = object.getJSONArray("results");
                            if (results.length() != 0) {
                                return results;
                            }
                            ErrorHandler.showMessage(context, 2131755325);
                            return null;
                        }
                        // Any other server error text is shown to the user as it came, and null is
                        // returned.
                        ErrorHandler.showText(context, errorMessage, 1);
                    }
                }
            }
        } catch (Exception e) {
            ErrorHandler.reportError(e, context);
        }
        return null;
    }

    /**
     * Returns the drawable's layout direction. API 23 and up call it directly, and API 17 to 22
     * use the cached reflected method. Older releases, or a failed lookup, give 0.
     */
    public static int getLayoutDirection(Drawable drawable) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 23) {
            return drawable.getLayoutDirection();
        }
        if (sdk >= 17) {
            if (!getLayoutDirectionChecked) {
                try {
                    getLayoutDirectionMethod = Drawable.class.getDeclaredMethod("getLayoutDirection");
                    getLayoutDirectionMethod.setAccessible(true);
                } catch (NoSuchMethodException e) {
                    Log.i("DrawableCompat", "Failed to retrieve getLayoutDirection() method", e);
                }
                getLayoutDirectionChecked = true;
            }
            Method method = getLayoutDirectionMethod;
            if (method != null) {
                try {
                    // If invocation throws, the cached method is dropped and the checked flag
                    // stays set. From then on every call on these API levels returns 0 without
                    // trying reflection again.
                    return (Integer) method.invoke(drawable);
                } catch (Exception e) {
                    Log.i("DrawableCompat", "Failed to invoke getLayoutDirection() via reflection", e);
                    getLayoutDirectionMethod = null;
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Builds an ongoing, maximum-priority progress notification with a cancel action. Each setting
     * goes to platformBuilder when the builder has one, and otherwise to the compatState fields,
     * so both paths carry the same values.
     */
    public static NotificationBuilder buildProgressNotification(BaseActivity activity, String action) {
        NotificationBuilder builder = new NotificationBuilder(activity,
                NotificationCompatHelper.createChannelId(2131755502, "S21", activity));
        builder.setContentTitle(activity.getString(2131755502));
        String text = activity.getString(2131755320);
        // This two-way pattern repeats for each property. Writing to only one of the two targets
        // would drop the value on the devices that use the other path.
        if (builder.platformBuilder != null) {
            builder.platformBuilder.setContentText(text);
        } else {
            builder.compatState.contentText = NotificationCompatBuilder.trimText(text);
        }
        builder.setSmallIcon(2131230850);
        int color = AppUtils.resolveThemeColor(activity, com.service.secretary.R.attr.primaryColor);
        if (builder.platformBuilder != null) {
            NotificationCompatHelper.setColor(builder.platformBuilder, color);
        } else {
            builder.compatState.color = color;
        }
        if (builder.platformBuilder != null) {
            NotificationCompatHelper.setServiceCategory(builder.platformBuilder);
        } else {
            builder.compatState.category = "service";
        }
        if (builder.platformBuilder != null) {
            builder.platformBuilder.setOngoing(true);
        } else {
            builder.compatState.setFlag(2);
        }
        builder.setWhen(System.currentTimeMillis());
        if (builder.platformBuilder != null) {
            builder.platformBuilder.setGroup("");
        } else {
            builder.compatState.groupKey = "";
        }
        if (builder.platformBuilder != null) {
            builder.platformBuilder.setPriority(Notification.PRIORITY_MAX);
        } else {
            builder.compatState.priority = 2;
        }
        Notification.Builder platform = builder.platformBuilder;
        if (platform != null) {
            // Max 1 and progress 0, not indeterminate: the bar starts empty.
            platform.setProgress(1, 0, false);
        } else {
            NotificationCompatBuilder state = builder.compatState;
            state.progressMax = 1;
            state.progress = 0;
        }
        // The cancel action broadcasts to AlarmReceiver with the caller's action string. The
        // request code below is fixed, so the intent's action is what distinguishes the pending
        // intents of different callers.
        Intent intent = new Intent(activity, AlarmReceiver.class);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setAction(action);
        PendingIntent broadcast = PendingIntent.getBroadcast(activity, AppUtils.combineHash(380000, 0L), intent,
                Build.VERSION.SDK_INT >= 23 ? 67108864 : 0);
        String cancelTitle = activity.getString(2131755572);
        builder.addAction(new NotificationAction(2131230919, cancelTitle, broadcast));
        return builder;
    }

    /**
     * Maps a service status code to a label and passes it through padText. Status 0 has a label
     * only when type is 0, so status 0 with any other type, or an unknown status, pads an empty
     * string.
     */
    public static String getServiceStatusText(int status, int type, Context context) {
        String text = "";
        switch (status) {
            case -1:
                text = context.getString(2131755568);
                break;

            case 0:
                if (type == 0) {
                    text = context.getString(2131755481);
                }
                break;

            case 1:
                text = context.getString(2131755721);
                break;

            case 2:
                text = context.getString(2131755723);
                break;

            case 3:
                text = context.getString(2131755725);
                break;

            case 4:
                text = context.getString(2131755591);
                break;
        }

        return StringUtils.padText(text, " ", null);
    }

    /**
     * The longer counterpart of the labels in getServiceStatusText, for statuses 1 to 4. Every
     * other status, including 0 and -1, returns null.
     */
    public static String getStatusFullText(Activity activity, int status) {
        switch (status) {
            case 1:
                return activity.getString(2131755722);
            case 2:
                return activity.getString(2131755724);
            case 3:
                return activity.getString(2131755726);
            case 4:
                return activity.getString(2131755590);
            default:
                return null;
        }
    }

    /**
     * Returns the service year of a calendar month. Months below 8 belong to the year before: year
     * 2024 month 3 gives 2023, while month 9 gives 2024.
     */
    public static int adjustMonth(int year, int month) {
        if (month < 8) {
            return year - 1;
        }
        return year;
    }

    /**
     * Turns a status code into its constant name. Codes without a case, such as 1, 9, 11 or 12,
     * give "unknown status code: " followed by the number.
     */
    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case -1:
                return "SUCCESS_CACHE";
            case 0:
                return "SUCCESS";
            case 2:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            case 3:
                return "SERVICE_DISABLED";
            case 4:
                return "SIGN_IN_REQUIRED";
            case 5:
                return "INVALID_ACCOUNT";
            case 6:
                return "RESOLUTION_REQUIRED";
            case 7:
                return "NETWORK_ERROR";
            case 8:
                return "INTERNAL_ERROR";
            case 10:
                return "DEVELOPER_ERROR";
            case 13:
                return "ERROR";
            case 14:
                return "INTERRUPTED";
            case 15:
                return "TIMEOUT";
            case 16:
                return "CANCELED";
            case 17:
                return "API_NOT_CONNECTED";
            case 18:
                return "DEAD_CLIENT";
            case 19:
                return "REMOTE_EXCEPTION";
            case 20:
                return "CONNECTION_SUSPENDED_DURING_CALL";
            case 21:
                return "RECONNECTION_TIMED_OUT_DURING_UPDATE";
            case 22:
                return "RECONNECTION_TIMED_OUT";
            default:
                return "unknown status code: " + statusCode;
        }
    }

    /**
     * Title for a report period. Period 10 is labelled by its getPeriodType class using one of
     * four strings. Period 5 takes the block further down. Every other period goes through
     * StringUtils.formatPeriod.
     */
    public static String getPeriodTitle(Activity activity, DateValue date, int period) {
        if (period != 5) {
            if (period != 10) {
                return StringUtils.formatPeriod(activity, date, period);
            }
            // getPeriodType returns only 6, 12, 24 or 36, and each of these has its own string
            // here.
            int type = getPeriodType(date);
            if (type != 6) {
                if (type != 12) {
                    if (type != 24) {
                        if (type != 36) {
                            return StringUtils.formatPeriod(activity, date, period);
                        }
                        return activity.getString(2131755605);
                    }
                    return activity.getString(2131755604);
                }
                return activity.getString(2131755603);
            }
            return activity.getString(2131755602);
        }
        // Only period 5 gets here. Following the chain below with period 5, the title comes from
        // date.formatYear().
        MarkupWriter range = new MarkupWriter(period, date);
        String title;
        if (period != 0) {
            if (period != 8 && period != 2 && period != 3) {
                if (period != 5) {
                    if (period != 6) {
                        title = period != 10 && period != 11
                                ? period != 101 && period != 102 ? String.valueOf(date.year)
                                : StringUtils.formatFullPeriod(activity, range)
                                : StringUtils.formatDateRange(activity, StringUtils.getPeriodStart(range),
                                        StringUtils.getPeriodEnd(range));
                    } else {
                        DateValue end = date.copy();
                        end.addPeriod(6);
                        title = activity.getString(2131755227, end.format(activity));
                    }
                } else {
                    title = date.formatYear();
                }
            } else {
                title = activity.getString(2131755227,
                        StringUtils.formatMonth(activity, StringUtils.getPeriodEnd(range), false));
            }
        } else {
            title = StringUtils.formatMonthPeriod(activity, range);
        }
        return title;
    }

    /**
     * Creates an empty file in the cache directory with a name unique to this process and thread.
     * It tries the suffixes 0 to 99, and returns null when there is no cache directory or all 100
     * names fail.
     */
    public static File createTempFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // Example: pid 1234 and tid 5678 give names from ".font1234-5678-0" to
        // ".font1234-5678-99". Including the thread id keeps two threads from racing for the same
        // name.
        String prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";
        for (int attempt = 0; attempt < 100; attempt++) {
            File file = new File(cacheDir, prefix + attempt);
            try {
                // createNewFile returns false when the name already exists. That case and an
                // IOException both move on to the next suffix.
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {
                // try the next name
            }
        }
        return null;
    }

    /**
     * Builds a geocoding request URL from the base URL, the caller's query and a decrypted key.
     * Any decryption failure propagates through the declared exceptions.
     */
    public static StringBuilder buildGeocodeUrl(StringBuilder query) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        String key = Decryptor.decrypt("qib8lik".concat("s1k8eusct").concat("8hul959pxh"),
                "F2E696552E4".concat("EE9F7B8A1B3").concat("0537C20D6419F0")
                .concat("996CD4EF855EC111D563B742".concat("D538605D5DBD5B7C680").concat("939283918C042C621")));
        // The base comes from the system property "geocode.url" when it is set. query is appended
        // exactly as given, so it must already carry the request separator and encoded parameters
        // before "&key=" is added.
        return new StringBuilder(System.getProperty("geocode.url", "https://maps.googleapis.com/maps/api/geocode/json")).append(query).append("&key=")
                .append(key);
    }

    /**
     * Fills the S-88 attendance form for filter and saves it to target, returning the saved Uri or
     * null. Per-week attendance rows are grouped into months and service years, and
     * writeMonthTotals writes each finished year for both meetings. extent receives the first and
     * last year printed.
     */
    public static Uri exportS88Report(Activity activity, AttendanceFilter filter, DateValue date, StorageFile target,
            boolean plainName, Extent extent) {
        PdfFormFiller form = new PdfFormFiller(activity);
        AttendanceDatabase db = new AttendanceDatabase(activity, true);
        Cursor cursor = null;
        try {
            // A template that fails to load, or layoutType 5, ends the export with null and
            // without a message. The finally block still closes everything.
            if (!form.load(ExportPreference.GetS88File(activity), false)) {
                return null;
            }
            S88Layout options = new S88Layout(activity, form);
            int layoutType = options.layoutType;
            if (layoutType == 5) {
                return null;
            }
            // Layouts 6 and 7 cover two years: the date's service year and the one after.
            if (layoutType == 6 || layoutType == 7) {
                int serviceYear = date.getServiceYear();
                options.lastYear = serviceYear + 1;
                options.firstYear = serviceYear;
            } else {
                // Other layouts cover a block of three years. Example: service year 2024 gives
                // 2024 % 3 = 2, so the start is 2022 and the years are 2023 to 2025. Service year
                // 2023 lands in the same block.
                int cycleStart = date.getServiceYear() - date.getServiceYear() % 3;
                options.firstYear = cycleStart + 1;
                options.lastYear = cycleStart + 3;
            }
            int firstYear = extent.first = options.firstYear;
            extent.second = options.lastYear;
            // plainName gives the fixed sheet name "S88". Otherwise the year range is added, for
            // example "S88_2023-2025".
            String sheetName = plainName ? "S88"
                    : "S88_".concat(String.valueOf(firstYear).concat("-").concat(String.valueOf(options.lastYear)));
            // The font size is a user preference stored as text, with a string resource as
            // default. It is doubled for the two-year layouts.
            float fontSize = AppUtils.parseFloatSafe(PreferenceManager.getDefaultSharedPreferences(activity)
                    .getString("prefExportS88ConfSizeReports", activity.getString(2131755016)));
            if (options.layoutType == 6 || options.layoutType == 7) {
                fontSize *= 2.0F;
                form.setValue(options.yearField(1), options.firstYear, fontSize);
                form.setValue(options.yearField(2), options.lastYear, fontSize);
                form.setValue(options.yearField(3), options.firstYear, fontSize);
                form.setValue(options.yearField(4), options.lastYear, fontSize);
            } else {
                // The three-year layouts print each year twice: fields 1 to 3 and 4 to 6 both
                // receive first, first+1 and last.
                form.setValue(options.yearField(1), options.firstYear, fontSize);
                form.setValue(options.yearField(2), options.firstYear + 1, fontSize);
                form.setValue(options.yearField(3), options.lastYear, fontSize);
                form.setValue(options.yearField(4), options.firstYear, fontSize);
                form.setValue(options.yearField(5), options.firstYear + 1, fontSize);
                form.setValue(options.yearField(6), options.lastYear, fontSize);
            }
            db.openDatabase();
            // The loop below assumes the rows arrive grouped by service year. A service year that
            // came back after another had started would have its totals written a second time.
            cursor = db.queryAttendance(filter, options.firstYear, options.lastYear);
            if (cursor != null && cursor.moveToFirst()) {
                int meetingColumn = cursor.getColumnIndex("Meeting");
                int yearColumn = cursor.getColumnIndex("Year");
                int monthColumn = cursor.getColumnIndex("Month");
                int dayColumn = cursor.getColumnIndex("Day");
                int attendanceColumn = cursor.getColumnIndex("Attendance");
                // adjustMonth gives the service year of the first row. The totals are flushed when
                // a later row's service year differs from it.
                int serviceYear = adjustMonth(cursor.getInt(yearColumn), cursor.getInt(monthColumn));
                MonthlyAttendance[] months = new MonthlyAttendance[12];
                do {
                    // On a new service year, both meetings' totals for the finished year are
                    // written, and a fresh 12-slot array collects the next one.
                    if (serviceYear != adjustMonth(cursor.getInt(yearColumn), cursor.getInt(monthColumn))) {
                        writeMonthTotals(form, months, 0, options, fontSize);
                        writeMonthTotals(form, months, 1, options, fontSize);
                        serviceYear = adjustMonth(cursor.getInt(yearColumn), cursor.getInt(monthColumn));
                        months = new MonthlyAttendance[12];
                    }
                    int month = cursor.getInt(monthColumn);
                    // The array is indexed by month, so each month gets one entry that collects
                    // all its rows.
                    MonthlyAttendance entry = months[month];
                    if (entry == null) {
                        entry = new MonthlyAttendance();
                        entry.date = new DateValue(cursor.getInt(yearColumn), month, 1);
                        entry.flag = 1;
                        months[month] = entry;
                    }
                    MarkupWriter tally;
                    // Meeting value 0 goes to firstMeeting, and any other value goes to
                    // secondMeeting.
                    if (cursor.getInt(meetingColumn) == 0) {
                        tally = entry.firstMeeting;
                    } else {
                        tally = entry.secondMeeting;
                    }
                    // The week index is made 0-based to index the tally's Integer array.
                    int week = StringUtils.getWeekIndex(cursor.getInt(yearColumn), cursor.getInt(monthColumn),
                            cursor.getInt(dayColumn)) - 1;
                    Integer[] values = (Integer[]) tally.target;
                    // The first row of a week creates the slot and increments depth, so depth
                    // counts distinct weeks with data and not rows. A second row in the same week
                    // is added to the existing slot.
                    if (values[week] == null) {
                        values[week] = 0;
                        tally.depth++;
                    }
                    values = (Integer[]) tally.target;
                    values[week] = values[week].intValue() + cursor.getInt(attendanceColumn);
                } while (cursor.moveToNext());
                // The last service year has no later row to trigger a flush, so it is written
                // here.
                writeMonthTotals(form, months, 0, options, fontSize);
                writeMonthTotals(form, months, 1, options, fontSize);
            }
            if (!form.save(target, sheetName)) {
                return null;
            }
            // form.close() in the finally block runs after this return value is read, so the Uri
            // stays valid after the form is closed.
            return form.target.outputUri;
        } catch (Exception e) {
            ErrorHandler.handleError(e, activity);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.flushAndClose();
            form.close();
        }
    }

    /**
     * Adds the report for type to list only when the text form of type - 100 occurs in
     * selectedTypes. Example: type 103 is kept when selectedTypes contains "3". grouped picks the
     * form-based builder; otherwise PersonListFragment makes the file.
     */
    public static void addReportUri(PublisherListActivity activity, String name, PublisherFilter filter,
            DateValue date, int type, StorageFile target, StorageFile template, String selectedTypes,
            ArrayList list, boolean grouped) {
        // This is a substring test on the digits, not a split list.
        if (selectedTypes.contains(String.valueOf(type - 100))) {
            Uri uri;

            if (grouped) {
                uri = getReportUri(activity, name, filter, date, type, template, target, false);
            } else {
                uri = PersonListFragment.createReportUri(activity, name, filter, date, type, target, false);
            }
            if (uri != null) {
                list.add(uri);
            }
        }
    }

    /**
     * Returns Arrays.hashCode of the arguments, which depends on their contents and order. The
     * version check leads to the same call on every API level.
     */
    public static int hashObjects(Object... values) {
        if (Build.VERSION.SDK_INT >= 19) {
            return Arrays.hashCode(values);
        }
        return Arrays.hashCode(values);
    }

    /**
     * One summary report (type 0 attendance, 1 month, 5 service, 6 secretary) of the publishers of
     * filter, added to the files being shared together (uris): a filled form from template when
     * useS21, otherwise a spreadsheet, written to folder. Both builders select by the filter; the
     * chosen publishers' id list does not narrow a summary.
     */
    public static void sendMultiplePdfs(FragmentActivity activity, String title, PublisherFilter filter, DateValue date,
            int type, StorageFile folder, StorageFile template, String idList, ArrayList<Uri> uris, boolean useS21) {
        Uri uri = useS21 ? getReportUri(activity, title, filter, date, type, template, folder, true)
                : PersonListFragment.createReportUri(activity, title, filter, date, type, folder, true);
        if (uri != null) {
            uris.add(uri);
        }
    }

    /** The period subtitle of a report (getPeriodTitle), under the name the export tasks call. */
    public static String getErrorMessage(Activity activity, DateValue date, int period) {
        return getPeriodTitle(activity, date, period);
    }

    /**
     * Builds a group S-21 PDF, which may span several files merged into one. It calls
     * createS21ReportPage until a page reports no more service years or fails. One page is written
     * directly; several go through mergeDocuments. Returns null when nothing could be written or
     * on error.
     */
    public static Uri getReportUri(FragmentActivity activity, String name, PublisherFilter filter, DateValue date,
            int type, StorageFile template, StorageFile target, boolean plainTitle) {
        Uri uri = null;

        try {
            // The builder moves this copy forward to the month after the last one it wrote, so
            // each new call resumes where the previous page stopped and the caller's date is left
            // unchanged.
            DateValue start = date.copy();
            String title = plainTitle ? name : activity.getString(2131755750).concat(" - ").concat(name);
            ArrayList pages = new ArrayList<>();
            ExportResult page;

            do {
                page = createS21ReportPage(activity, name, filter, start, type, template);
                PdfFormFiller document = (PdfFormFiller) page.document;
                // A null document means that page failed. The loop stops, but the pages already
                // built are still written below.
                if (document == null) {
                    break;
                }
                pages.add(document);
            } while (page.hasMore);

            if (pages.size() > 0) {
                // The single-page path writes that page's own buffer and returns its output Uri,
                // with no merge step.
                if (pages.size() == 1) {
                    ((PdfFormFiller) pages.get(0)).writeBufferTo(target, title);
                    ((PdfFormFiller) pages.get(0)).closeStreams();
                    return ((PdfFormFiller) pages.get(0)).target.outputUri;
                }
                // Several pages are merged into target. If the merge fails, the method falls
                // through to return null.
                if (PdfFormFiller.mergeDocuments(activity, target, title, pages)) {
                    return target.outputUri;
                }
            }
            return uri;
        } catch (Exception e) {
            ErrorHandler.handleError(e, activity);
        }

        return uri;
    }

    /**
     * Another name for getReportUri.
     */
    public static Uri exportSummaryPdf(FragmentActivity activity, String name, PublisherFilter filter, DateValue date,
            int type, StorageFile template, StorageFile target, boolean plainTitle) {
        return getReportUri(activity, name, filter, date, type, template, target, plainTitle);
    }

    /**
     * True on API 31 or later. On older API levels it is true only for a preview build whose
     * codename sorts at or after "S": codename "S" or "Tiramisu" gives true, while "R" or the
     * release marker "REL" gives false.
     */
    public static boolean isAndroidSOrLater() {
        if (Build.VERSION.SDK_INT < 31) {
            String codename = Build.VERSION.CODENAME;
            if ("REL".equals(codename) || codename.compareTo("S") < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins the optional extras of one report, each starting with ", ", in a fixed order: LDC
     * hours, TS hours, credit, distance, second study count, notes. Zero or negative counts and
     * empty notes are left out. Callers remove the leading ", " with substring(2), and an empty
     * builder means there were no extras.
     */
    public static StringBuilder buildDetailSummary(Activity activity, String notes, int ldcHours, String ldcLabel,
            int tsHours, String tsLabel, int credit, int distance, int studies2) {
        StringBuilder builder = new StringBuilder();

        if (ldcHours > 0) {
            TimeSpan span = new TimeSpan(ldcHours, 0, 0, 0);
            // An empty custom label falls back to a string resource; otherwise the user's own
            // label is shown.
            String label = StringUtils.isEmpty(ldcLabel) ? activity.getString(2131755718) : ldcLabel;
            builder.append(", ");
            builder.append(StringUtils.formatLabelValue(activity, label, span.format(activity)));
        }
        if (tsHours > 0) {
            TimeSpan span = new TimeSpan(tsHours, 0, 0, 0);
            String label = StringUtils.isEmpty(tsLabel) ? activity.getString(2131755748) : tsLabel;
            builder.append(", ");
            builder.append(StringUtils.formatLabelValue(activity, label, span.format(activity)));
        }
        if (credit > 0) {
            TimeSpan span = new TimeSpan(credit, 0, 0, 0);
            builder.append(", ");
            String value = span.format(activity);
            builder.append(StringUtils.formatLabelValue(activity, activity.getString(2131755753), value));
        }
        if (distance > 0) {
            builder.append(", ");
            builder.append(StringUtils.formatWithLabel(GeneralPreference.getPrefDistanceTitle(activity),
                    String.valueOf(distance), activity));
        }
        if (studies2 > 0) {
            builder.append(", ");
            builder.append(StringUtils.formatLabelValue(activity, GeneralPreference.getBibleStudy2Title(activity),
                    String.valueOf(studies2)));
        }
        if (!StringUtils.isEmpty(notes)) {
            builder.append(", ");
            builder.append(notes);
        }

        return builder;
    }

    public static boolean isAutoMirrored(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 19) {
            return drawable.isAutoMirrored();
        }
        return false;
    }

    /**
     * Detail summary plus one pioneer mark. Report code 1 adds its label. Any code other than -1
     * with zero total time adds a second label instead, so a code of -1 never adds a mark.
     */
    public static StringBuilder buildFullSummary(Activity activity, String notes, int ldcHours, String ldcLabel,
            int tsHours, String tsLabel, int credit, int distance, int studies2, int pioneerReport, int hours,
            int minutes) {
        StringBuilder builder = new StringBuilder();
        builder.append(buildDetailSummary(activity, notes, ldcHours, ldcLabel, tsHours, tsLabel, credit, distance,
                studies2));

        if (pioneerReport == 1) {
            builder.append(", ");
            builder.append(activity.getString(2131755721));
        } else if (pioneerReport != -1 && hours * 60 + minutes == 0) {
            builder.append(", ");
            builder.append(activity.getString(2131755481));
        }

        return builder;
    }

    /**
     * True from 2023 month 9 onward: 2023 month 8 gives false, 2023 month 9 and any month of 2024
     * give true.
     */
    public static boolean isAfterSeptember2023(DateValue date) {
        int year = date.year;
        int month = date.month;
        return year >= 2023 && (year != 2023 || month >= 9);
    }

    /**
     * Forwards to isAfterSeptember2023.
     */
    public static boolean isSimpleReport(DateValue date) {
        return isAfterSeptember2023(date);
    }

    /**
     * Fills one publisher's S-21 card from the template: the header from the publisher cursor,
     * which must already be on that publisher's row, then one form row per monthly report. When
     * the reports run past the template's last page, it returns with hasMore set and date moved
     * past the last month written. result.document is null only when the template, layout or
     * something later failed.
     */
    public static ExportResult buildS21Entry(Activity activity, long publisherId, DateValue date, int type,
            Cursor publisher, StorageFile template, boolean firstPass) {
        ExportResult result = new ExportResult();
        PdfFormFiller form = new PdfFormFiller(activity);
        result.document = form;
        // The default is a finished card. Only the page-overflow branch sets hasMore, which makes
        // the caller ask for another page.
        result.hasMore = false;
        AttendanceDatabase db = new AttendanceDatabase(activity, true);
        Cursor reports = null;
        boolean failed = false;
        try {
            db.openDatabase();
            // A template or layout failure sets failed, and the finally block then closes the form
            // and clears the document so the caller sees null.
            if (!form.load(template, true)) {
                failed = true;
                return result;
            }
            ReportLayout layout = new ReportLayout(activity, form);
            if (layout.isMissing()) {
                failed = true;
                return result;
            }
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            float headerSize = AppUtils.parseFloatSafe(preferences.getString("prefExportS21ConfSizeHeader",
                    activity.getString(2131755013)));
            float reportsSize = AppUtils.parseFloatSafe(preferences.getString("prefExportS21ConfSizeReports",
                    activity.getString(2131755015)));
            float remarksSize = AppUtils.parseFloatSafe(preferences.getString("prefExportS21ConfSizeRemarks",
                    activity.getString(2131755014)));
            // The stored preference sizes are doubled before use, as in the other exports.
            float headerFont = headerSize * 2.0F;
            float reportFont = reportsSize * 2.0F;
            float remarksFont = remarksSize * 2.0F;

            // With no separate female field, one field with several appearance states carries the
            // sex. State index 2 is used for SexMF 1 and index 4 otherwise.
            if (StringUtils.isEmpty(layout.femaleField())) {
                // a single sex field: pick the appearance state that fits
                String[] states = form.acroFields.getAppearanceStates(layout.maleField());
                if (states != null && states.length > 0) {
                    int state = publisher.getInt(publisher.getColumnIndexOrThrow("SexMF")) == 1 ? 2 : 4;
                    form.setText(layout.maleField(), states[state], null);
                }
            } else if (publisher.getInt(publisher.getColumnIndexOrThrow("SexMF")) == 1) {
                form.acroFields.setField(layout.femaleField(), "");
                if (!form.setChecked(layout.maleField(), true)) {
                    form.setText(layout.maleField(), "x", null);
                }
            } else {
                form.acroFields.setField(layout.maleField(), "");
                if (!form.setChecked(layout.femaleField(), true)) {
                    form.setText(layout.femaleField(), "x", null);
                }
            }

            form.setText(layout.nameField(), publisher.getString(publisher.getColumnIndexOrThrow("FullName")),
                    headerFont);
            form.setText(layout.birthField(), new DateValue(publisher, "Birth").format(activity), headerFont);
            form.setText(layout.baptismField(), new DateValue(publisher, "Bapt").format(activity), headerFont);
            if (publisher.getInt(publisher.getColumnIndexOrThrow("Anointed")) != 0) {
                form.setChecked(layout.anointedField(), true);
            } else {
                // A publisher who is not anointed gets the alternative box checked. Its field name
                // comes from a string resource chosen by the form type's ordinal: 6, 9, 10 or any
                // other value.
                int formType = EnumCodes.ordinal(layout.formType);
                form.setChecked(formType != 6
                        ? formType != 9
                        ? formType != 10 ? activity.getString(2131755874)
                        : activity.getString(2131755915) : activity.getString(2131755903)
                        : activity.getString(2131755062), true);
            }

            form.setChecked(layout.elderField(), publisher.getInt(publisher.getColumnIndexOrThrow("Elder")) == 1);
            form.setChecked(layout.servantField(), publisher.getInt(publisher.getColumnIndexOrThrow("Servant")) == 1);
            // Pioneer codes 2, 3 and 4 each check their own box. The boxes for 3 and 4 are named
            // only for form type ordinal 10.
            int pioneer = publisher.getInt(publisher.getColumnIndexOrThrow("Pioneer"));
            form.setChecked(layout.regularPioneerField(), pioneer == 2);
            form.setChecked(EnumCodes.ordinal(layout.formType) != 10 ? "" : layout.context.getString(2131755919), pioneer == 3);
            form.setChecked(EnumCodes.ordinal(layout.formType) == 10 ? layout.context.getString(2131755913) : "", pioneer == 4);

            // firstPass is passed through to the query. createS21ReportUri sets it true only for
            // the first page of a run.
            reports = db.queryPublisherReports(publisherId, date, type, true, true, firstPass);
            // No report rows still returns a card with the header filled in and with failed unset.
            if (reports == null || !reports.moveToFirst()) {
                return result;
            }

            int monthColumn = reports.getColumnIndex("Month");
            int yearColumn = reports.getColumnIndex("Year");
            int placementsColumn = reports.getColumnIndex("Placements");
            int videoColumn = reports.getColumnIndex("Video");
            int hoursColumn = reports.getColumnIndex("Hours");
            int minutesColumn = reports.getColumnIndex("Minutes");
            int returnVisitsColumn = reports.getColumnIndex("ReturnVisits");
            int studiesColumn = reports.getColumnIndex("BibleStudies");
            int studies2Column = reports.getColumnIndex("BibleStudies2");
            int notesColumn = reports.getColumnIndex("Notes");
            int pioneerReportColumn = reports.getColumnIndex("PioneerReport");
            int ldcHoursColumn = reports.getColumnIndex("HoursLDC");
            int aaNotesColumn = reports.getColumnIndex("AANotes");
            int tsHoursColumn = reports.getColumnIndex("TSHours");
            int tsNotesColumn = reports.getColumnIndex("TSNotes");
            int milesColumn = reports.getColumnIndex("Miles");
            DateValue serviceYear = new DateValue();
            int count = 0;
            int placementsTotal = 0;
            int videosTotal = 0;
            int hoursTotal = 0;
            int minutesTotal = 0;
            int returnVisitsTotal = 0;
            int studiesTotal = 0;
            int creditTotal = 0;

            while (true) {
                int month = reports.getInt(monthColumn);
                int year = reports.getInt(yearColumn);
                DateValue reportDate = new DateValue(year, month, 1);
                // The first row sets the service year on the current page. The form shows the
                // later calendar year of the span, which is getServiceYear() + 1.
                if (serviceYear.isEmpty()) {
                    serviceYear = reportDate.copy();
                    form.setValue(layout.serviceYearField(), serviceYear.getServiceYear() + 1, reportFont);
                } else if (serviceYear.getServiceYear() != reportDate.getServiceYear()) {
                    // a new service year starts on the next page
                    serviceYear = reportDate.copy();
                    // Before moving on, the finished year's totals are written to the page that is
                    // still current.
                    writePublisherTotals(form, layout, reportFont, count, placementsTotal, videosTotal, hoursTotal,
                            minutesTotal, returnVisitsTotal, studiesTotal, remarksFont, creditTotal);
                    int page = layout.page;
                    // Another page in the template takes the new year, with all totals reset. With
                    // no pages left, the row is not written, and date still points just after the
                    // previous row, so the next call starts with this month.
                    if (page < layout.lastPage) {
                        page++;
                        layout.page = page;
                        form.setValue(layout.serviceYearField(), serviceYear.getServiceYear() + 1, reportFont);
                        count = 0;
                        placementsTotal = 0;
                        videosTotal = 0;
                        hoursTotal = 0;
                        minutesTotal = 0;
                        returnVisitsTotal = 0;
                        studiesTotal = 0;
                        creditTotal = 0;
                    } else {
                        result.hasMore = true;
                        return result;
                    }
                }

                // Records the month after this row in the caller's date. The overflow return above
                // relies on this to resume without repeating or skipping a month.
                date.month = reportDate.month;
                date.year = reportDate.year;
                date.addMonths(1);

                int placements = reports.getInt(placementsColumn);
                int videos = reports.getInt(videoColumn);
                int hours = reports.getInt(hoursColumn);
                int minutes = reports.getInt(minutesColumn);
                int returnVisits = reports.getInt(returnVisitsColumn);
                int studies = reports.getInt(studiesColumn);
                int ldcHours = reports.getInt(ldcHoursColumn);
                int tsHours = reports.getInt(tsHoursColumn);
                // Credit is whatever ServiceDetailSave computes from the month's hours, minutes
                // and LDC hours, plus the TS hours.
                int credit = ServiceDetailSave.getCreditHours(reportDate, hours, minutes, ldcHours) + tsHours;
                int pioneerReport = reports.getInt(pioneerReportColumn);
                // Time is normalised first. Example: 10 h 90 min is 690 minutes, giving 11 whole
                // hours and 30 minutes left over.
                int totalMinutes = hours * 60 + minutes;
                int wholeHours = totalMinutes / 60;
                int restMinutes = totalMinutes % 60;

                StringBuilder remarks;
                boolean countHours;
                // Form type 11 has no cells for placements, videos or return visits, and shows
                // hours only for pioneer reports.
                if (layout.formType != 11) {
                    form.setNumber(reportFont, layout.cellField(month, 0), placements);
                    form.setNumber(reportFont, layout.cellField(month, 1), videos);
                    form.setNumber(reportFont, layout.cellField(month, 3), returnVisits);
                    // The hours cell is left blank when there was no time, unless the report code
                    // is -1.
                    if (wholeHours != 0 || restMinutes != 0 || pioneerReport == -1) {
                        if (restMinutes != 0) {
                            String hoursField = layout.hoursField(month);
                            // Leftover minutes are shown as a fraction of an hour rounded to 2
                            // decimals: 11 h 30 min is 11 + 30*100/6000 = 11.5, and 11 h 20 min is
                            // 11.33.
                            float value = restMinutes == 0 ? wholeHours
                                    : AppUtils.roundTo(restMinutes == 0 ? wholeHours
                                    : wholeHours + restMinutes * 100.0F / 6000.0F, 2);
                            Float size = reportFont;
                            if (!StringUtils.isEmpty(hoursField)) {
                                // The text size is set on the field before the value, so the
                                // decimal text uses the report font.
                                form.acroFields.setFieldProperty(hoursField, "textsize", size, null);
                                form.acroFields.setField(hoursField, String.valueOf(value));
                            }
                        } else {
                            form.setValue(layout.hoursField(month), wholeHours, reportFont);
                        }
                    }
                    remarks = buildFullSummary(activity, reports.getString(notesColumn), ldcHours,
                            reports.getString(aaNotesColumn), tsHours, reports.getString(tsNotesColumn), credit,
                            reports.getInt(milesColumn), reports.getInt(studies2Column),
                            reports.getInt(pioneerReportColumn), hours, minutes);
                    countHours = true;
                } else {
                    // The shared box is checked for any report code except -1, and the auxiliary
                    // box only for code 1.
                    form.setChecked(layout.sharedField(month), pioneerReport != -1);
                    form.setChecked(layout.auxiliaryPioneerField(month), pioneerReport == 1);
                    // Codes below 1 leave the hours cell empty and keep those hours out of the
                    // year total.
                    if (pioneerReport < 1) {
                        countHours = false;
                    } else {
                        form.setValue(layout.hoursField(month), wholeHours, reportFont);
                        countHours = true;
                    }
                    remarks = buildDetailSummary(activity, reports.getString(notesColumn), ldcHours,
                            reports.getString(aaNotesColumn), tsHours, reports.getString(tsNotesColumn), credit,
                            reports.getInt(milesColumn), reports.getInt(studies2Column));
                }

                // The year totals add raw hours and minutes. writeTotals normalises the minutes
                // only once, at the end.
                if (countHours) {
                    hoursTotal += hours;
                    minutesTotal += minutes;
                }
                placementsTotal += placements;
                videosTotal += videos;
                returnVisitsTotal += returnVisits;
                studiesTotal += studies;
                creditTotal += credit;
                count++;
                form.setNumber(reportFont, layout.studiesField(month), studies);
                // substring(2) removes the leading ", " that every summary item starts with.
                if (remarks.length() > 0) {
                    form.setText(layout.remarksField(month), remarks.substring(2), remarksFont);
                }
                // After the last row the totals of the final service year are written, and hasMore
                // stays false.
                if (!reports.moveToNext()) {
                    writePublisherTotals(form, layout, reportFont, count, placementsTotal, videosTotal, hoursTotal,
                            minutesTotal, returnVisitsTotal, studiesTotal, remarksFont, creditTotal);
                    return result;
                }
            }
        } catch (Exception e) {
            ErrorHandler.handleError(e, activity);
            failed = true;
            return result;
        } finally {
            if (reports != null) {
                reports.close();
            }
            db.flushAndClose();
            // The form is closed only on failure. A successful result keeps it open for the caller
            // to write and close.
            if (failed) {
                form.close();
                result.document = null;
            }
        }
    }

    /**
     * True when the device reports the watch feature, which is checked only on API 20 or later.
     * The first answer is cached in hasWatchFeature and reused on later calls.
     */
    public static boolean isWatchDevice(Context context) {
        PackageManager packageManager = context.getPackageManager();

        if (hasWatchFeature == null) {
            hasWatchFeature = Build.VERSION.SDK_INT >= 20
                    && packageManager.hasSystemFeature(PackageManager.FEATURE_WATCH);
        }
        return hasWatchFeature;
    }

    /**
     * Fills one group S-21 page with monthly totals for the publishers that filter selects, using
     * the same paging and date-advancing rules as buildS21Entry. Each row carries a month's sums
     * and its ReportCount. Months without a row are marked "no reports" by writeYearTotals, apart
     * from months listed as present.
     */
    public static ExportResult createS21ReportPage(FragmentActivity activity, String name, PublisherFilter filter,
            DateValue date, int type, StorageFile template) {
        ExportResult result = new ExportResult();
        PdfFormFiller form = new PdfFormFiller(activity);
        result.document = form;
        result.hasMore = false;
        AttendanceDatabase db = new AttendanceDatabase(activity, true);
        Cursor cursor = null;
        boolean failed = false;
        try {
            db.openDatabase();
            if (!form.load(template, true)) {
                failed = true;
                return result;
            }
            ReportLayout layout = new ReportLayout(activity, form);
            if (layout.isMissing()) {
                failed = true;
                return result;
            }
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            float headerSize = AppUtils.parseFloatSafe(preferences.getString("prefExportS21ConfSizeHeader",
                    activity.getString(2131755013)));
            float reportsSize = AppUtils.parseFloatSafe(preferences.getString("prefExportS21ConfSizeReports",
                    activity.getString(2131755015)));
            float remarksFont = AppUtils.parseFloatSafe(preferences.getString("prefExportS21ConfSizeRemarks",
                    activity.getString(2131755014))) * 2.0F;
            // The header shows the caller's name, not a publisher row. An empty result still
            // returns this page with only the name filled in.
            form.setText(layout.nameField(), name, headerSize * 2.0F);
            ArrayList months = new ArrayList<>();
            ArrayList queryArgs = new ArrayList<>();
            float reportFont = reportsSize * 2.0F;
            // buildReportQuery adds its arguments to queryArgs, and toArgs turns that list into
            // the String array for rawQuery.
            String query = AttendanceDatabase.buildReportQuery(date, 10, type, filter, queryArgs, false);
            String[] args = BaseDatabase.toArgs(queryArgs);
            cursor = BaseDatabase.rawQuery(db.database, query, args);

            if (cursor == null || !cursor.moveToFirst()) {
                return result;
            }
            int monthColumn = cursor.getColumnIndex("Month");
            int yearColumn = cursor.getColumnIndex("Year");
            int placementsColumn = cursor.getColumnIndex("Placements");
            int videoColumn = cursor.getColumnIndex("Video");
            int hoursColumn = cursor.getColumnIndex("Hours");
            int minutesColumn = cursor.getColumnIndex("Minutes");
            int returnVisitsColumn = cursor.getColumnIndex("ReturnVisits");
            int studiesColumn = cursor.getColumnIndex("BibleStudies");
            int reportCountColumn = cursor.getColumnIndex("ReportCount");
            DateValue serviceYear = new DateValue();
            DateValue start = StringUtils.getPeriodStart(new MarkupWriter(10, date));
            // months of the service year before the period start count as present
            addMonthsUntil(months, new DateValue(start.getServiceYear(), 8, 1), start.year, start.month);
            int count = 0;
            int placementsTotal = 0;
            int videosTotal = 0;
            int hoursTotal = 0;
            int minutesTotal = 0;
            int returnVisitsTotal = 0;
            int studiesTotal = 0;
            int reportCountTotal = 0;

            while (true) {
                int month = cursor.getInt(monthColumn);
                int year = cursor.getInt(yearColumn);
                if (serviceYear.isEmpty()) {
                    serviceYear = new DateValue(year, month, 1);
                    form.setValue(layout.serviceYearField(), serviceYear.getServiceYear() + 1, reportFont);
                } else if (serviceYear.getServiceYear() != (month >= 8 ? year : year - 1)) {
                    serviceYear = new DateValue(year, month, 1);
                    // The finished year is closed before the list of months is reset. The list is
                    // cleared only when another page follows, because overflow returns right away.
                    writeYearTotals(form, layout, reportFont, remarksFont, type, months, count, placementsTotal,
                            videosTotal, hoursTotal, minutesTotal, returnVisitsTotal, studiesTotal, reportCountTotal);
                    if (layout.page < layout.lastPage) {
                        months.clear();
                        layout.page++;
                        form.setValue(layout.serviceYearField(), serviceYear.getServiceYear() + 1, reportFont);
                        count = 0;
                        placementsTotal = 0;
                        videosTotal = 0;
                        hoursTotal = 0;
                        minutesTotal = 0;
                        returnVisitsTotal = 0;
                        studiesTotal = 0;
                        reportCountTotal = 0;
                    } else {
                        result.hasMore = true;
                        return result;
                    }
                }

                date.month = month;
                date.year = year;
                date.addMonths(1);
                int placements = cursor.getInt(placementsColumn);
                int videos = cursor.getInt(videoColumn);
                int hours = cursor.getInt(hoursColumn);
                int minutes = cursor.getInt(minutesColumn);
                int returnVisits = cursor.getInt(returnVisitsColumn);
                int studies = cursor.getInt(studiesColumn);
                int reportCount = cursor.getInt(reportCountColumn);
                int totalMinutes = hours * 60 + minutes;
                int wholeHours = totalMinutes / 60;
                int restMinutes = totalMinutes % 60;
                StringBuilder remarks = new StringBuilder();
                String reportCountText = String.valueOf(reportCount);
                // Each month's remarks start with its report count.
                remarks.append(StringUtils.formatLabelValue(activity, activity.getString(2131755646),
                        reportCountText));

                boolean countHours;
                if (layout.formType != 11) {
                    form.setNumber(reportFont, layout.cellField(month, 0), placements);
                    form.setNumber(reportFont, layout.cellField(month, 1), videos);
                    form.setNumber(reportFont, layout.cellField(month, 3), returnVisits);
                    EnumCodes.ordinal(layout.formType);
                    // Months with leftover minutes print a decimal, and the cell is left blank
                    // when that value is 0. Whole hours go through setNumber.
                    if (restMinutes != 0) {
                        String hoursField = layout.hoursField(month);
                        float value = restMinutes == 0 ? wholeHours
                                : AppUtils.roundTo(restMinutes == 0 ? wholeHours
                                : wholeHours + restMinutes * 100.0F / 6000.0F, 2);
                        if (value != 0.0F) {
                            form.setText(hoursField, String.valueOf(value), reportFont);
                        }
                    } else {
                        form.setNumber(reportFont, layout.hoursField(month), wholeHours);
                    }
                    // A per-report average is added only for months before 2023 month 9. Example:
                    // 600 minutes over 4 reports gives TimeSpan minutes 150; the division is
                    // integer division, so 601 minutes also gives 150.
                    if (reportCount > 0 && (year < 2023 || year == 2023 && month < 9)) {
                        TimeSpan average = new TimeSpan(0, (hours * 60 + minutes) / reportCount, 0, 0);
                        remarks.append(";  ");
                        String averageText = average.format(activity);
                        remarks.append(StringUtils.formatLabelValue(activity, activity.getString(2131755752),
                                averageText));
                    }
                    countHours = true;
                } else {
                    // Form type 11 checks the shared box for every month. The auxiliary box and
                    // hours are driven by the report type, not by per-report codes.
                    form.setChecked(layout.sharedField(month), true);
                    form.setChecked(layout.auxiliaryPioneerField(month), type == 1);
                    if (type != 1 && type != 5) {
                        countHours = false;
                    } else {
                        form.setValue(layout.hoursField(month), wholeHours, reportFont);
                        if (reportCount > 0) {
                            TimeSpan average = new TimeSpan(0, (hours * 60 + minutes) / reportCount, 0, 0);
                            remarks.append(";  ");
                            String averageText = average.format(activity);
                            remarks.append(StringUtils.formatLabelValue(activity, activity.getString(2131755752),
                                    averageText));
                        }
                        countHours = true;
                    }
                }

                form.setNumber(reportFont, layout.studiesField(month), studies);
                form.setText(layout.remarksField(month), remarks.toString(), remarksFont);
                if (countHours) {
                    hoursTotal += hours;
                    minutesTotal += minutes;
                }
                // Recording the month keeps writeYearTotals from stamping "no reports" on it.
                months.add(Integer.valueOf(month));
                placementsTotal += placements;
                videosTotal += videos;
                returnVisitsTotal += returnVisits;
                studiesTotal += studies;
                reportCountTotal += reportCount;
                count++;
                if (!cursor.moveToNext()) {
                    DateValue today = StringUtils.getToday();
                    // Marks the months from today's month through month 7 of the following
                    // calendar year as present. Example: today at 2024 month 3 adds 3, 4, 5, 6 and
                    // 7, so months still to come in the current service year are not marked as
                    // missing.
                    addMonthsUntil(months, today, today.getServiceYear() + 1, 7);
                    writeYearTotals(form, layout, reportFont, remarksFont, type, months, count, placementsTotal,
                            videosTotal, hoursTotal, minutesTotal, returnVisitsTotal, studiesTotal, reportCountTotal);
                    return result;
                }
            }
        } catch (Exception e) {
            ErrorHandler.handleError(e, activity);
            failed = true;
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.flushAndClose();
            if (failed) {
                form.close();
                result.document = null;
            }
        }
    }

    /**
     * True on a watch running API 23 or lower. Otherwise true only on a device with the
     * "cn.google" feature and an API level below 26 or from 30 on. The feature check is cached in
     * hasCnFeature.
     */
    public static boolean isSpecialDevice(Context context) {
        if (!isWatchDevice(context) || Build.VERSION.SDK_INT >= 24) {
            if (hasCnFeature == null) {
                hasCnFeature = Build.VERSION.SDK_INT >= 21
                        && context.getPackageManager().hasSystemFeature("cn.google");
            }
            if (hasCnFeature) {
                int sdk = Build.VERSION.SDK_INT;
                if (sdk < 26 || sdk >= 30) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Writes a single publisher's S-21 to target and returns its Uri, or null. Type 10 may span
     * several pages, which are merged; any other type builds one page, so hasMore is not followed
     * for it. quiet suppresses the "nothing exported" message and keeps the year suffix off the
     * title.
     */
    public static Uri createS21ReportUri(Activity activity, long publisherId, String name, DateValue date, int type,
            Cursor publisher, StorageFile template, StorageFile target, boolean quiet) {
        Uri uri = null;

        try {
            DateValue start = date.copy();
            String title;
            // Example: name "Smith" for service year 2023 gives title "Smith_2024". Type 10 or
            // quiet keeps the plain name.
            if (!quiet && type != 10) {
                title = name.concat("_").concat(String.valueOf(start.getServiceYear() + 1));
            } else {
                title = name;
            }

            // Only the first buildS21Entry call gets firstPass true. Each later page runs with
            // false.
            boolean firstPass = true;
            if (type == 10) {
                ArrayList pages = new ArrayList<>();
                ExportResult page;
                do {
                    // start is a copy that each page moves forward. This keeps the caller's date
                    // unchanged and lets the next page resume after the last month written.
                    page = buildS21Entry(activity, publisherId, start, type, publisher, template, firstPass);
                    PdfFormFiller document = (PdfFormFiller) page.document;
                    firstPass = false;
                    if (document == null) {
                        break;
                    }
                    pages.add(document);
                } while (page.hasMore);

                // No pages means the first page failed. A page whose query found no rows still
                // counts as one page.
                if (!pages.isEmpty()) {
                    if (pages.size() == 1) {
                        ((PdfFormFiller) pages.get(0)).writeBufferTo(target, title);
                        ((PdfFormFiller) pages.get(0)).closeStreams();
                        return ((PdfFormFiller) pages.get(0)).target.outputUri;
                    }
                    if (PdfFormFiller.mergeDocuments(activity, target, title, pages)) {
                        return target.outputUri;
                    }
                    return null;
                }
                if (!quiet) {
                    ErrorHandler.showMessage(activity, 2131755122);
                }
                return null;
            }

            ExportResult page = buildS21Entry(activity, publisherId, start, type, publisher, template, true);
            PdfFormFiller document = (PdfFormFiller) page.document;
            if (document == null) {
                if (!quiet) {
                    ErrorHandler.showMessage(activity, 2131755122);
                }
                return null;
            }
            // The Uri is returned only when writeBufferTo succeeds. The streams are closed in both
            // cases.
            uri = document.writeBufferTo(target, title) ? ((PdfFormFiller) page.document).target.outputUri : null;
            ((PdfFormFiller) page.document).closeStreams();
            return uri;
        } catch (Exception e) {
            ErrorHandler.handleError(e, activity);
        }

        return uri;
    }

    public static Uri buildReportUri(Activity activity, long publisherId, String name, DateValue date, int type,
            Cursor publisher, StorageFile template, StorageFile target, boolean quiet) {
        return createS21ReportUri(activity, publisherId, name, date, type, publisher, template, target, quiet);
    }

    /**
     * Maps the content at uri read-only into memory in full. A null descriptor or any IOException
     * gives null.
     */
    public static MappedByteBuffer mapUri(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        try (ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(uri, "r")) {
            if (descriptor == null) {
                return null;
            }
            try (FileInputStream stream = new FileInputStream(descriptor.getFileDescriptor())) {
                FileChannel channel = stream.getChannel();
                long size = channel.size();
                // The mapping remains valid after the stream and channel close, as FileChannel.map
                // mappings do, so the try-with-resources blocks cannot invalidate the returned
                // buffer.
                return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Adds the month index of every month from date up to and including year/month, advancing date
     * in place. Example: from 2023 month 10 to 2024 month 1, it adds 10, 11, 0 and 1. If date is
     * already past the target, it adds nothing.
     */
    public static void addMonthsUntil(ArrayList months, DateValue date, int year, int month) {
        date.day = 1; // always the first of the month used as reference
        // The last clause compares against day 1. Since date.day has just been set to 1, the
        // target month itself passes and is included.
        while (year > date.year || (year == date.year && month > date.month)
            || (year == date.year && month == date.month && 1 >= date.day)) {
                months.add(Integer.valueOf(date.month));
                date.addMonths(1);
        }
    }

    /**
     * Like mapUri but for a plain file: the whole file is mapped read-only, and null is returned
     * on IOException.
     */
    public static MappedByteBuffer mapFile(File file) {
        try (FileInputStream stream = new FileInputStream(file)) {
            FileChannel channel = stream.getChannel();
            long size = channel.size();
            return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Closes a group S-21 year. Every month index from 0 to 11 that is not in months gets a "0
     * reports" remark and adds 1 to count. The totals are then written, and the report-count
     * summary is added when count exceeds 1.
     */
    public static void writeYearTotals(PdfFormFiller form, ReportLayout layout, float fontSize, float remarksSize,
            int type, ArrayList months, int count, int placements, int videos, int hours, int minutes,
            int returnVisits, int studies, int reportCount) throws DocumentException, IOException {
        Activity activity = form.activity;
        String noReports = StringUtils.formatWithLabelRes(2131755646, String.valueOf(0), activity);
        for (int month = 0; month < 12; month++) {
            // months holds Integer values, so contains matches the autoboxed int.
            if (!months.contains(month)) {
                form.setText(layout.remarksField(month), noReports, remarksSize);
                count++;
            }
        }
        // count now includes the unreported months as well as the months with rows, so the
        // averages in writeTotals are spread over both.
        writeTotals(form, layout, fontSize, count, placements, videos, hours, minutes, returnVisits, studies);
        if (count > 1) {
            StringBuilder builder = new StringBuilder();
            Context context = form.activity;
            builder.append(StringUtils.formatWithLabelRes(2131755646, String.valueOf(reportCount), context));
            // The per-report average is shown for report types 1 and 5, or for any form type other
            // than 11.
            if (reportCount > 0 && (type == 1 || type == 5 || layout.formType != 11)) {
                TimeSpan average = new TimeSpan(0, (hours * 60 + minutes) / reportCount, 0, 0);
                builder.append(";  ");
                String averageText = average.format(context);
                builder.append(StringUtils.formatLabelValue(context, context.getString(2131755752), averageText));
            }
            form.setText(EnumCodes.ordinal(layout.formType) != 10 ? layout.cellField(-1, 5) : layout.context.getString(2131755921),
                    builder.toString(), remarksSize);
            if (layout.formType != 11) {
                // Reports per month, rounded to 1 decimal by roundTo. Example: 45 reports over 12
                // counted months is 3.75.
                String averageCount = String.valueOf(AppUtils.roundTo((float) reportCount / count, 1));
                String text = StringUtils.formatLabelValue(context, context.getString(2131755642), averageCount);
                form.setText(layout.cellField(-2, 5), "" + text, remarksSize);
            }
        }
    }

    /**
     * Applies a group move chosen in another screen. listIds is stored before parentId is checked,
     * so it stays set when parentId is -2. Request 1016 moves the listed items into parentId
     * through the database and then opens the groups service.
     */
    public static void handleActivityResult(int requestCode, Activity activity, Intent data) {
        if (data == null) {
            return;
        }
        Bundle extras = data.getExtras();
        if (extras == null) {
            return;
        }
        listIds = extras.getString("ListIds");
        long parentId = extras.getLong("IdParent");
        // A parent id of -2 skips every step below, including the message and the reset of
        // listIds.
        if (parentId != -2L) {
            AttendanceDatabase db = new AttendanceDatabase(activity, false);
            try {
                db.openDatabase();
                if (requestCode == 1016) {
                    // If the move fails, the method returns early. The finally block still closes
                    // the database, but no message is shown and listIds keeps its value.
                    if (!db.moveToGroup(listIds, parentId)) {
                        return;
                    }
                    GeneralPreference.OpenListGroupsService(activity);
                }
            } catch (Exception e) {
                ErrorHandler.handleError(e, activity);
            } finally {
                db.flushAndClose();
            }
            // Reached after success, after any other request code, and after an error has been
            // handled. listIds is reset only on this path.
            ErrorHandler.showMessage(activity, 2131755177);
            listIds = "";
        }
    }

    /**
     * Writes the year's totals and averages, and only when count is above 1, so a year with a
     * single month has no totals row. Form type 11 receives just the total hours.
     */
    public static void writeTotals(PdfFormFiller form, ReportLayout layout, float fontSize, int count,
            int placements, int videos, int hours, int minutes, int returnVisits, int studies)
            throws DocumentException, IOException {
        if (count > 1) {
            // Minutes are normalised here. Example: 25 h 90 min is 1590 minutes, or 26 h 30 min,
            // which is printed as 26.5.
            int totalMinutes = hours * 60 + minutes;
            int wholeHours = totalMinutes / 60;
            int restMinutes = totalMinutes % 60;

            if (layout.formType == 11) {
                form.setNumber(fontSize, layout.totalHoursField(), wholeHours);
            } else {
                form.setValue(layout.cellField(-1, 0), placements, fontSize);
                form.setValue(layout.cellField(-1, 1), videos, fontSize);

                // Whole-hour totals go through setNumber. A fractional total is printed as text
                // and skipped when it comes to 0.
                if (restMinutes == 0) {
                    form.setNumber(fontSize, layout.totalHoursField(), wholeHours);
                } else {
                    String hoursField = layout.totalHoursField();
                    float value;
                    if (restMinutes == 0) {
                        value = wholeHours;
                    } else {
                        value = AppUtils.roundTo(restMinutes == 0 ? wholeHours
                                : wholeHours + restMinutes * 100.0F / 6000.0F, 2);
                    }
                    if (value != 0.0F) {
                        form.setText(hoursField, String.valueOf(value), fontSize);
                    }
                }
                form.setValue(layout.cellField(-1, 3), returnVisits, fontSize);
                form.setValue(layout.cellField(-1, 4), studies, fontSize);

                String averageField = layout.cellField(-2, 0);
                // Averages divide by count as a float. Example: 26.5 hours over 6 months is about
                // 4.42, which setDecimal then formats.
                float divisor = count;
                form.setDecimal(averageField, placements / divisor, fontSize);
                form.setDecimal(layout.cellField(-2, 1), videos / divisor, fontSize);
                // The hours average is left blank when it is 0, like the hours total.
                if (restMinutes == 0) {
                    String averageHoursField = layout.cellField(-2, 2);
                    float average = wholeHours / divisor;
                    if (average != 0.0F) {
                        form.setDecimal(averageHoursField, average, fontSize);
                    }
                } else {
                    String averageHoursField = layout.cellField(-2, 2);
                    float average = (restMinutes == 0 ? wholeHours
                            : wholeHours + restMinutes * 100.0F / 6000.0F) / divisor;
                    if (average != 0.0F) {
                        form.setDecimal(averageHoursField, average, fontSize);
                    }
                }
                form.setDecimal(layout.cellField(-2, 3), returnVisits / divisor, fontSize);
                form.setDecimal(layout.cellField(-2, 4), studies / divisor, fontSize);
            }
        }
    }

    /**
     * Opens the publisher detail screen for a result with requestCode. The date goes into the
     * extras through putExtras with an empty prefix, and the result comes back to the caller's
     * activity.
     */
    public static void openPublisherDetail(BaseActivity activity, long id, String fullName, int favorite,
            DateValue date, int requestCode, boolean lastTab) {
        Intent intent = new Intent(activity, PublisherDetailActivity.class);
        intent.putExtra("_id", id);
        intent.putExtra("FullName", fullName);
        intent.putExtra("Favorite", favorite);
        date.putExtras(intent, "");
        intent.putExtra("LastTab", lastTab);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Forwards to openPublisherDetail with the same extras and request code.
     */
    public static void openPublisherDialog(BaseActivity activity, long id, String fullName, int favorite,
            DateValue date, int requestCode, boolean lastTab) {
        openPublisherDetail(activity, id, fullName, favorite, date, requestCode, lastTab);
    }

    /**
     * Runs writeTotals, then adds the credit line to the remarks cell when count is above 1 and
     * credit is positive. Form type ordinal 10 names that cell through a string resource.
     */
    public static void writePublisherTotals(PdfFormFiller form, ReportLayout layout, float fontSize, int count,
            int placements, int videos, int hours, int minutes, int returnVisits, int studies, float remarksSize,
            int credit) throws DocumentException, IOException {
        writeTotals(form, layout, fontSize, count, placements, videos, hours, minutes, returnVisits, studies);
        if (count > 1 && credit > 0) {
            String field;

            if (EnumCodes.ordinal(layout.formType) != 10) {
                field = layout.cellField(-1, 5);
            } else {
                field = layout.context.getString(2131755921);
            }
            Activity activity = form.activity;
            form.setText(field, StringUtils.formatWithLabelRes(2131755754, String.valueOf(credit), activity),
                    remarksSize);
        }
    }

    /**
     * A boolean field must carry exactly 4 bytes, and any non-zero int reads as true.
     */
    public static boolean readBoolean(Parcel parcel, int header) {
        enforceParcelSize(parcel, header, 4);
        return parcel.readInt() != 0;
    }

    /**
     * An int field must carry exactly 4 bytes; any other size throws before anything is read.
     */
    public static int readInt(Parcel parcel, int header) {
        enforceParcelSize(parcel, header, 4);
        return parcel.readInt();
    }

    /**
     * Appends "SimpleName{" followed by the identity hash in hex, or "null". The closing brace is
     * not added, so callers finish the text themselves.
     */
    public static void appendShortClassTag(Object object, StringBuilder builder) {
        if (object == null) {
            builder.append("null");
        } else {
            String simpleName = object.getClass().getSimpleName();
            // Anonymous classes have an empty simple name. Their full name is cut after the last
            // '.', so "com.x.Outer$1" becomes "Outer$1".
            if (simpleName.length() <= 0) {
                simpleName = object.getClass().getName();
                int lastDot = simpleName.lastIndexOf(46);
                if (lastDot > 0) {
                    lastDot++;
                    simpleName = simpleName.substring(lastDot);
                }
            }
            builder.append(simpleName);
            builder.append('{');
            builder.append(Integer.toHexString(System.identityHashCode(object)));
        }
    }

    /**
     * Gives the payload size for a field header. A header with all high 16 bits set is long form,
     * and the size is the next int in the parcel. Otherwise the high 16 bits are the size:
     * 0x00040003 gives 4.
     */
    public static int readHeaderSize(Parcel parcel, int header) {
        if ((header & ~0xFFFF) != 0xFFFF0000) {
            // The cast to char keeps the 16 bits unsigned, so sizes up to 65535 read correctly.
            return (char) (header >> 16);
        } else {
            return parcel.readInt();
        }
    }

    /**
     * Closes a resource if present and ignores any IOException, so it can be used in finally
     * blocks without hiding an earlier error.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /**
     * Does nothing below API 19.
     */
    public static void setAutoMirrored(Drawable drawable, boolean mirrored) {
        if (Build.VERSION.SDK_INT >= 19) {
            drawable.setAutoMirrored(mirrored);
        }
    }

    /**
     * Copies a raw resource to file. The input stream is closed here even when the copy fails, and
     * an invalid resource id throws from openRawResource.
     */
    public static boolean copyResourceToFile(File file, Resources resources, int resourceId) {
        InputStream stream = null;
        try {
            stream = resources.openRawResource(resourceId);
            return copyStreamToFile(file, stream);
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Writes one meeting's month rows and year total from a 12-slot array that covers a single
     * service year. Months without data, or with no counted weeks for this meeting, are skipped.
     * Each written month gets its week count, attendance total and rounded average.
     */
    public static void writeMonthTotals(PdfFormFiller form, MonthlyAttendance[] months, int meeting,
            S88Layout options, float fontSize) throws DocumentException, IOException {
        int firstYear = 0;
        int countTotal = 0;
        int attendanceTotal = 0;

        for (MonthlyAttendance entry : months) {
            if (entry == null) {
                continue;
            }

            MarkupWriter tally;
            if (meeting == 0) {
                tally = entry.firstMeeting;
            } else {
                tally = entry.secondMeeting;
            }
            if (tally.depth <= 0) {
                continue;
            }

            // All entries in one array share a service year, so the first entry with data gives
            // the year used for the total row.
            if (firstYear == 0) {
                firstYear = entry.date.getServiceYear();
            }
            int attendance = tally.sumTargetValues();

            form.setIntValue(options.countField(meeting, entry.date.year, entry.date.month), tally.depth, fontSize);
            form.setValue(options.totalField(meeting, entry.date.year, entry.date.month), attendance, fontSize);
            if (tally.depth > 0) {
                // Example: 4 weeks totalling 210 print count 4, total 210 and divideRounded(210,
                // 4) as the average.
                form.setValue(options.averageField(meeting, entry.date.year, entry.date.month),
                    AppUtils.divideRounded(attendance, tally.depth), fontSize);
            }

            countTotal += tally.depth;
            attendanceTotal += attendance;
        }
        // When no month had data for this meeting, no total row is written.
        if (firstYear > 0) {
            // Layouts 6 and 7 get only the yearly average, not the yearly count and total.
            if (options.layoutType != 6 && options.layoutType != 7) {
                form.setValue(options.countField(meeting, firstYear + 1, -1), countTotal, fontSize);
                form.setValue(options.totalField(meeting, firstYear + 1, -1), attendanceTotal, fontSize);
            }
            if (countTotal > 0) {
                form.setValue(options.averageField(meeting, firstYear + 1, -1),
                    AppUtils.divideRounded(attendanceTotal, countTotal), fontSize);
            }
        }
    }

    /**
     * Overwrites file with everything left in stream using a 1 KiB buffer. Returns false after
     * logging any IOException, including failure to open the file. The input stream is left open
     * for the caller to close.
     */
    public static boolean copyStreamToFile(File file, InputStream stream) {
        // Disk writes are allowed for this thread only while copying. The old policy is put back
        // in finally, so a strict caller thread is not changed afterward.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(output);
            StrictMode.setThreadPolicy(policy);
        }
    }

    public static void setHotspot(float x, float y, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 21) {
            NotificationCompatHelper.setHotspot(x, y, drawable);
        }
    }

    /**
     * The position is taken after the header, so the reader ends exactly past the payload, even
     * when the Bundle reads fewer bytes than the recorded size.
     */
    public static Bundle createBundle(Parcel parcel, int header) {
        int size = readHeaderSize(parcel, header);
        int position = parcel.dataPosition();
        // A size of 0 means the field was written with no payload, and null is returned without
        // reading.
        if (size == 0) {
            return null;
        }
        Bundle bundle = parcel.readBundle();
        parcel.setDataPosition(position + size);
        return bundle;
    }

    /**
     * Does nothing below API 21.
     */
    public static void setHotspotBounds(Drawable drawable, int left, int top, int right, int bottom) {
        if (Build.VERSION.SDK_INT >= 21) {
            drawable.setHotspotBounds(left, top, right, bottom);
        }
    }

    /**
     * Reads one Parcelable with creator and then jumps to the end of the recorded payload. A size
     * of 0 gives null.
     */
    public static Parcelable createParcelable(Parcel parcel, int header, Parcelable.Creator creator) {
        int size = readHeaderSize(parcel, header);
        int position = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        Parcelable parcelable = (Parcelable) creator.createFromParcel(parcel);
        parcel.setDataPosition(position + size);
        return parcelable;
    }

    /**
     * Sets the direction and returns true when the drawable handled it. API 23 and up return the
     * platform's own result. API 17 to 22 use the cached reflected method and return true whenever
     * the call succeeds. Failures, and older releases, give false.
     */
    public static boolean setLayoutDirection(Drawable drawable, int layoutDirection) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 23) {
            return drawable.setLayoutDirection(layoutDirection);
        }
        if (sdk >= 17) {
            if (!setLayoutDirectionChecked) {
                try {
                    setLayoutDirectionMethod = Drawable.class.getDeclaredMethod("setLayoutDirection", int.class);
                    setLayoutDirectionMethod.setAccessible(true);
                } catch (NoSuchMethodException e) {
                    Log.i("DrawableCompat", "Failed to retrieve setLayoutDirection(int) method", e);
                }
                setLayoutDirectionChecked = true;
            }
            Method method = setLayoutDirectionMethod;
            if (method != null) {
                try {
                    method.invoke(drawable, layoutDirection);
                    // A throwing invocation clears the cached method. The checked flag stays set,
                    // so every later call on those API levels returns false.
                    return true;
                } catch (Exception e) {
                    Log.i("DrawableCompat", "Failed to invoke setLayoutDirection(int) via reflection", e);
                    setLayoutDirectionMethod = null;
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Reads a string field the same way: null for size 0, otherwise the string with the position
     * set to the end of the payload.
     */
    public static String createString(Parcel parcel, int header) {
        int size = readHeaderSize(parcel, header);
        int position = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        String value = parcel.readString();
        parcel.setDataPosition(position + size);
        return value;
    }

    /**
     * Below API 21 only TintAwareDrawable instances are tinted, and others are left unchanged. Pass
     * drawables through wrapDrawable first.
     */
    public static void setTint(Drawable drawable, int tint) {
        if (Build.VERSION.SDK_INT >= 21) {
            drawable.setTint(tint);
        } else if (drawable instanceof TintAwareDrawable) {
            ((TintAwareDrawable) drawable).setTint(tint);
        }
    }

    /**
     * Reads a typed array written by the Parcel API. Size 0 gives null, and the position is moved
     * to the end of the payload afterward.
     */
    public static Object[] createTypedArray(Parcel parcel, int header, Parcelable.Creator creator) {
        int size = readHeaderSize(parcel, header);
        int position = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        Object[] values = parcel.createTypedArray(creator);
        parcel.setDataPosition(position + size);
        return values;
    }

    /**
     * Like setTint: below API 21 only TintAwareDrawable instances receive the list.
     */
    public static void setTintList(Drawable drawable, ColorStateList tint) {
        if (Build.VERSION.SDK_INT >= 21) {
            drawable.setTintList(tint);
        } else if (drawable instanceof TintAwareDrawable) {
            ((TintAwareDrawable) drawable).setTintList(tint);
        }
    }

    /**
     * The ArrayList counterpart of createTypedArray, with the same null-for-0 and end-of-payload
     * rules.
     */
    public static ArrayList createTypedList(Parcel parcel, int header, Parcelable.Creator creator) {
        int size = readHeaderSize(parcel, header);
        int position = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        ArrayList list = parcel.createTypedArrayList(creator);
        parcel.setDataPosition(position + size);
        return list;
    }

    /**
     * Like setTint: below API 21 only TintAwareDrawable instances receive the mode.
     */
    public static void setTintMode(Drawable drawable, PorterDuff.Mode mode) {
        if (Build.VERSION.SDK_INT >= 21) {
            drawable.setTintMode(mode);
        } else if (drawable instanceof TintAwareDrawable) {
            ((TintAwareDrawable) drawable).setTintMode(mode);
        }
    }

    /**
     * Skips a field this reader does not handle by moving past its recorded payload. The long-form
     * size int has already been consumed.
     */
    public static void skipField(Parcel parcel, int header) {
        int size = readHeaderSize(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    /**
     * Key dispatch that lets unhandled-key listeners run before the activity or dialog handlers.
     * Returns true when any stage handled the key.
     */
    public static boolean dispatchKeyEvent(KeyEventDispatcher.Component target, View view, Window.Callback callback,
            KeyEvent event) {
        return KeyEventDispatcher.dispatchKeyEvent(target, view, callback, event);
    }

    /**
     * Reads an object header and returns the position where its payload ends. It throws if the low
     * 16 bits are not the object marker, or if the end overflows or runs past the parcel's data
     * size.
     */
    public static int validateObjectHeader(Parcel parcel) {
        int header = parcel.readInt();
        int size = readHeaderSize(parcel, header);
        int start = parcel.dataPosition();
        // readHeaderSize has already run by this point, so a long-form header's size int is
        // consumed before the marker is checked.
        if ((char) header != '\u4f45') {
            throw new BadParcelableException("Expected object header. Got 0x".concat(String.valueOf(Integer.toHexString(header))));
        }
        int end = size + start;
        // end < start catches an int overflow from a very large size.
        if (end < start || end > parcel.dataSize()) {
            throw new BadParcelableException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    /**
     * Fetches the body at address with a plain GET and returns its lines joined with no
     * separators, because readLine drops line endings. The platform default charset is used. An
     * error status makes getInputStream throw an IOException, which reaches the caller after the
     * finally cleanup.
     */
    public static String fetchUrlContent(String address) throws IOException {
        InputStream stream = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.connect();
            stream = connection.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            StringBuffer buffer = new StringBuffer();
            String line;

            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }

            String response = buffer.toString();
            reader.close();
            return response;
        } finally {
            if (stream != null) {
                stream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Below API 23, drawables that are not tint-aware are wrapped so the tint setters reach them.
     * Callers must use the returned drawable.
     */
    public static Drawable wrapDrawable(Drawable drawable) {
        return DrawableCompat.wrap(drawable);
    }

    /**
     * Call with the value from validateObjectHeader once all fields are read. Any other position
     * throws, including one that stops short of the end.
     */
    public static void ensureAtEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("Overread allowed size end=" + end);
        }
    }

    /**
     * A null bundle writes nothing, so the field is absent on read. Otherwise the bundle is
     * written in a long-form section.
     */
    public static void writeBundle(Parcel parcel, int fieldId, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        int start = writeHeaderStart(parcel, fieldId);
        parcel.writeBundle(bundle);
        finishParcelSection(parcel, start);
    }

    /**
     * True for the same reference or when first.equals(second). Two nulls are equal, and a null
     * against a non-null value is not. Both API branches evaluate the same expression.
     */
    public static boolean objectsEqual(Object first, Object second) {
        int sdk = Build.VERSION.SDK_INT;
        boolean equal = true;
        if (sdk >= 19) {
            return first != second && (first == null || !first.equals(second)) ? false : equal;
        }
        return first != second && (first == null || !first.equals(second)) ? false : equal;
    }

    /**
     * A null parcelable writes nothing. Otherwise it is written with the caller's flags in a
     * long-form section, which createParcelable reads back.
     */
    public static void writeParcelable(Parcel parcel, int fieldId, Parcelable parcelable, int flags) {
        if (parcelable == null) {
            return;
        }
        int start = writeHeaderStart(parcel, fieldId);
        parcelable.writeToParcel(parcel, flags);
        finishParcelSection(parcel, start);
    }
}
