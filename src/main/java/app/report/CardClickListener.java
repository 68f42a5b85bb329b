package app.report;

import android.view.View;

/**
 * Click on one of the six count cards of the congregation detail: opens the publisher list with
 * the card's index as its option.
 */
public final class CardClickListener implements View.OnClickListener {
	public final CongregationDetailFragment fragment;
	public final int option;

	public CardClickListener(CongregationDetailFragment fragment, int option) {
		this.fragment = fragment;
		this.option = option;
	}

	@Override
	public void onClick(View v) {
		CongregationDetailFragment.openPublisherList(fragment, option);
	}
}
