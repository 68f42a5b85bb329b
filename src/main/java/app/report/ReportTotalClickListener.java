/*
 * Handles a click on the congregation total card. Mode 0 opens its adjustments; any other mode
 * shows a cancellable dialog listing actions, which DialogActionListener then runs against the
 * same report.
 */
package app.report;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import common.AppUtils;
import app.model.DialogActionListener;
import app.model.FileListAdapter;
import app.model.IndexedItem;

import com.service.secretary.CardReportCongregationTotal;

import java.util.ArrayList;

public final class ReportTotalClickListener implements View.OnClickListener {
    public final int mode;
    public final CardReportCongregationTotal report;

    public ReportTotalClickListener(CardReportCongregationTotal report, int mode) {
        this.mode = mode;
        this.report = report;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CardReportCongregationTotal report = this.report;
        switch (mode) {
            case 0:
                report.openAdjustments();
                return;
            default:
                int i = CardReportCongregationTotal.DEFAULT_VALUE;
                report.getClass();
                ArrayList arrayList = new ArrayList();
                Context context = report.context;
                // Entries carry the ids -17 and -15, and -16 is added only when reportState.s10 is
                // set; the listener receives this list with code 7 and false.
                arrayList.add(new IndexedItem(-17, context.getString(2131755511), context.getString(2131755624)));
                arrayList.add(new IndexedItem(-15, context.getString(2131755557), context.getString(2131755558)));
                if (report.reportState.s10 != null) {
                    arrayList.add(new IndexedItem(-16, context.getString(2131755498), context.getString(2131755528)));
                }
                // The same list is passed twice to FileListAdapter, and the negative button has no
                // listener, so it only closes the dialog.
                new AlertDialog.Builder(context).setTitle(2131755305).setIcon(AppUtils.getTintedIcon(context, 2131230875)).setAdapter(new FileListAdapter(context, arrayList, arrayList, context), new DialogActionListener(report, arrayList, 7, false)).setCancelable(true).setNegativeButton(17039360, null).show();
                return;
        }
    }
}
