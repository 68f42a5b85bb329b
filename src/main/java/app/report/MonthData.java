package app.report;

import java.util.ArrayList;

import app.database.AttendanceFilter;
import app.markup.MarkupWriter;
import app.model.DateValue;

/**
 * Meeting attendance of one month, or of a period month by month for the chart: the filter and
 * date it was read for, the totals of the two meeting kinds, and one bar per month.
 */
public final class MonthData {
    public AttendanceFilter filter;
    public DateValue date;
    // the period type it was built for
    public int period;
    // the first month of the chart; x values count the months from it
    public DateValue axisLabels;
    public ArrayList firstSeries;
    public ArrayList secondSeries;
    // totals of the midweek (attendance) and weekend (attendance2) meetings
    public MarkupWriter attendance = new MarkupWriter();
    public MarkupWriter attendance2 = new MarkupWriter();
}
