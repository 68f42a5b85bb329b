/*
 * Handles system and app broadcasts by their action string. handleIntent runs first for every
 * broadcast: reboot, boot-completed, a quick-boot action or an exact-alarm permission change makes
 * the application reschedule its alarms, and an import request writes a database backup to the
 * cache and returns its content URI as the broadcast result. onReceive then handles the publisher
 * reminder: notify posts a notification whose two buttons come back here as delay, which re-arms
 * the alarm for seven days later, or turnoff, which sets a flag on the publisher row. The
 * notification id comes from combineHash with seed 400000 and the publisher id, so delay and
 * turnoff can cancel it.
 */
package com.service.secretary;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.service.common.preferences.LocalBDPreference;
import com.service.common.widgets.ButtonContact;

import common.AppUtils;
import app.database.BaseDatabase;
import app.compat.SecretaryUtils;
import app.model.DateValue;
import app.notify.NotificationCompatBuilder;
import app.notify.NotificationAction;
import notification.NotificationBuilder;
import notification.NotificationChannelHelper;
import app.report.AppFileFragment;
import app.report.AttendanceDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import util.GeneralUtils;

public class AlarmReceiver extends BroadcastReceiver {
    private static final int DEFAULT_FLAGS = 0;
    
    /**
     * Every exception is caught and shown as a long toast, so a failure here does not stop the
     * handling in onReceive that follows.
     */
    private void handleIntent(Context context, Intent intentReceived) {		
        try {
        	String action = intentReceived.getAction();
			// Any of these actions reschedules the alarms through the application object, which
			// must be a MyApplication for the cast to hold.
			if (action.equals(Intent.ACTION_REBOOT)
					|| action.equals(Intent.ACTION_BOOT_COMPLETED)
					|| action.equals("com.htc.intent.action.QUICKBOOT_POWERON")
					|| action.equals("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED")) {
				MyApplication app = (MyApplication)context.getApplicationContext();
				app.scheduleAlarms(context, false);
			} else if (action.equals("com.service.import")) {
				// results stays empty unless the backup succeeds, and setResult runs in both
				// cases, so the caller gets RESULT_OK with either a URI string or an empty string.
				String results = "";
				try {
					File fileDownload = new File(context.getCacheDir(), "ImportData.imp");
					LocalBDPreference.BackupResult backupResult = new LocalBDPreference.BackupResult();
					backupResult.backupFile = fileDownload;
					// On success the backup file in the cache directory is exposed as a content
					// URI and read access is granted to the package named in the fromPackage
					// extra.
					if (BaseDatabase.backupDatabase(
						context,
						false,
						false,
						backupResult)) {
					    Uri uri = GeneralUtils.getFileUri(context, fileDownload);
					    results = uri.toString();
						context.grantUriPermission(intentReceived.getStringExtra("fromPackage"), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
				} catch (Exception ex2) {
					GeneralUtils.showToast(context, GeneralUtils.getThrowableMessage(ex2), Toast.LENGTH_LONG);
				}
				this.setResult(Activity.RESULT_OK, results, null);
			}
        } catch (Exception ex) {
			GeneralUtils.showToast(context, GeneralUtils.getThrowableMessage(ex), Toast.LENGTH_LONG);
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	// The action must be non-null: handleIntent catches the exception a null would cause, but
    	// the equals calls below do not.
    	this.handleIntent(context, intent);
    	
    	String action = intent.getAction();
    	// Cancels the shown notification, then sets a one-shot RTC_WAKEUP alarm seven days from
    	// now with the PendingIntent from PublisherSaveActivity; FLAG_UPDATE_CURRENT updates the
    	// extras of a matching existing intent.
    	if (action.equals("com.service.newlybaptized.delay")) {
			Bundle extras = intent.getExtras();
			long idPublisher = extras.getLong("idPublisher");
			// Same seed 400000 used for the id when the notification is posted, so this cancel
			// removes it.
			int requestCode = AppUtils.combineHash(400000, idPublisher);
        	NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        	manager.cancel(requestCode);
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, 7);
			PendingIntent pendingIntent = PublisherSaveActivity.createAlarmIntent(context, idPublisher, PendingIntent.FLAG_UPDATE_CURRENT);
			long alarmTime = calendar.getTimeInMillis();
			try {
				AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			    alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
			} catch (Exception ex) {
				GeneralUtils.handleException(ex, context);
			}
    	} else if (action.equals("com.service.newlybaptized.turnoff")) {
			// Cancels the notification and sets TurnedOffNotif to 1 on the publisher row; the
			// helper is flushed and closed in finally even when opening or updating fails.
			Bundle extras = intent.getExtras();
			long idPublisher = extras.getLong("idPublisher");
			int requestCode = AppUtils.combineHash(400000, idPublisher);
        	NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        	manager.cancel(requestCode);
			AttendanceDatabase dataHelper = new AttendanceDatabase(context, false);
			try {
				dataHelper.openDatabase();
				ContentValues value = new ContentValues();
				value.put("TurnedOffNotif", 1);
				dataHelper.updateById("publishers", value, idPublisher);
			} catch (Exception ex) {
				GeneralUtils.handleException(ex, context);
			} finally {
				dataHelper.flushAndClose();
			}
    	} else if (action.equals("com.service.newlybaptized.notify")) {
			Bundle extras = intent.getExtras();
			// -1 is the fallback when the extra is missing; nothing is posted when
			// loadReportBundleAlt returns null.
			long idPublisher = extras.getLong("idPublisher", -1);
			Bundle value = SecretaryUtils.loadReportBundleAlt(idPublisher, context);
			if (value != null) {
				DateValue dateValue = new DateValue("Bapt", value);
				String fullName = value.getString("FullName");
				int favorite = value.getInt("Favorite");
				Intent intentDelay = new Intent(context, AlarmReceiver.class);
				intentDelay.addCategory(Intent.CATEGORY_DEFAULT);
				intentDelay.setAction("com.service.newlybaptized.delay");
				intentDelay.putExtra("idPublisher", idPublisher);
				// Each purpose uses its own seed with the publisher id, 420000 for delay, 430000
				// for turn-off and 440000 for the content intent, keeping the request codes of one
				// publisher apart as long as combineHash yields different values.
				int requestCode = AppUtils.combineHash(420000, idPublisher);
				int version = Build.VERSION.SDK_INT;
				// FLAG_IMMUTABLE is available from API 23 (M), so older versions pass 0.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intentDelay, version >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
				NotificationAction actionDelay = new NotificationAction(R.drawable.ic_alarm_white_24dp, context.getString(R.string.button_remindMe7Days), pendingIntent);
				Intent intentTurnOff = new Intent(context, AlarmReceiver.class);
				intentTurnOff.addCategory(Intent.CATEGORY_DEFAULT);
				intentTurnOff.setAction("com.service.newlybaptized.turnoff");
				intentTurnOff.putExtra("idPublisher", idPublisher);
				requestCode = AppUtils.combineHash(430000, idPublisher);
				pendingIntent = PendingIntent.getBroadcast(context, requestCode, intentTurnOff, version >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
				NotificationAction actionTurnOff = new NotificationAction(R.drawable.ic_block_white_24dp, context.getString(R.string.button_turnOff), pendingIntent);
	            NotificationBuilder builderNotification = new NotificationBuilder(context, NotificationChannelHelper.getChannelId(context));
	            NotificationCompatBuilder compatBuilder = builderNotification.compatBuilder;
	            Notification.Builder platformBuilder = builderNotification.platformBuilder;
	            builderNotification.setContentTitle(fullName);
	            String contentText = context.getString(R.string.notify_newlyBaptized, dateValue.getFormattedDate(context));
	            // Each setting goes to the platform builder when it exists, otherwise to the
	            // compat builder's fields, where text is passed through limitCharSequenceLength.
	            if (platformBuilder != null) {
	            	platformBuilder.setContentText(contentText);
	            } else {
	            	compatBuilder.contentText = NotificationCompatBuilder.limitCharSequenceLength(contentText);
	            }
	            String ticker = context.getString(R.string.notify_baptismExcitement);
	            if (platformBuilder != null) {
	            	platformBuilder.setTicker(ticker);
	            } else {
	            	compatBuilder.notification.tickerText = NotificationCompatBuilder.limitCharSequenceLength(ticker);
	            }
	            builderNotification.setSmallIcon(R.drawable.ic_celebration_white_24dp);
	            int color = context.getResources().getColor(R.color.app_jw_secondary);
	            if (platformBuilder != null) {
	            	platformBuilder.setColor(color);
	            } else {
	            	compatBuilder.color = color;
	            }
	            builderNotification.addAction(actionDelay);
	            builderNotification.addAction(actionTurnOff);
	            builderNotification.setWhen(System.currentTimeMillis());
	            // A summary for the Reminder group is posted, and this notification is then
	            // assigned to that group.
	            AppUtils.showGroupSummary(context, "Reminder", R.string.title_reminders, R.drawable.wall241, -40);
	            if (platformBuilder != null) {
	            	platformBuilder.setGroup("Reminder");
	            } else {
	            	compatBuilder.groupKey = "Reminder";
	            }
	            // Back stack: publisher list, then the publisher's details
	            ArrayList<Intent> intentList = new ArrayList<>();
				// Tapping opens the publisher list with Option 31 and the publisher's details on
				// top of it.
				Intent intentActivity = new Intent(context, PublisherListActivity.class);
				intentActivity.putExtra("Option", 31);
				intentList.add(intentActivity);
				intentActivity = new Intent(context, PublisherDetailActivity.class);
				intentActivity.putExtra("_id", idPublisher);
				intentActivity.putExtra("FullName", fullName);
				intentActivity.putExtra("Favorite", favorite);
				intentList.add(intentActivity);
	            requestCode = AppUtils.combineHash(440000, idPublisher);
				int flags;
	            // FLAG_CANCEL_CURRENT drops any earlier content intent with the same request code,
	            // so the new extras are the ones delivered.
	            if (version >= Build.VERSION_CODES.M)
	            	flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
	            else
	            	flags = PendingIntent.FLAG_CANCEL_CURRENT;
	            if (intentList.isEmpty()) {
	            	throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
	            }
	            Intent[] intents = intentList.toArray(new Intent[intentList.size()]);
	            // A copy of the first intent gets NEW_TASK, CLEAR_TASK and TASK_ON_HOME, so
	            // launching replaces any existing task and going back from it returns to the home
	            // screen.
	            intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
	            if (version >= 16) {
	            	pendingIntent = PendingIntent.getActivities(context, requestCode, intents, flags);
	            } else {
	            	pendingIntent = PendingIntent.getActivities(context, requestCode, intents, flags);
	            }
	            if (platformBuilder != null) {
	            	platformBuilder.setContentIntent(pendingIntent);
	            } else {
	            	compatBuilder.contentIntent = pendingIntent;
	            }
	            Bitmap bitmap = null;
	            // The contact photo is loaded only when READ_CONTACTS is granted; without it, or
	            // when loading yields null, no large icon is set.
	            if (AppUtils.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
		            String thumbnailUri = value.getString("thumbnailUri");
		            bitmap = ButtonContact.loadCircularBitmap(context, thumbnailUri);
	            }
	            if (bitmap != null)
	                builderNotification.setLargeIcon(bitmap);
	            builderNotification.notify(context, AppUtils.combineHash(400000, idPublisher));
			}
    	} else if (action.equals("com.service.stop.congregationfile")) {
    		// The last two actions only set static fields held by other classes; the s21 action
    		// also shows a short toast.
    		AppFileFragment.dialogShowing = true;
    	} else if (action.equals("com.service.stop.s21")) {
    		SecretaryUtils.s21Cancelled = true;
			GeneralUtils.showShortToastRes(context, R.string.error_unrecognizedIntent);
    	}
    }
}
