package app.ui;

import app.model.DateValue;
import app.model.TimeSpan;

/**
 * A pioneer's yearly hour quota and how far the reports have gone toward it.
 */
public final class Allocation {
    public DateValue date;
    public int kind;
    // 2 when the publisher is a regular pioneer for the year
    public int status;
    public TimeSpan quota;
    public TimeSpan remaining;
    public TimeSpan balance;
    public TimeSpan monthlyTarget;
    public int monthsLeft;

    public boolean isAllocated() {
        return quota != null;
    }
}
