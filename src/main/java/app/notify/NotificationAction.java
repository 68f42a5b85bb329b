/*
 * Describes a notification action with an icon, a normalized title, a pending intent and an empty
 * extras bundle. The constructor wraps a nonzero resource id in an IconCompat and keeps the id
 * when the icon proves to be a resource; getIcon later rebuilds the icon from that id if the icon
 * field was cleared.
 */
package app.notify;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import java.lang.reflect.InvocationTargetException;

public final class NotificationAction {

  public final PendingIntent actionIntent;
  public final boolean isContextual;
  public final Bundle extras;
  public final CharSequence title;
  public IconCompat icon;
  public int iconResId;
  public boolean isEnabled;

  public NotificationAction(int icon, String title, PendingIntent pendingIntent) {
    final Bundle bundle = new Bundle();
    this.isEnabled = true;
    // An id of 0 means no icon, so icon stays null and iconResId stays 0.
    this.icon = icon == 0 ? null : IconCompat.createWithResource(null, "", icon);
    IconCompat iconCompat = this.icon;
    if (iconCompat != null) {
      // An unknown type is read from the platform icon
      int type = iconCompat.getType();
      // Type -1 is IconCompat's unknown type, so from API 23 the platform Icon is asked instead:
      // directly from API 28, where Icon.getType is public, and by reflection before that, keeping
      // -1 if the reflective call fails.
      if (type == -1) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 23) {
          Icon platformIcon = iconCompat.toIcon();
          if (sdk >= 28) {
            type = platformIcon.getType();
          } else {
            try {
              type = (Integer) platformIcon.getClass().getMethod("getType", null).invoke(platformIcon, null);
            } catch (IllegalAccessException e) {
              Log.e("IconCompat", "Unable to get icon type " + platformIcon, e);
              type = -1;
            } catch (InvocationTargetException e) {
              Log.e("IconCompat", "Unable to get icon type " + platformIcon, e);
              type = -1;
            } catch (NoSuchMethodException e) {
              Log.e("IconCompat", "Unable to get icon type " + platformIcon, e);
              type = -1;
            }
          }
        }
      }
      // Type 2 is the resource type; only then is the id stored for getIcon to reuse.
      if (type == 2) {
        this.iconResId = iconCompat.getResId();
      }
    }
    this.title = NotificationCompatBuilder.normalizeText(title);
    this.actionIntent = pendingIntent;
    this.extras = bundle;
    this.isEnabled = true;
    this.isContextual = true;
  }

  /**
   * Recreates the icon lazily when it is null but a resource id is stored; with no id it returns
   * null.
   */
  public final IconCompat getIcon() {
    if (icon == null && iconResId != 0) {
      icon = IconCompat.createWithResource(null, "", iconResId);
    }
    return icon;
  }
}
