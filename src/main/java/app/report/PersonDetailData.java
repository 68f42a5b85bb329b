package app.report;

import app.model.DateValue;

/** What the person detail screen shows beside the stored record: key dates and the notes history. */
public final class PersonDetailData {
    public DateValue disfellowshipDate = new DateValue();
    public DateValue baptismDate = new DateValue();
    // One "\n"-led line per entry; null when there is none.
    public StringBuilder history;
}
