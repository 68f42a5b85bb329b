package app.report;

import android.os.Bundle;

import spreadsheet.CardTotals;

/**
 * Told of the answer of the territory app to the S-10 request of a service-year card: its result
 * code and extras (null when no app answered).
 */
public interface ReportInfo {
	void onReportInfo(CardTotals report, int resultCode, Bundle extras);
}
