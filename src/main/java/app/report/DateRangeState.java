package app.report;

import app.model.DateValue;

/**
 * A publisher's disfellowshipped date range while it is edited: the range as edited and the range
 * as loaded, so that saving writes only a change.
 */
public final class DateRangeState {
    // the disfellowshipped row id (-1 when the publisher has none yet) and the edited dates
    public long rangeId;
    public DateValue startDate = new DateValue();
    public DateValue endDate = new DateValue();
    // the same range as it was loaded
    public long secondRangeId;
    public DateValue secondStartDate = new DateValue();
    public DateValue secondEndDate = new DateValue();

    public DateRangeState() {
    }

    public DateRangeState(long rangeId) {
        this.rangeId = rangeId;
        this.secondRangeId = rangeId;
    }
}
