package app.support;

/** The settings of a notification kept by the app's builder when no platform builder is present. */
public final class NotificationState {
    // Longer texts are cut to this many characters, as the platform does.
    private static final int MAX_TEXT_LENGTH = 5 * 1024;

    public CharSequence contentText;
    public int color;
    public String category;
    public String groupKey;
    public int priority;
    public int progressMax;
    public int progress;
    public int flags;

    public void setFlag(int flag) {
        flags |= flag;
    }

    public static CharSequence trimText(CharSequence text) {
        if (text == null || text.length() <= MAX_TEXT_LENGTH) {
            return text;
        }
        return text.subSequence(0, MAX_TEXT_LENGTH);
    }
}
