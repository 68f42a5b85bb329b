package tasks;

import app.action.ExportType;
import app.pdf.forms.Job;
import app.report.PublisherReportFragment;

import report.PublisherTabsAdapter;

/**
 * Runs once the user has seen the advice about the recommended S-21 form: shares or exports the
 * reports of the publisher page's report tab.
 */
public final class RecommendedFormCallback implements Job {

    public final PublisherTabsAdapter tabs;
    public final ExportType action;
    public final String name;
    public final boolean confirmed;

    public RecommendedFormCallback(PublisherTabsAdapter tabs, ExportType action, String name, boolean confirmed) {
        this.tabs = tabs;
        this.action = action;
        this.name = name;
        this.confirmed = confirmed;
    }

    @Override
    public void execute() {
        PublisherReportFragment fragment = tabs.reportFragment;
        if (fragment != null) {
            PublisherReportFragment.shareReports(action, name, fragment.getActivity(),
                    fragment.publisherId, fragment.period, fragment.option);
        }
    }
}
