/*
 * Static helpers for the app's activities. They build confirmation, entry and picker dialogs from
 * inflated layouts, ask for runtime permissions, and parse numbers that may use either comma or
 * period as the decimal mark. They also open other apps through intents, apply the saved language
 * and theme, and post a grouped notification. Several methods share the default SharedPreferences:
 * scheduleReminder and isDaysElapsed agree on a deadline stored in milliseconds, and
 * markPreferenceSet records the flag that openOrPromptApp checks. normalizeDecimal feeds every
 * number parser here, and the permission wrappers all go through requestPermissions.
 */
package util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import app.util.EnumCodes;
import androidx.fragment.app.FragmentActivity;

import com.service.common.preferences.MainPreferencesBase;
import com.service.common.preferences.SystemServiceHelper;
import com.service.common.widgets.EditTextDate;
import com.service.common.widgets.MyToolbar;
import com.service.secretary.MainActivity;
import com.service.secretary.PublisherSaveActivity;
import com.service.secretary.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import base.ListSource;
import adapter.CursorListAdapter;
import app.listener.BaseActivity;
import app.drawer.NotificationActionHelper;
import app.database.BaseDatabase;
import app.attendance.StringUtils;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import app.model.ConfirmAction;
import app.model.DateValue;
import app.model.DialogActionClickListener;
import app.model.DialogActionListener;
import app.model.DialogClickListener;
import model.EntryConfirmListener;
import model.EntryIconListener;
import app.model.GroupListCallback;
import app.model.IntentDialogListener;
import app.model.OkClickListener;
import model.PreferenceCheckListener;
import app.model.ResetDialogClickListener;
import model.ResourceFormatter;
import notification.NotificationBuilder;
import notification.NotificationChannelHelper;
import app.notify.NotificationCompatBuilder;
import app.notify.NotificationCompatHelper;
import app.callback.AppDelegate;
import app.platform.PlatformCompat;
import errors.ErrorUtils;
import android.content.IntentSender;

public abstract class AppUtils {

	/**
	 * With a phone number, opens a send link to that number in the messaging app's package, with
	 * text URL-encoded in the query. With a null or empty phone, shares the text as plain text to
	 * the same package.
	 */
	public static void shareToWhatsApp(Context context, String phone, String text) {
		try {
			if (!StringUtils.isNullOrEmpty(phone)) {
				phone = PhoneNumberUtils.stripSeparators(phone);
				// A number without "+" gets the calling code prepended unless it already starts
				// with it. For example, with code "44", "(020) 123" is stripped to "020123" and
				// becomes "44020123".
				if (!phone.startsWith("+")) {
					String prefix = new AppDelegate(10).getCallingCode(context);
					if (!phone.startsWith(prefix)) {
						phone = prefix + phone;
					}
				}

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				String url = "https://api.whatsapp.com/send?phone=" + phone + "&text=";
				// If UTF-8 encoding fails, the error is logged and the raw text is appended
				// unencoded.
				try {
					text = URLEncoder.encode(text, "utf-8");
				} catch (UnsupportedEncodingException e) {
					ErrorUtils.logException(e);
				}
				intent.setData(Uri.parse(url + text));
				intent.setPackage("com.whatsapp");
				context.startActivity(intent);
				return;
			}
		} catch (Exception e) {
			// Any failure on the phone path, such as no activity handling the intent, is reported
			// and ends the call. The plain-text share below runs only when phone was null or
			// empty.
			ErrorUtils.handleException(e, context);
			return;
		}
		try {
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setPackage("com.whatsapp");
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			shareIntent.setType("text/plain");
			context.startActivity(shareIntent);
		} catch (Exception e) {
			try {
				ErrorUtils.handleException(e, context);
			} catch (Exception handleException) {
				ErrorUtils.handleException(handleException, context);
			}
		}
	}

