package app.report;

import app.markup.MarkupWriter;

/**
 * The SummaryCallback of a summary with no activity attached: does nothing.
 */
public final class NoOpListener implements SummaryCallback {

    @Override
    public void onPeriodSelected(MarkupWriter period) {
    }
}
