/*
 * Shows congregation report details for one ReportStats item, using layout and binding helpers
 * inherited from ReportSummaryView.
 */
package com.service.secretary;

import android.content.Context;
import android.util.AttributeSet;

import app.report.ReportStats;
import app.report.ReportSummaryView;

public class CardReportCongregationDetail extends ReportSummaryView
{
    public CardReportCongregationDetail(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflateLayout(R.layout.card_report_congregation_detail);
    }

    /**
     * Hides the card for a null item or an active item with zero count; otherwise it binds the
     * item and appends its built stats, each with a fresh StringBuilder.
     */
    public final void bindReport(ReportStats item)
    {
        if (item == null)
        {
            setVisibility(GONE);
        }
        else if (item.active && item.count == 0)
        {
            setVisibility(GONE);
        }
        else
        {
            bindItem(item, new StringBuilder());
            appendSummary(item.buildStats(), new StringBuilder());
        }
    }
}
