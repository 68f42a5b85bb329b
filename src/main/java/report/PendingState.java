package report;

import app.model.DateValue;

import com.service.secretary.PublisherDetailActivity;

/**
 * The periods and option a publisher page showed before a year header was tapped, so that back
 * can return to them; changed tells whether there is anything to return to.
 */
public final class PendingState {

    public final PublisherDetailActivity activity;
    public boolean changed;
    public DateValue listDate;
    public DateValue totalDate;
    public int option;

    public PendingState(PublisherDetailActivity activity) {
        this.activity = activity;
    }
}
