package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.service.secretary.R;

/** Makes the app's notification channels (from Android 8) and gives their ids. */
public final class NotificationChannelHelper {

    private NotificationChannelHelper() {
    }

    /** Registers the channel (named by the resource) if it is new, and returns it; null before Android 8. */
    public static NotificationChannel createChannel(int nameRes, String channelId, Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel(channelId);
        if (channel == null) {
            channel = new NotificationChannel(channelId, context.getString(nameRes), NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        return channel;
    }

    /** The id of the channel, registered first when needed. */
    public static String getChannelId(int nameRes, String channelId, Context context) {
        createChannel(nameRes, channelId, context);
        return channelId;
    }

    /** The channel of the reminders (newly baptized publishers and the like). */
    public static String getChannelId(Context context) {
        return getChannelId(R.string.channel_reminders, "Reminder", context);
    }
}
