package app.report;

import app.markup.MarkupWriter;
import app.model.DateValue;

/** Meeting attendance of one month, tallied per week for each of the two weekly meetings. */
public final class MonthlyAttendance {
    public DateValue date;
    public int flag;
    public final MarkupWriter firstMeeting = new MarkupWriter();
    public final MarkupWriter secondMeeting = new MarkupWriter();
}
