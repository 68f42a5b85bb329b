/*
 * Attaches an expanded big-text style, showing the text held in bigText, to the platform builder
 * wrapped by a NotificationBuilder.
 */
package app.notify;

import android.app.Notification;
import android.os.Build;

import notification.NotificationBuilder;
import style.NotificationStyle;

/**
 * Helper for constructing notifications with {@link Notification.Style Notification.Styles}.
 *
 * @see Notification.Builder#setStyle(Notification.Style)
 * @see Notification.Style
 */
public final class BigTextStyleCompat extends NotificationStyle {

  public CharSequence bigText;

  @Override
  public final void apply(NotificationBuilder builder) {
    // Notification.BigTextStyle needs API 16, so older devices get no style; its constructor binds
    // the style to the builder, so the object need not be kept.
    if (Build.VERSION.SDK_INT >= 16) {
      new Notification.BigTextStyle(builder.platformBuilder)
          .setBigContentTitle(null)
          .bigText(bigText);
    }
  }
}
