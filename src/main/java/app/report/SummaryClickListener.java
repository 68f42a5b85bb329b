package app.report;

import android.view.View;

/**
 * Click on the monthly total card (0) or the service-year card (1) of the congregation summary:
 * opens the detail list for the month shown, or for the service year of the S-10 card.
 */
public final class SummaryClickListener implements View.OnClickListener {
	public final CongregationSummaryFragment fragment;
	public final int card;

	public SummaryClickListener(CongregationSummaryFragment fragment, int card) {
		this.fragment = fragment;
		this.card = card;
	}

	@Override
	public void onClick(View v) {
		if (card == 0)
			fragment.openDetailList(fragment.date, false);
		else if (fragment.s10Card.data != null)
			fragment.openDetailList(fragment.s10Card.getDate(), true);
	}
}
