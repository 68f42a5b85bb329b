package app.model;

import com.service.secretary.MainActivity;

import presenter.PresenterOwner;

/**
 * Receiver of the clicks on the main screen's quick buttons.
 */
public final class ReportPresenter implements PresenterOwner {
    public final MainActivity activity;

    public ReportPresenter(MainActivity activity) {
        this.activity = activity;
    }
}
