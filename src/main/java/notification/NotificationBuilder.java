/*
 * Hides two ways of making a notification behind one chain of setters. Setters write through to
 * platformBuilder when it exists; otherwise the value is kept, in compatBuilder or in this
 * object's own fields, for build() to copy into a NotificationCompat.Builder. Title, small icon,
 * large icon and actions always go to the own fields as well. Callers chain setters, then call
 * build(), or show() to post the result.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.notify.NotificationAction;
import app.notify.NotificationCompatBuilder;

/**
 * Builds one notification. From Android 7 the settings go to the platform builder
 * (platformBuilder, also named builder); without one they are kept in compatBuilder (also named
 * compatState) and build() makes the notification from them.
 */
public class NotificationBuilder {

    public final Context context;
    public final String channelId;
    public final Notification.Builder platformBuilder;
    public final Notification.Builder builder;
    public final NotificationCompatBuilder compatBuilder;
    public final NotificationCompatBuilder compatState;

    private CharSequence title;
    private int smallIcon;
    private Bitmap largeIcon;
    private final java.util.ArrayList<NotificationAction> actions = new java.util.ArrayList<>();

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        Notification.Builder platform = null;
        // Channel ids exist only from Android 8, so Android 7 uses the constructor without one;
        // below Android 7 platform stays null and the compat path takes over.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            platform = new Notification.Builder(context, channelId);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            platform = new Notification.Builder(context);
        }
        this.platformBuilder = platform;
        this.builder = platform;
        // From here exactly one of the two builders is non-null, which is why the setters use
        // compatBuilder without a null check when platformBuilder is null.
        this.compatBuilder = platform == null ? new NotificationCompatBuilder() : null;
        this.compatState = compatBuilder;
    }

    public NotificationBuilder(Context context, NotificationChannel channel) {
        this(context, channel == null ? null : channel.getId());
    }

    public NotificationBuilder setTitle(CharSequence text) {
        // The value returned by limitLength, not the raw text, is stored and sent on, so both
        // paths use the same title.
        title = NotificationCompatBuilder.limitLength(text);
        if (platformBuilder != null) {
            platformBuilder.setContentTitle(title);
        }
        return this;
    }

    public NotificationBuilder setContentTitle(CharSequence text) {
        return setTitle(text);
    }

    public NotificationBuilder setSmallIcon(int icon) {
        // Also kept in the field because build() on the compat path takes the icon from smallIcon,
        // not from compatBuilder.notification.icon.
        smallIcon = icon;
        if (platformBuilder != null) {
            platformBuilder.setSmallIcon(icon);
        } else {
            compatBuilder.notification.icon = icon;
        }
        return this;
    }

    public NotificationBuilder setWhen(long when) {
        if (platformBuilder != null) {
            platformBuilder.setWhen(when);
        } else {
            compatBuilder.notification.when = when;
        }
        return this;
    }

    public NotificationBuilder setLargeIcon(Bitmap bitmap) {
        // On the compat path the bitmap lives only in this field until build().
        largeIcon = bitmap;
        if (platformBuilder != null) {
            platformBuilder.setLargeIcon(bitmap);
        }
        return this;
    }

    /** A NotificationCompat.PRIORITY_* value. */
    @SuppressWarnings("deprecation")
    public NotificationBuilder setPriority(int priority) {
        if (platformBuilder != null) {
            // Notification.Builder.setPriority is deprecated from Android 8, where the channel's
            // importance takes over; the suppression on this method covers that.
            platformBuilder.setPriority(priority);
        } else {
            compatBuilder.priority = priority;
        }
        return this;
    }

    public NotificationBuilder addAction(NotificationAction action) {
        actions.add(action);
        if (platformBuilder != null) {
            // A resource id of 0 means no icon, so the platform action gets a null Icon.
            Icon icon = action.iconResId == 0 ? null : Icon.createWithResource(context, action.iconResId);
            // Extras reach only the platform action; on the compat path build() passes just the
            // icon id, title and intent.
            platformBuilder.addAction(new Notification.Action.Builder(icon, action.title, action.actionIntent)
                    .addExtras(action.extras).build());
        }
        return this;
    }

    /** The notification from the platform builder, or from the kept settings. */
    public Notification build() {
        if (platformBuilder != null) {
            return platformBuilder.build();
        }
        NotificationCompatBuilder state = compatBuilder;
        // The stored flags become auto-cancel and ongoing: for example, FLAG_AUTO_CANCEL set and
        // FLAG_ONGOING_EVENT clear give a notification that closes when tapped and can be swiped
        // away.
        NotificationCompat.Builder compat = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(state.contentText)
                .setTicker(state.notification.tickerText)
                .setSmallIcon(smallIcon)
                .setLargeIcon(largeIcon)
                .setWhen(state.notification.when)
                .setContentIntent(state.contentIntent)
                .setColor(state.color)
                .setCategory(state.category)
                .setGroup(state.groupKey)
                .setGroupSummary(state.groupSummary)
                .setPriority(state.priority)
                .setAutoCancel((state.notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setOngoing((state.notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // A progressMax of 0 or less means no progress bar; progressMax 100 with progress 40 shows
        // a determinate bar at 40%.
        if (state.progressMax > 0) {
            compat.setProgress(state.progressMax, state.progress, false);
        }
        for (NotificationAction action : actions) {
            compat.addAction(action.iconResId, action.title, action.actionIntent);
        }
        return compat.build();
    }

    /** Posts the notification under the id. */
    public void show(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // build() runs again on each call, so calling show after more setters replaces the posted
        // notification with the same id.
        manager.notify(id, build());
    }

    /**
     * Same as show, under the name some callers use.
     */
    public void notify(Context context, int id) {
        show(context, id);
    }
}
