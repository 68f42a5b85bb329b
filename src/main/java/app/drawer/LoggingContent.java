/*
 * Wraps a StreamingContent so that whatever it writes also passes through a LoggingOutputStream
 * built with the stored Logger, Level and content length. The four fields mean different things
 * depending on the constructor: the first constructor stores what writeTo needs, and the other two
 * store a title, a view or badge and a fixed number.
 */
package app.drawer;

import android.widget.ImageView;
import android.widget.QuickContactBadge;

import com.google.api.client.util.LoggingByteArrayOutputStream;
import com.google.api.client.util.LoggingOutputStream;
import com.google.api.client.util.StreamingContent;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import androidx.drawerlayout.widget.DrawerLayout;
import app.tasks.TaskDispatcher;

public final class LoggingContent implements StreamingContent {
    /**
     * Field types depend on the constructor, and writeTo casts them, so it works only on objects
     * built by the StreamingContent constructor.
     */
    public Object delegate;
    public final Object owner;
    public final Object extra;
    public final int mode;

    public LoggingContent(StreamingContent delegate, Logger logger, Level level, int contentLength) {
        this.delegate = delegate;
        this.owner = logger;
        this.extra = level;
        this.mode = contentLength;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        int contentLength = mode;
        Logger logger = (Logger) owner;
        Level level = (Level) extra;
        LoggingOutputStream loggingOutputStream = new LoggingOutputStream(out, logger, level, contentLength);
        LoggingByteArrayOutputStream writer = loggingOutputStream.getLogStream();
        try {
            ((StreamingContent) delegate).writeTo(loggingOutputStream);
        } finally {
            // The log stream is closed in finally, even when the delegate throws; out is flushed
            // only after a successful write.
            writer.close();
        }
        out.flush();
    }

    /**
     * Leaves delegate null.
     */
    public LoggingContent(String title, ImageView view) {
        this.extra = title;
        this.owner = view;
        this.mode = 2131230854;
    }

    public LoggingContent(String title, String number, QuickContactBadge badge) {
        this.delegate = title;
        this.extra = number;
        this.owner = badge;
        this.mode = 2131230869;
    }
}
