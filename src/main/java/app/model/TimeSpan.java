/*
 * Holds a signed duration as hours, minutes, seconds and millis, normalized by the four-argument
 * constructor, which carries overflow into larger units. The arithmetic methods build a normalized
 * TimeSpan from totals and copy its fields back. Parsing and formatting use a localized separator
 * string resource, which parsing treats like ":". The sign lives in the fields themselves, so a
 * negative span keeps negative hours or minutes, and formatting prints a single leading minus.
 */
package app.model;

import android.app.Activity;
import android.content.Context;

import app.attendance.StringUtils;
import util.AppUtils;

public final class TimeSpan {
    public int hours;
    public int millis;
    public int minutes;
    public int seconds;

    public TimeSpan() {
    }

    /**
     * Adds the hours argument and minutes to the current total; for example, 1:50 shifted by (0,
     * 20) becomes 130 minutes, normalized to 2:10. Seconds and millis carry over.
     */
    public final void shiftMinutes(int hours, int minutes) {
        TimeSpan timeSpan = new TimeSpan(hours, totalMinutes() + minutes, this.seconds, this.millis);
        this.hours = timeSpan.hours;
        this.minutes = timeSpan.minutes;
        this.seconds = timeSpan.seconds;
        this.millis = timeSpan.millis;
    }

    public final void add(TimeSpan other) {
        // Totals are summed unit by unit and then normalized. For example, 1:40:40 plus 0:30:30
        // gives 130 minutes and 70 seconds, which becomes 2:11:10.
        TimeSpan sum = new TimeSpan(other.hours, totalMinutes() + other.minutes, other.seconds + this.seconds, other.millis + this.millis);
        this.hours = sum.hours;
        this.minutes = sum.minutes;
        this.seconds = sum.seconds;
        this.millis = sum.millis;
    }

    public final boolean isZero() {
        // Seconds and millis count too, so a span of a few seconds is not zero.
        return this.hours == 0 && this.minutes == 0 && this.seconds == 0 && this.millis == 0;
    }

    public final float toHours() {
        int minutes = this.minutes;
        // Seconds and millis are ignored; minutes*100/6000 equals minutes/60, so 2 h 30 min gives
        // 2.5.
        return minutes == 0 ? this.hours : (minutes * 100.0f) / 6000.0f + this.hours;
    }

    public final String toDisplayString(Context context) {
        return formatTime(context);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "";
    }

    public TimeSpan(Activity activity, String text) {
        // The localized separator is rewritten to ":" so both split the same way; text must not be
        // null.
        String normalized = "".concat(text).replace(activity.getString(2131755377), ":");
        if (!StringUtils.isNullOrEmpty(normalized)) {
            // For example, "1:30:15" gives 1 h 30 min 15 s. Each part goes through
            // AppUtils.parseIntSafe with 0 as its first argument, millis is never set, and empty
            // text leaves every field 0.
            String[] parts = normalized.split(":");
            if (parts.length == 1 && normalized.length() == 5) {
                // No recognized separator: hours and minutes sit at fixed positions
                this.hours = AppUtils.parseIntSafe(0, normalized.substring(0, 2));
                this.minutes = AppUtils.parseIntSafe(0, normalized.substring(3, 5));
            } else {
                this.hours = AppUtils.parseIntSafe(0, parts[0]);
                this.minutes = 0;
                if (parts.length > 1) {
                    this.minutes = AppUtils.parseIntSafe(0, parts[1]);
                }
                this.seconds = 0;
                if (parts.length > 2) {
                    this.seconds = AppUtils.parseIntSafe(0, parts[2]);
                }
            }
        }
    }

    public final String formatTime(Context context) {
        String string = context.getString(2131755377);
        boolean equals = string.equals(":");
        StringBuilder sb = new StringBuilder();
        // The sign comes from the total and the fields print as absolute values, so -1 h -30 min
        // prints as -1, the separator, then 30.
        if (totalMinutes() < 0) {
            sb.append("-");
        }
        sb.append(Math.abs(this.hours));
        sb.append(string);
        int minutes = this.minutes;
        // Minutes print zero-padded to two digits and followed by a second string resource when
        // they are non-zero or when the separator is exactly ":". So 3 h 0 min prints "3:00" plus
        // that suffix, but only "3" and the separator under any other separator.
        if (minutes != 0 || equals) {
            sb.append(String.format("%02d", Integer.valueOf(Math.abs(Math.abs(minutes)))));
            sb.append(context.getString(2131755716));
        }
        return sb.toString();
    }

    public final String format(Context context) {
        return formatTime(context);
    }

    /** Sets hours and minutes (carries applied); seconds and millis become 0. */
    public final void set(int hours, int minutes) {
        // For example, set(0, 150) yields 2 h 30 min.
        TimeSpan timeSpan = new TimeSpan(hours, minutes, 0, 0);
        this.hours = timeSpan.hours;
        this.minutes = timeSpan.minutes;
        this.seconds = 0;
        this.millis = 0;
    }

    public final boolean isEmpty() {
        return isZero();
    }

    /** The length in minutes, negative for a negative span. */
    public final int getValue() {
        return totalMinutes();
    }

    public final int totalMinutes() {
        return (this.hours * 60) + this.minutes;
    }

    public TimeSpan(int hours, int minutes, int seconds, int millis) {
        // Millis beyond 999 carry into seconds. When no seconds remain, only hours and minutes are
        // rebalanced, so (1, 75, 0, 0) gives 2 h 15 min; otherwise everything is turned into
        // seconds, so (0, 0, 3725, 0) gives 1 h 2 min 5 s. Java's / and % truncate toward zero, so
        // (0, -90, 0, 0) gives -1 h -30 min.
        this.millis = millis % 1000;
        int totalSeconds = (millis / 1000) + seconds;
        if (totalSeconds == 0) {
            int total = (hours * 60) + minutes;
            this.hours = total / 60;
            this.minutes = total % 60;
            this.seconds = 0;
            return;
        }
        int total = (minutes * 60) + (hours * 3600) + totalSeconds;
        int wholeHours = total / 3600;
        this.hours = wholeHours;
        int rest = total - (wholeHours * 3600);
        this.minutes = rest / 60;
        this.seconds = rest % 60;
    }
}
