/*
 * Gathers static one-line wrappers around platform calls on typed arrays, drawables and
 * notification builders, plus a channel id lookup; none of them keeps state, so they can be called
 * in any order.
 */
package app.notify;

import android.app.Notification;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public abstract class NotificationCompatHelper {

  /**
   * Reads the type of index 0 only.
   */
  public static int getFirstType(TypedArray typedArray) {
    return typedArray.getType(0);
  }

  public static void setHotspot(float x, float y, Drawable drawable) {
    drawable.setHotspot(x, y);
  }

  /**
   * Marks the notification as belonging to a running background service.
   */
  public static void setServiceCategory(Notification.Builder builder) {
    builder.setCategory(Notification.CATEGORY_SERVICE);
  }

  /** The id of the channel (named by the resource), registered first when needed. */
  public static String createChannelId(int nameRes, String channelId, android.content.Context context) {
    return notification.NotificationChannelHelper.getChannelId(nameRes, channelId, context);
  }

  /**
   * The ARGB int becomes the builder's accent color.
   */
  public static void setColor(Notification.Builder builder, int primaryDark) {
    builder.setColor(primaryDark);
  }
}
