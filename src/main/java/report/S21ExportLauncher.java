package report;

import app.model.DateValue;
import app.model.PublisherFilter;
import app.pdf.forms.Job;
import app.report.PublisherNotifyTask;

import com.service.secretary.PublisherListActivity;

/**
 * Starts the bulk S-21 export of the listed (or checked) publishers in the background, with its
 * progress notification; run directly, or once the user has seen the recommended-form advice.
 */
public final class S21ExportLauncher implements Job {

    public final int filterId;
    public final PublisherListActivity activity;
    public final String sortOrder;
    public final String checkedIds;
    public final DateValue date;
    public final PublisherFilter group;
    public final boolean s21Enabled;

    public S21ExportLauncher(int filterId, PublisherListActivity activity, String sortOrder, String checkedIds,
                             DateValue date, PublisherFilter group, boolean s21Enabled) {
        this.filterId = filterId;
        this.activity = activity;
        this.sortOrder = sortOrder;
        this.checkedIds = checkedIds;
        this.date = date;
        this.group = group;
        this.s21Enabled = s21Enabled;
    }

    public void launch() {
        new Thread(new PublisherNotifyTask(filterId, activity, sortOrder, checkedIds, date, group, s21Enabled)).start();
    }

    @Override
    public void execute() {
        launch();
    }
}
