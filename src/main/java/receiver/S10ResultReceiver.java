package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.report.ReportInfo;
import spreadsheet.CardTotals;

/**
 * Last receiver of the ordered S-10 broadcast: hands the final result on to the card's ReportInfo.
 */
public final class S10ResultReceiver extends BroadcastReceiver {
	public final CardTotals report;
	public final ReportInfo info;

	public S10ResultReceiver(CardTotals report, ReportInfo info) {
		this.report = report;
		this.info = info;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		info.onReportInfo(report, getResultCode(), getResultExtras(false));
	}
}
