package com.service.secretary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.DateValue;

import receiver.CellText;

import spreadsheet.CardTotals;

import app.report.ReportInfo;

/**
 * Card view that inflates card_s10 into itself and keeps the text views found in it. The report
 * starts null and must be set by the caller.
 */
public class CardS10 extends LinearLayout {
	public final Context context;
    public final TextView titleView;
    public final TextView subtitleView;

    public final TextView dayView;
    public final TextView monthView;
    public final TextView yearView;
    public final TextView weekView;
    public final TextView hourView;
    public final TextView minuteView;
    public final TextView noteView;
    public final TextView locationView;
    public final TextView countView;

    public CardTotals report = null;
    
	/**
	 * Throws if report has not been assigned yet. The cast assumes report.date holds a DateValue.
	 */
	public DateValue getDate() {
		return (DateValue) report.date;
	}

    public CardS10(Context ctx, AttributeSet attr) {
        super(ctx, attr);

        // Attaching to this layout must come first, so the findViewById lookups below can find the
        // inflated children.
        LayoutInflater.from(ctx).inflate(R.layout.card_s10, this, true);
        context = ctx;
        
        titleView = (TextView) findViewById(R.id.textCardTitle);
        subtitleView = (TextView) findViewById(R.id.textCardSubtitle);
        
        dayView = (TextView) findViewById(R.id.textDay);
        monthView = (TextView) findViewById(R.id.textMonth);
        yearView = (TextView) findViewById(R.id.textYear);
        weekView = (TextView) findViewById(R.id.textServiceYear);
        hourView = (TextView) findViewById(R.id.textHour);
        minuteView = (TextView) findViewById(R.id.textMinute);
        noteView = (TextView) findViewById(R.id.textMeetingInfo);
        locationView = (TextView) findViewById(R.id.textLocation);
        TextView chairpersonView = (TextView) findViewById(R.id.TextViewChairperson);
        countView = (TextView) findViewById(R.id.textViewPublishers);
    }

    /**
     * Sends an explicit ordered broadcast to a receiver class in another package, keyed by the
     * report's service year.
     */
    public static void sendServiceYearBroadcast(Context ctx, CardTotals report, ReportInfo info) {
	    Intent intent = new Intent();
        intent.setClassName("com.servico.territorios", "com.servico.territorios.AlarmReceiver");
		intent.setAction("com.servico.territorios.S10");
		intent.putExtra("ServiceYear", report.serviceYear);
		// A matching broadcast that is still undelivered is replaced by this one instead of being
		// queued again.
		intent.setFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);

		CellText reset = new CellText(report, info);
	    // Because the broadcast is ordered, reset runs last and sees the final result. That result
	    // starts as RESULT_OK with no data.
	    ctx.sendOrderedBroadcast(intent, null, reset, null, Activity.RESULT_OK, null, null);
    }
}
