package app.notify;

import android.app.Notification;
import android.app.PendingIntent;

/**
 * The settings of a notification kept apart from the platform builder, for a device without
 * one (notification.NotificationBuilder.compatBuilder). notification.NotificationBuilder.build
 * turns them into the notification.
 */
public final class NotificationCompatBuilder {

    /** Texts longer than this are cut, as the system does not show more. */
    public static final int MAX_TEXT_LENGTH = 5 * 1024;

    /** The notification being filled: its tickerText, flags and so on. */
    public final Notification notification = new Notification();
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public int color;
    public String category;
    public String groupKey;
    public boolean groupSummary;
    public int priority;
    public int progress;
    public int progressMax;

    public NotificationCompatBuilder() {
        notification.when = System.currentTimeMillis();
    }

    /** Sets a Notification.FLAG_* flag. */
    public void addFlag(int flag) {
        notification.flags |= flag;
    }

    public void setFlag(int flag) {
        addFlag(flag);
    }

    /** The text cut to MAX_TEXT_LENGTH characters; null stays null. */
    public static CharSequence limitCharSequenceLength(CharSequence text) {
        if (text != null && text.length() > MAX_TEXT_LENGTH) {
            return text.subSequence(0, MAX_TEXT_LENGTH);
        }
        return text;
    }

    public static CharSequence limitLength(CharSequence text) {
        return limitCharSequenceLength(text);
    }

    public static CharSequence normalizeText(CharSequence text) {
        return limitCharSequenceLength(text);
    }

    public static CharSequence trimText(CharSequence text) {
        return limitCharSequenceLength(text);
    }
}
