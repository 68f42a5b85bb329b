package app.report;

import app.markup.MarkupWriter;

/**
 * The host of a SummaryFragment: told when a period is picked on the summary's chart; the
 * writer's target is the DateValue of that period.
 */
public interface SummaryCallback {

    void onPeriodSelected(MarkupWriter period);
}
