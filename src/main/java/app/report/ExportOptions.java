package app.report;

import app.model.DateValue;

/**
 * The choices of the congregation-file export (SaveOptionsListener sets them, DispatchRunnable's
 * export kind and AttendanceDatabase.queryActivePublishers read them).
 */
public final class ExportOptions {
    /** S-21 cards as PDF forms; otherwise as spreadsheets. */
    public boolean asPdf;
    public boolean includeS88;
    public boolean includePublisherList;
    public boolean includeGroupSheet;
    /** The first month whose reports go into each S-21. */
    public DateValue date;
    /**
     * When positive, only publishers not marked irregular (Irregular below 6) or with a report in
     * the last this many months are exported; 0 takes every active publisher.
     */
    public int irregularMonths;
}