	/**
	 * Shows a non-cancelable dialog whose message view carries a checkbox bound to preferenceName
	 * in prefs. OK runs onConfirm, and a null onConfirm simply closes the dialog.
	 */
	public static void showConfirmDialog(Context context, Drawable icon, int titleId, String message, SharedPreferences prefs, String preferenceName, DialogInterface.OnClickListener onConfirm) {
		View messageView = createCheckboxView(context, message, prefs, preferenceName);

		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(titleId)
				.setIcon(icon)
				.setView(messageView)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, onConfirm);
		// A Cancel button is added only when there is an action to cancel; with a null listener
		// the dialog has OK alone.
		if (onConfirm != null) {
			builder.setNegativeButton(android.R.string.cancel, null);
		}
		builder.show();
	}

	/**
	 * Shows the checkbox dialog only while preferenceName is false or absent in the default
	 * preferences, and returns true when it was shown. The checkbox listener gets the same prefs
	 * and name, so the flag it writes decides later calls.
	 */
	public static boolean showOnceDialog(Context context, int messageId, String message, String preferenceName) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (!prefs.getBoolean(preferenceName, false)) {
			showConfirmDialog(context, getTintedIcon(context, 2131230866), messageId, message, prefs, preferenceName, null);
			return true;
		}
		return false;
	}

	/**
	 * Returns true only when the prompt dialog is shown. Nothing happens once openedPreference is
	 * true. An installed package just sets that flag and returns false. Otherwise the prompt waits
	 * until the deadline under noNagsPreference, or FirstInstall plus minDays, has passed.
	 */
	public static boolean openOrPromptApp(MainActivity activity, SharedPreferences prefs, int resId, String noNagsPreference, String openedPreference, int titleId, int minDays, String packageName) {
		try {
			if (!prefs.getBoolean(openedPreference, false)) {
				// Finding the package installed records it as opened, so later calls skip the
				// check.
				if (isAppInstalled(activity, packageName)) {
					markPreferenceSet(activity, openedPreference);
				} else if (isDaysElapsed(prefs, noNagsPreference, minDays)) {
					// Yes, the neutral button and No each get a listener built with a preference
					// name: openedPreference for the first two and noNagsPreference for No.
					DialogInterface.OnClickListener listener = new IntentDialogListener(activity, openedPreference, packageName, 0);
					DialogInterface.OnClickListener markAsOpenedListener = new DialogClickListener(activity, openedPreference, 1);
					DialogInterface.OnClickListener cancelListener = new DialogClickListener(activity, noNagsPreference, 0);
					View messageView = createInfoView(activity, resId, activity.getString(titleId), activity.getString(2131755181));
					AlertDialog.Builder builder = new AlertDialog.Builder(activity)
							.setTitle(2131755171)
							.setIcon(getTintedIcon(activity, 2131230866))
							.setView(messageView)
							.setCancelable(false)
							.setPositiveButton(android.R.string.yes, listener)
							.setNeutralButton(2131755319, markAsOpenedListener)
							.setNegativeButton(android.R.string.no, cancelListener);
					builder.show();
					return true;
				}
			}
		} catch (Exception e) {
			ErrorUtils.showActivityError(e, activity);
		}
		return false;
	}

	/**
	 * Looks only at the first grant result. It returns true when that one is granted, otherwise
	 * false with an error toast.
	 */
	public static boolean checkPermissionResult(Activity activity, int requestCode, int[] grantResults) {
		// An empty result array counts as not granted and shows no toast.
		if (grantResults.length == 0)
			return false;

		if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			// Request code 8502 is refused silently, without the toast.
			if (requestCode != 8502) {
				ErrorUtils.showShortToastRes(activity, 2131755126);
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Flags an empty field with an error message and moves focus to it. A non-empty field has its
	 * error cleared, and true is returned.
	 */
	public static boolean validateNotEmpty(final EditText edit, BaseActivity baseActivity) {
		if (edit.getText().length() == 0) {
			edit.setError(baseActivity.getString(2131755165));
			edit.requestFocus();
			return false;
		} else {
			edit.setError(null);
			return true;
		}
	}

	/**
	 * OK runs onConfirm, and Cancel only closes the dialog. The icon is tinted with the theme's
	 * primary color through getTintedIcon.
	 */
	public static void showMessageDialog(Context context, String title, String message, DialogInterface.OnClickListener onConfirm) {
		new AlertDialog.Builder(context).setTitle(title).setIcon(getTintedIcon(context, 2131230826)).setMessage(message).setPositiveButton(android.R.string.ok, onConfirm).setNegativeButton(android.R.string.cancel, null).show();
	}

	public static boolean supportsTheme(Drawable.ConstantState constantState) {
		return constantState.canApplyTheme();
	}

	/**
	 * The stored value under the preference is an absolute deadline, as written by
	 * scheduleReminder, and is compared as is. Without it, the deadline is FirstInstall plus days
	 * * 86400000. If FirstInstall is also missing the base is 0, so the check passes as soon as
	 * nowMillis reaches days * 86400000. Both methods must use the same unit for the offset.
	 */
	public static boolean isDaysElapsed(SharedPreferences prefs, String preference, int days) {
		long installTime;
		if (prefs.contains(preference)) {
			installTime = prefs.getLong(preference, 0);
		} else {
			installTime = prefs.getLong("FirstInstall", 0);
			installTime += days * 86400000L;
		}
		return StringUtils.nowMillis() >= installTime;
	}

	/**
	 * Scales by densityDpi over the 160 dpi baseline. For example, 8 dp at 480 dpi gives 8 * 3 =
	 * 24 px.
	 */
	public static float dpToPx(float dp, Context context) {
		return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}

	/**
	 * Returns true only after a non-empty text has been placed on the clipboard. Null or empty
	 * text, a missing clipboard service or any exception gives false.
	 */
	public static boolean copyToClipboard(Context context, String clipLabel, String text) {
		try {
			if (!StringUtils.isNullOrEmpty(text)) {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard != null) {
					ClipData clip = ClipData.newPlainText(clipLabel, text);

					// From API 24 the clip description gets extras, which
					// ResourceFormatter.markSensitive fills before they are attached.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						PersistableBundle persistableBundle = new PersistableBundle();
						ResourceFormatter.markSensitive(persistableBundle);
						clip.getDescription().setExtras(persistableBundle);
					}

					clipboard.setPrimaryClip(clip);

					// The confirmation toast is shown only up to API 32, since Android 13 and
					// later show their own copy confirmation.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
						ErrorUtils.showToast(context, context.getString(2131755218), 0);
					}
					return true;
				}
			}
		} catch (Exception e) {
			ErrorUtils.handleException(e, context);
		}
		return false;
	}

	/**
	 * Rewrites a number so that period is the only decimal mark and grouping marks are removed,
	 * judged by counting both marks. The result is then ready for Float, Double or Integer
	 * parsing.
	 */
	public static String normalizeDecimal(String number) {
		int countPeriods = 0;
		int countCommas = 0;
		for (int i = 0; i < number.length(); i++) {
			switch (number.charAt(i)) {
				case '.':
					countPeriods++;
					break;
				case ',':
					countCommas++;
					break;
			}
		}
		// With no periods, a single comma is the decimal mark ("1,5" to "1.5"). Several commas are
		// grouping marks ("1,234,567" to "1234567").
		if (countPeriods == 0) {
			if (countCommas == 1) {
				number = number.replace(",", ".");
			} else if (countCommas > 1) {
				number = number.replace(",", "");
			}
		} else if (countCommas == 0) {
			// With only periods, several of them are grouping marks ("1.234.567" to "1234567"),
			// while one period is left as the decimal mark.
			if (countPeriods > 1) {
				number = number.replace(".", "");
			}
		} else if (countPeriods > countCommas) {
			// More periods than commas means periods group and the comma is decimal: "1.234.567,8"
			// becomes "1234567.8".
			number = number.replace(".", "").replace(",", ".");
		} else if (countPeriods == countCommas) {
			// With equal counts, whichever mark comes last is the decimal one: "1.234,56" gives
			// "1234.56" and "1,234.56" gives "1234.56".
			if (number.lastIndexOf(",") > number.lastIndexOf(".")) {
				number = number.replace(".", "").replace(",", ".");
			} else {
				number = number.replace(",", "");
			}
		} else {
			// More commas than periods (at least one period) means commas group: "1,234,567.8"
			// becomes "1234567.8".
			number = number.replace(",", "");
		}
		return number;
	}

	/**
	 * The in-app update manager of the Play Core update library (kept once per process by the
	 * library, made from the application context).
	 */
	public static AppUpdateManager getDatabase(Context context) {
		return AppUpdateManagerFactory.create(context);
	}

	/**
	 * Copies the cursor's current row into a Bundle keyed by column name. It returns null when the
	 * cursor is null or not yet moved to a row. Columns whose type code is not one of the five
	 * handled are left out.
	 */
	public static Bundle cursorToBundle(Cursor cursor, boolean closeCursor) {
		if (cursor != null && !cursor.isBeforeFirst()) {
			Bundle bundle = new Bundle();
			// Types are all read in a first pass, indexed by column position, before any values
			// are copied.
			int[] columnTypes = new int[cursor.getColumnCount()];
			for (String column : cursor.getColumnNames()) {
				int columnIndex = cursor.getColumnIndex(column);
				columnTypes[columnIndex] = StringUtils.getColumnType(cursor, columnIndex, column);
			}
			try {
				for (String column : cursor.getColumnNames()) {
					int columnIndex = cursor.getColumnIndex(column);
					// Type codes as returned by StringUtils.getColumnType
					switch (columnTypes[columnIndex]) {
						case 1:
							bundle.putInt(column, cursor.getInt(columnIndex));
							break;
						case 2:
							bundle.putFloat(column, cursor.getFloat(columnIndex));
							break;
						case 3:
							bundle.putString(column, cursor.getString(columnIndex));
							break;
						case 8:
							bundle.putLong(column, cursor.getLong(columnIndex));
							break;
						case 9:
							bundle.putDouble(column, cursor.getDouble(columnIndex));
							break;
					}
				}
			} finally {
				// The cursor is closed only if the caller asked for it, and even when copying a
				// column throws.
				if (closeCursor) {
					cursor.close();
				}
			}
			return bundle;
		}
		return null;
	}

	/**
	 * From API 23 the color is resolved through the context, which applies its theme. Older
	 * versions use Resources.getColor.
	 */
	public static int getColorCompat(Context context, int id) {
		int color;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			color = context.getColor(id);
		} else {
			color = context.getResources().getColor(id);
		}
		return color;
	}

	/**
	 * Posts one auto-cancel group-summary notification titled with the string titles, on a channel
	 * from NotificationChannelHelper, tinted with the theme's primary color. Below API 24 nothing
	 * is built or shown.
	 */
	public static void showNotification(Context context, String group, int titles, int smallIcon, int id) {
		NotificationChannel defaultChannel = NotificationChannelHelper.createChannel(2131755256, "Document", context);
		int color = resolveThemeColor(context, R.attr.primaryColor);
		NotificationBuilder notificationNew;
		String title = context.getString(titles);
		// The builder is made only from API 24; the else branch leaves it null, so older versions
		// skip the show call below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			notificationNew = new NotificationBuilder(context, defaultChannel);
			notificationNew.setTitle(title);
			// Each setting goes to the platform builder when present, otherwise to the compat builder
			if (notificationNew.builder != null) {
				notificationNew.builder.setTicker(title);
			} else {
				notificationNew.compatBuilder.notification.tickerText = NotificationCompatBuilder.limitCharSequenceLength(title);
			}
			notificationNew.setSmallIcon(smallIcon);
			if (notificationNew.builder != null) {
				NotificationCompatHelper.setColor(notificationNew.builder, color);
			} else {
				notificationNew.compatBuilder.color = color;
			}
			notificationNew.setWhen(System.currentTimeMillis());
			if (notificationNew.builder != null) {
				notificationNew.builder.setAutoCancel(true);
			} else {
				notificationNew.compatBuilder.addFlag(Notification.FLAG_AUTO_CANCEL);
			}

			if (notificationNew.builder != null) {
				NotificationActionHelper.setGroup(notificationNew.builder, group);
			} else {
				notificationNew.compatBuilder.groupKey = group;
			}

			if (notificationNew.builder != null) {
				NotificationActionHelper.setGroupSummary(notificationNew.builder);
			} else {
				notificationNew.compatBuilder.groupSummary = true;
			}
		} else {
			notificationNew = null;
		}
		if (notificationNew != null) {
			// combineHash(id, 0) is id itself, so the notification id equals the id argument.
			notificationNew.show(context, combineHash(id, 0));
		}
	}

	/**
	 * The cast applies to idInt before the multiplication, so a long beyond int range is truncated
	 * first. For example, id 5 with idInt 2 gives 2 * 17 + 5 = 39.
	 */
	public static int combineHash(int id, long idInt) {
		return (int) idInt * 17 + id;
	}

	/**
	 * Tries three settings activities of the system-manager package in order, reusing one Intent.
	 * Then it tries that package's launch intent, and returns the first that resolves or null.
	 */
	public static Intent getHuaweiStartupIntent(PublisherSaveActivity activity) {
		Intent startupIntent = new Intent();
		startupIntent.setClassName("com.huawei.systemmanager",
				"com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
		if (isIntentResolvable(activity, startupIntent))
			return startupIntent;

		startupIntent.setClassName("com.huawei.systemmanager",
				"com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
		if (isIntentResolvable(activity, startupIntent))
			return startupIntent;

		startupIntent.setClassName("com.huawei.systemmanager",
				"com.huawei.systemmanager.optimize.process.ProtectActivity");
		if (isIntentResolvable(activity, startupIntent))
			return startupIntent;

		// The launch intent is null when the package is absent, and isIntentResolvable turns that
		// into false.
		Intent launcher = activity.getPackageManager().getLaunchIntentForPackage("com.huawei.systemmanager");
		if (isIntentResolvable(activity, launcher))
			return launcher;

		return null;
	}

	/**
	 * An empty tag means the system locale. A tag such as "pt_BR" gives language "pt" and country
	 * "BR", and "de" gives a language-only locale. Parts after a second underscore are ignored.
	 */
	public static Locale parseLocale(String languageTag) {
		if ("".equals(languageTag)) {
			return Resources.getSystem().getConfiguration().locale;
		} else {
			String[] split = languageTag.split("_");
			if (split.length > 1) {
				return new Locale(split[0], split[1]);
			} else {
				return new Locale(languageTag);
			}
		}
	}

	public static void getDrawableOutline(Drawable fab, Outline outline) {
		fab.getOutline(outline);
	}

	/**
	 * Resolves a theme attribute, following references, and returns the raw data. This is the
	 * color value for color attributes, and 0 when the attribute cannot be resolved, since the
	 * TypedValue is fresh.
	 */
	public static int resolveThemeColor(Context context, int attrColor) {
		TypedValue tv = new TypedValue();
		context.getTheme().resolveAttribute(attrColor, tv, true);
		return tv.data;
	}

	public static Resources getThemeResources(Resources.Theme theme) {
		return theme.getResources();
	}

	public static Uri parseUri(String uriString) {
		if (StringUtils.isNullOrEmpty(uriString)) {
			return null;
		} else {
			return Uri.parse(uriString);
		}
	}

	/**
	 * Inflates the checkbox message layout, sets the message in text1, and binds the checkbox so
	 * toggling it goes to PreferenceCheckListener with the given prefs and key.
	 */
	public static View createCheckboxView(Context context, String message, SharedPreferences prefs, String preferenceName) {
		View messageView = AppUtils.inflateLayout(context, 2131492918);

		final AppCompatCheckBox persistCheckbox = (AppCompatCheckBox) messageView.findViewById(android.R.id.checkbox);
		persistCheckbox.setText(2131755236);

		TextView messageView2 = (TextView) messageView.findViewById(android.R.id.text1);
		messageView2.setText(message);

		persistCheckbox.setOnCheckedChangeListener(new PreferenceCheckListener(prefs, preferenceName));
		return messageView;
	}

	/**
	 * Fills the title and body of the info layout, then gives the icon a rounded colored
	 * background and a glyph chosen by the ordinal that EnumCodes gives for resId.
	 */
	public static View createInfoView(Activity activity, int resId, String title, String body) {
		View messageView = AppUtils.inflateLayout(activity, 2131492919);

		TextView messageView1 = (TextView) messageView.findViewById(android.R.id.text1);
		messageView1.setText(title);

		messageView1 = (TextView) messageView.findViewById(android.R.id.text2);
		messageView1.setText(body);

		final int background;
		final int glyph;
		// Each of the seven handled ordinals pairs one background color with one glyph drawable.
		switch (EnumCodes.ordinal(resId)) {
			case 0:
				background = 0xffe5b24c;
				glyph = 2131230833;
				break;
			case 1:
				background = 0xff7598c1;
				glyph = 2131230829;
				break;
			case 2:
				background = 0xffab47bc;
				glyph = 2131230828;
				break;
			case 3:
				background = 0xff61a1cd;
				glyph = 2131230831;
				break;
			case 4:
				background = 0xff7d584b;
				glyph = 2131230827;
				break;
			case 5:
				background = 0xff4bad4f;
				glyph = 2131230832;
				break;
			case 6:
				background = 0xff02a7f2;
				glyph = 2131230830;
				break;
			// Any other ordinal returns the view with text only, leaving the icon view as the
			// layout defines it.
			default:
				return messageView;
		}
		float dip = 6f;
		// Converts 6 dp to pixels, rounding to nearest. At density 2.0 this is (int) (12 + 0.5) =
		// 12.
		int px = (int)
				(dip * activity.getResources()
						.getDisplayMetrics().density + 0.5f);
		GradientDrawable circleDrawable = new GradientDrawable();
		circleDrawable.setShape(GradientDrawable.RECTANGLE);
		// Eight values give an x and y radius for each of the four corners, all equal here.
		circleDrawable.setCornerRadii(new float[]{px, px, px, px, px, px, px, px});
		circleDrawable.setColor(background);
		ImageView icon = (ImageView) messageView.findViewById(R.id.icon);
		icon.setBackgroundDrawable(circleDrawable);
		icon.setImageResource(glyph);
		return messageView;
	}

	public static boolean hasPermission(Context context, String permission) {
		return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Opens the translate app's mobile page with the text, source language and target language as
	 * query parameters. A failure, including the app not being installed, goes to ErrorUtils.
	 */
	public static void openGoogleTranslate(Context context, String text) {
		try {
			String sourceLanguage = context.getResources().getConfiguration().locale.getLanguage();
			// The source language is the app's current language if it is one of four supported
			// codes, otherwise "en".
			switch (sourceLanguage) {
				case "en":
				case "pt":
				case "fr":
				case "es":
					break;
				default:
					sourceLanguage = "en";
			}
			// The target is the device's system language, not the app's possibly overridden one.
			String targetLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setPackage("com.google.android.apps.translate");
			Uri.Builder ub = new Uri.Builder();
			// appendQueryParameter encodes the text, so it needs no manual escaping.
			intent.setData(ub.scheme("http")
					.authority("translate.google.com")
					.path("/m/translate")
					.appendQueryParameter("q", text)
					.appendQueryParameter("tl", targetLanguage)
					.appendQueryParameter("sl", sourceLanguage)
					.build());
			context.startActivity(intent);
		} catch (Exception e) {
			ErrorUtils.handleException(e, context);
		}
	}

	/**
	 * Before API 33 there is no runtime notification permission, so true is returned.
	 */
	public static boolean canPostNotifications(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return hasPermission(activity, Manifest.permission.POST_NOTIFICATIONS);
		}

		return true;
	}

	/**
	 * Stores now + days * 86400000 as the deadline that isDaysElapsed later compares against
	 * nowMillis.
	 */
	public static void scheduleReminder(final MainActivity activity, String preference, int days) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			long deferMillis = StringUtils.nowMillis();
			// The L suffix keeps the product in long; in int, 25 days (2,160,000,000 ms) would
			// already overflow.
			deferMillis += days * 86400000L;
			prefs.edit().putLong(preference, deferMillis).apply();
		} catch (Exception e) {
			ErrorUtils.showActivityError(e, activity);
		}
	}

	/**
	 * Inflates resId under a fixed theme overlay, so dialog content uses that theme whatever the
	 * caller's context theme is.
	 */
	public static View inflateLayout(Context context, int resId) {
		final LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(context, 2131820706));
		// A null root means the layout's own root layout parameters are not applied, which suits
		// views handed to AlertDialog.setView.
		@SuppressLint("InflateParams") View result = inflater.inflate(resId, null);
		return result;
	}

	public static void launchIntentSender(MainActivity activity, AppUpdateInfo request, int code) {
		try {
			// Starts the update flow of the given type (0 flexible, 1 immediate) when the store offers
			// it; the result comes back to the activity with request code 9243.
			if (request != null) {
				getDatabase(activity).startUpdateFlowForResult(request, code, activity, 9243);
			}
		} catch (Exception e) {
			app.error.AppUtils.showToast(activity, app.error.AppUtils.getThrowableMessage(e), 1);
		}
	}

	/**
	 * True when at least one activity matches with MATCH_DEFAULT_ONLY. A null intent gives false.
	 */
	public static boolean isIntentResolvable(PublisherSaveActivity activity, Intent intent) {
		if (intent == null)
			return false;
		return activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	/**
	 * Returns true when every permission is already granted, or always below API 23. Otherwise it
	 * returns false and, unless requestCode is -1, requests only the missing ones. The grant
	 * outcome arrives later in the activity's result callback.
	 */
	public static boolean requestPermissions(int requestCode, Activity activity, String... permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ArrayList<String> permissionsRequest = new ArrayList<>();
			for (String permission : permissions) {
				if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					permissionsRequest.add(permission);
				}
			}
			if (!permissionsRequest.isEmpty()) {
				// A request code of -1 only checks without asking
				if (requestCode != -1) {
					boolean rationaleDisplayed = false;
					String[] array = new String[permissionsRequest.size()];
					String[] requestArray = permissionsRequest.toArray(array);
					// One toast is shown if any missing permission should show a rationale, before
					// the system prompt opens.
					for (String permission : permissionsRequest) {
						if (activity.shouldShowRequestPermissionRationale(permission)) {
							rationaleDisplayed = true;
						}
					}
					if (rationaleDisplayed) {
						ErrorUtils.showShortToastRes(activity, 2131755128);
					}
					SystemServiceHelper.requestPermissionsFor(requestCode, activity, requestArray);
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Installed here means the package has a launch intent that resolves to an activity. Any
	 * error, including a Throwable from the package manager, counts as not installed.
	 */
	public static boolean isAppInstalled(Activity activity, String packageName) {
		boolean result;
		try {
			PackageManager pm = activity.getPackageManager();
			Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
			result = launchIntent != null && !pm.queryIntentActivities(launchIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
		} catch (Throwable e) {
			result = false;
		}
		return result;
	}

	/**
	 * Asks for POST_NOTIFICATIONS on API 33 and up. Older versions return true, since no runtime
	 * permission is needed there.
	 */
	public static boolean requestNotificationPermission(Activity activity, int requestCode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return requestPermissions(requestCode, activity, Manifest.permission.POST_NOTIFICATIONS);
		}

		return true;
	}

	/**
	 * Opens the settings screen, optionally with an action, using request code 0 for the result.
	 */
	public static void openPreferences(ListSource activity, String action) {
		Intent preferencesIntent = new Intent(activity, MainPreferencesBase.class);
		if (action != null)
			preferencesIntent.setAction(action);
		activity.startActivityForResult(preferencesIntent, 0);
	}

	/**
	 * Picks the read permission for the API level: READ_MEDIA_IMAGES from 33,
	 * READ_EXTERNAL_STORAGE from 16, and none before that.
	 */
	public static boolean requestReadImagesPermission(Activity activity, int requestCode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return requestPermissions(requestCode, activity, Manifest.permission.READ_MEDIA_IMAGES);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return requestPermissions(requestCode, activity, Manifest.permission.READ_EXTERNAL_STORAGE);
		} else {
			return true;
		}
	}

	/**
	 * Stores true under the key with apply, so the write is asynchronous. Errors are shown on the
	 * activity.
	 */
	public static void markPreferenceSet(MainActivity activity, String preferenceName) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			prefs.edit().putBoolean(preferenceName, true).apply();
		} catch (Exception e) {
			ErrorUtils.showActivityError(e, activity);
		}
	}

	/**
	 * Divides and rounds half up to an int, since digits is 0 and the shift is 1. For example, 7 /
	 * 2 = 3.5 gives 4 and -7 / 2 = -3.5 gives -3. A zero divisor with a positive dividend yields
	 * Integer.MAX_VALUE, and 0 / 0 yields 0.
	 */
	public static int divideRounded(int dividend, int divisor) {
		int digits = 0;
		double shift = Math.pow(10, digits);
		double result = Math.round(dividend / (double) divisor * shift);
		result = result / shift;
		return (int) result;
	}

	/**
	 * Hides the view for an empty date. Otherwise it shows the date formatted by DateValue and
	 * then passed through StringUtils.formatDate with field.
	 */
	public static void bindDateText(TextView text, DateValue d, FragmentActivity fm, int field) {
		if (d.isEmpty()) {
			text.setVisibility(View.GONE);
			text.setText("");
		} else {
			text.setVisibility(View.VISIBLE);
			String value1 = d.format(fm);
			String value2 = StringUtils.formatDate(field, value1, fm);
			text.setText(value2);
		}
	}

	/**
	 * Only exactly 1 counts as set, so 2 or -1 give false.
	 */
	public static boolean isFlagSet(int value) {
		return value == 1;
	}

	/**
	 * Returns true when the value was shown. Null or empty hides the view and clears its text.
	 */
	public static boolean setTextOrHide(TextView text, String value) {
		boolean changed = false;
		if (StringUtils.isNullOrEmpty(value)) {
			text.setVisibility(View.GONE);
			text.setText("");
		} else {
			changed = true;
			text.setVisibility(View.VISIBLE);
			text.setText(value);
		}
		return changed;
	}

	/**
	 * Normalizes the decimal marks before parsing, so "1.234,5" yields 1234.5f. Null, empty or
	 * unparsable input gives 0.
	 */
	public static float parseFloatSafe(String input) {
		float value = 0f;
		if (!StringUtils.isNullOrEmpty(input)) {
			try {
				value = Float.parseFloat(normalizeDecimal(input));
			} catch (Exception ignore) {
			}
		}
		return value;
	}

	/**
	 * Takes the shorter side in inches, pixels over dpi per axis, and calls the screen small below
	 * 4.5 inches. For example, 1080 px at 420 dpi is about 2.57 inches.
	 */
	public static boolean isSmallScreen(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		double yi = metrics.heightPixels / metrics.ydpi;
		double xi = metrics.widthPixels / metrics.xdpi;
		double screenInches = Math.min(yi, xi);
		return !(screenInches >= 4.5);

	}

	/**
	 * Joins the non-empty name parts with single spaces, putting the last name first when
	 * BaseDatabase.isLastNameFirst says so.
	 */
	public static String formatFullName(Context context, String firstName, String middleNames, String lastName) {
		StringBuilder fullName = new StringBuilder();
		boolean isLastNameFirst = BaseDatabase.isLastNameFirst(context);
		if (isLastNameFirst) {
			if (!StringUtils.isNullOrEmpty(lastName)) {
				fullName.append(lastName);
			}
			if (!StringUtils.isNullOrEmpty(firstName)) {
				fullName.append(" ");
				fullName.append(firstName);
			}
			if (!StringUtils.isNullOrEmpty(middleNames)) {
				fullName.append(" ");
				fullName.append(middleNames);
			}
		} else {
			if (!StringUtils.isNullOrEmpty(firstName)) {
				fullName.append(firstName);
			}
			if (!StringUtils.isNullOrEmpty(middleNames)) {
				fullName.append(" ");
				fullName.append(middleNames);
			}
			if (!StringUtils.isNullOrEmpty(lastName)) {
				fullName.append(" ");
				fullName.append(lastName);
			}
		}
		// Trimming drops the leading space left when the first-placed part is empty, so a missing
		// last name in last-first order gives "First Middle".
		return fullName.toString().trim();
	}

	/**
	 * WRITE_EXTERNAL_STORAGE is requested only below API 30, and from 30 true is returned.
	 */
	public static boolean requestWriteStorage(Activity activity, int requestCode) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			return requestPermissions(requestCode, activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		} else {
			return true;
		}
	}

	/**
	 * Loads the drawable and tints it with color using SRC_ATOP, so only its opaque pixels take
	 * the color.
	 */
	public static Drawable getTintedDrawable(int resId, int color, Context context) {
		Drawable drawable;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			drawable = context.getDrawable(resId);
		} else {
			drawable = context.getResources().getDrawable(resId);
		}
		// mutate gives this drawable its own state, so the color filter does not spread to other
		// uses of the same resource.
		drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		return drawable;
	}

	/**
	 * Reads the saved language and writes its locale, and its layout direction from API 17, into
	 * the base context's resources. Only resources loaded after this call see the change.
	 */
	public static void applyLanguage(Activity activity) {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			// An unset preference yields "", which parseLocale turns into the system locale.
			String languageTag = prefs.getString("prefConflanguage", "");
			Locale currentLanguage = parseLocale(languageTag);

			Resources resources = activity.getBaseContext().getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			Configuration configuration = resources.getConfiguration();
			configuration.locale = currentLanguage;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				configuration.setLayoutDirection(currentLanguage);
			}
			resources.updateConfiguration(configuration, metrics);

		} catch (Exception e) {
			ErrorUtils.showActivityError(e, activity);
		}
	}

	/**
	 * Applies the night mode and the language chosen in the settings to the activity, before it
	 * sets its content.
	 */
	public static void applyTheme(Activity activity) {
		com.service.common.preferences.LanguagePreference.setDefaultNightModeLegacy(activity);
		applyLanguage(activity);
	}

	/**
	 * Tints a drawable resource with the theme's primary color.
	 */
	public static Drawable getTintedIcon(Context context, int id) {
		int color = AppUtils.resolveThemeColor(context, R.attr.primaryColor);
		return getTintedDrawable(id, color, context);
	}

	/**
	 * Parses an int after normalizing decimal marks, falling back to minValue on null, empty or
	 * unparsable input. minValue is only the default, not a floor: "-5" with minValue 0 gives -5.
	 */
	public static int parseIntSafe(int minValue, String integer) {
		int value = minValue;
		if (!StringUtils.isNullOrEmpty(integer)) {
			try {
				value = Integer.parseInt(normalizeDecimal(integer));
			} catch (NumberFormatException e) {
				try {
					// A decimal such as "2,7" becomes "2.7", fails Integer parsing, and is
					// truncated here to 2.
					value = (int) Double.parseDouble(normalizeDecimal(integer));
				} catch (Exception exception) {
					value = minValue;
				}
			} catch (Exception e) {
				value = minValue;
			}
		}
		return value;
	}

	public static int getIntValue(EditText edit) {
		return parseIntSafe(0, edit.getText().toString());
	}

	/**
	 * Unlike parseIntSafe there is no decimal fallback, so "2,7" gives null, as do null, empty and
	 * unparsable input.
	 */
	public static Integer parseIntegerOrNull(String input) {
		Integer value = null;
		if (!StringUtils.isNullOrEmpty(input)) {
			try {
				value = Integer.parseInt(normalizeDecimal(input));
			} catch (Exception ignore) {
			}
		}
		return value;
	}

	/**
	 * Builds a flat background that uses the theme's highlight color while pressed and the normal
	 * button color otherwise.
	 */
	public static StateListDrawable createButtonSelector(Context context) {
		int pressColor = resolveThemeColor(context, R.attr.colorControlHighlight);
		int normalColor = resolveThemeColor(context, R.attr.colorButtonNormal);

		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressColor));
		// The empty state set matches every state, so it must be added after the pressed one; a
		// StateListDrawable uses the first state that matches.
		sld.addState(new int[]{}, new ColorDrawable(normalColor));
		return sld;
	}

	/**
	 * Compares the box with the int stored in args, where only 1 means checked; a missing key
	 * reads as 0, unchecked.
	 */
	public static boolean isCheckBoxChanged(CheckBox check, String preference, Bundle args) {
		return check.isChecked() != isFlagSet(args.getInt(preference));
	}

	/**
	 * A missing or null initial string counts as empty, so an empty field compares unchanged.
	 */
	public static boolean isTextChanged(EditText text, String preference, Bundle args) {
		String initial = args.getString(preference);
		return !StringUtils.equalsSafe(text.getText().toString(), initial == null ? "" : initial);
	}

	/**
	 * Compares the picked date with the Year, Month and Day entries stored under name in args.
	 * Missing entries read as 0.
	 */
	public static boolean isDateChanged(EditTextDate date, String name, Bundle args) {
		DateValue value = date.getDate();
		int year = args.getInt("Year" + name);
		int month = args.getInt("Month" + name);
		int day = args.getInt("Day" + name);
		// A stored day of 0 with a real year is treated as day 1, so a year-and-month date matches
		// a date picked on the 1st.
		if (day == 0 && year > 1870) {
			day = 1;
		}
		// Unchanged means the field is empty and the stored date is the 1/0/1870 value or has a
		// year of 1870 or earlier, or all three parts match. For example, stored 0/3/2020 becomes
		// 1/3/2020 and matches a picked date of day 1, month 3, year 2020.
		return !((value.isEmpty() && ((day == 1 && month == 0 && year == 1870) || year <= 1870)) || (value.day == day && value.month == month && value.year == year));
	}

	/**
	 * Shows a non-cancelable dialog around messageView. OK goes to DialogActionListener with the
	 * field and listener. The label, if present, gets labelText followed by a string resource and
	 * a space.
	 */
	public static void showEditDialog(View messageView, final EditText field, String initial, String titleText, String labelText, Context context, final OkClickListener listener) {
		TextView label = (TextView) messageView.findViewById(R.id.label);
		if (label != null) {
			label.setText(labelText + context.getString(2131755086) + " ");
		}

		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(titleText)
				.setView(messageView)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogActionListener(field, listener, 4))
				.setNegativeButton(android.R.string.cancel, null)
				.create();

		// For an editable field the keyboard is asked to open with the dialog and the field takes
		// focus first.
		if (StringUtils.isEditable(field)) {
			Window dialogWindow = dialog.getWindow();
			if (dialogWindow != null) {
				dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			}
			field.requestFocus();
		}
		dialog.show();

		// The initial text is set only after show, and only if the field is then on screen.
		// Closing the dropdown stops an autocomplete field from showing suggestions just because
		// of the programmatic setText.
		if (field.isShown()) {
			field.setText(initial);
			if (field instanceof AutoCompleteTextView) {
				((AutoCompleteTextView) field).dismissDropDown();
			}
		}
	}

	/**
	 * Shows a dialog to enter or edit a name. OK goes to EntryConfirmListener and Cancel to
	 * DialogActionClickListener, both tied to clicker.
	 */
	public static void showEntryDialog(String name, long id, final Activity activity, final String titleText, final ConfirmAction clicker) {
		View messageView = inflateLayout(activity, 2131492941);

		// An id of -2 marks a new entry
		final boolean isNew = (id == -2L);

		final TextView edit = (TextView) messageView.findViewById(R.id.entry);

		TextView label = (TextView) messageView.findViewById(R.id.label);
		if (label != null) {
			label.setText(activity.getString(2131755316) + ":");
		}
		edit.setText(name);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(titleText)
				.setView(messageView)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new EntryConfirmListener(edit, isNew, clicker, messageView, id, activity))
				.setNegativeButton(android.R.string.cancel, new DialogActionClickListener(0, clicker));

		// Only an existing entry gets the neutral button, whose label formats the string resource
		// with an empty argument.
		if (!isNew) {
			String format = activity.getResources().getString(2131755293, "");
			builder.setNeutralButton(format, new ResetDialogClickListener(activity, name, clicker, id));
		}

		AlertDialog dialog = builder.create();

		if (isNew) {
			Window dialogWindow = dialog.getWindow();
			if (dialogWindow != null) {
				dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			}
			edit.requestFocus();
		}
		dialog.show();

		ImageButton icon = (ImageButton) messageView.findViewById(2131296262);
		// The extra icon button works only for a GroupListCallback clicker and is hidden for any
		// other.
		if (clicker instanceof GroupListCallback) {
			icon.setOnClickListener(new EntryIconListener(clicker, id, isNew, dialog));
		} else {
			icon.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates an EditText with the given input type, adds it full-width to the inflated container,
	 * and passes it to showEditDialog with i as the initial text. The container root must be a
	 * LinearLayout, or the cast fails.
	 */
	public static void showTextInputDialog(int inputType, String i, String titleText, String labelText, Context context, OkClickListener listener) {
		final EditText editText = new EditText(context);
		editText.setInputType(inputType);

		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ViewGroup messageView = (LinearLayout) inflateLayout(context, 2131492920);
		messageView.addView(editText, params);

		showEditDialog(messageView, editText, i, titleText, labelText, context, listener);
	}

	/**
	 * Returns whether a network is connected or connecting, optionally with a toast when not.
	 */
	public static boolean checkNetworkAvailable(Context context, boolean displayToast) {
		// Without ACCESS_NETWORK_STATE the state cannot be queried, so the network is assumed
		// available.
		if (!hasPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE)) {
			return true;
		}
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
		boolean result = (netInfo != null && netInfo.isConnectedOrConnecting());
		if (!result && displayToast) {
			ErrorUtils.showToast(context, context.getString(2131755121), 0);
		}
		return result;
	}

	/**
	 * Lists the cursor's Name column in a dialog. A picked row goes to CursorPickerClickListener
	 * and the neutral button to DialogActionListener, both with clicker. A null cursor shows
	 * nothing.
	 */
	public static void showCursorPickerDialog(Cursor cursor, Activity activity, ConfirmAction clicker) {
		String titleText = activity.getString(2131755715);
		if (cursor != null) {
			try {
				String[] fields = {"Name"};
				int[] views = new int[]{android.R.id.text1};
				CursorListAdapter adapter = new CursorListAdapter(activity, android.R.layout.simple_list_item_1, cursor, fields, views);

				AlertDialog.Builder builder = new AlertDialog.Builder(activity)
						.setTitle(titleText)
						.setIcon(getTintedIcon(activity, 2131230866))
						.setAdapter(adapter, new CursorPickerClickListener(cursor, activity, titleText, clicker))
						.setNegativeButton(2131755292, null)
						.setNeutralButton(2131755105, new DialogActionListener(activity, clicker, 3));
				builder.show();
			} catch (Exception e) {
				ErrorUtils.showActivityError(e, activity);
			}
		}
	}

	/**
	 * Sets the layout, installs MyToolbar as the action bar, optionally drops its elevation from
	 * API 21, and sets the title.
	 */
	public static void setupToolbarActivity(BaseActivity activity, int resId, String titleText, boolean lifted) {
		// The language is applied before setContentView so the views inflated next pick up the
		// chosen locale.
		applyLanguage(activity);

		activity.setContentView(resId);
		final MyToolbar toolbar = (MyToolbar) activity.findViewById(R.id.toolbar);
		activity.setSupportActionBar(toolbar);
		if (lifted) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				PlatformCompat.resetElevation(toolbar);
			}
		}
		activity.setTitle(titleText);
	}

	/**
	 * Rounds half up to places decimals. For example, 3.14159 with 2 gives 314.159, rounded to
	 * 314, then 3.14, subject to float precision.
	 */
	public static float roundTo(float value, int places) {
		double p = Math.pow(10, places);
		double tmp = Math.round(value * p);
		return (float) (tmp / p);
	}
}
