package app.drawer;

import android.view.View;
import android.widget.ImageView;
import android.widget.QuickContactBadge;

import androidx.drawerlayout.widget.DrawerLayout;

import app.tasks.TaskDispatcher;

import com.google.api.client.util.LoggingByteArrayOutputStream;
import com.google.api.client.util.LoggingOutputStream;
import com.google.api.client.util.StreamingContent;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each constructor gives owner, extra and mode a different meaning. Each method casts them to the
 * types its own constructor stored.
 */
public final class LoggingContent implements StreamingContent {
    public Object delegate;
    public final Object owner;
    public final Object extra;
    public final int mode;

    // Drag callback for a drawer; extra holds the task run when the drawer peeks.
    public LoggingContent(DrawerLayout owner, int gravity) {
        this.mode = gravity;
        this.owner = owner;
        this.extra = new TaskDispatcher(2, this);
    }

    // Keeps the dragged drawer within its own edge of the layout (3 is the left gravity).
    public int clampViewPositionHorizontal(View child, int left) {
        DrawerLayout layout = (DrawerLayout) owner;
        if (layout.checkDrawerViewAbsoluteGravity(child, 3)) {
            // For a 300-pixel drawer, left stays within -300..0, which runs from fully hidden to
            // fully open.
            return Math.max(-child.getWidth(), Math.min(left, 0));
        }
        int width = layout.getWidth();
        // With a 1080-pixel layout and a 300-pixel drawer, left stays within 780..1080.
        return Math.max(width - child.getWidth(), Math.min(left, width));
    }

    // Turns the drawer position into its visible fraction and hides it when fully closed.
    public void onViewPositionChanged(View changedView, int left) {
        float alpha;
        int childWidth = changedView.getWidth();
        DrawerLayout layout = (DrawerLayout) owner;
        int offset = layout.checkDrawerViewAbsoluteGravity(changedView, 3) ? left + childWidth : layout.getWidth() - left;
        // offset is the visible width. A 300-pixel left drawer at left -150 gives 150, so the
        // fraction is 0.5.
        alpha = (float) offset / (float) childWidth;
        layout.setDrawerViewOffset(changedView, alpha);
        changedView.setVisibility(alpha == 0.0F ? View.INVISIBLE : View.VISIBLE);
        layout.invalidate();
    }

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
        LoggingByteArrayOutputStream writer = loggingOutputStream.logStream;
        try {
            ((StreamingContent) delegate).writeTo(loggingOutputStream);
        } finally {
            // Closing the log buffer in finally emits the log even when the delegate throws. out
            // is flushed here, not closed.
            writer.close();
        }
        out.flush();
    }

    /**
     * delegate is left null in this form.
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
