package report;

/**
 * The attendance list screen as its lists see it: clear the shown rows, or reload them after a
 * change.
 */
public interface ReportListener {
	void clearAdapter();

	void onRefreshRequested();
}
