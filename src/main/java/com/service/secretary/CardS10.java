package com.service.secretary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.DateValue;

import receiver.S10ResultReceiver;

import spreadsheet.CardTotals;

import app.report.ReportInfo;

/**
 * Card view that inflates card_s10 into itself and keeps the text views found in it. The data
 * starts null and must be set by the caller.
 */
public class CardS10 extends LinearLayout {
	public final Context context;
    public final TextView firstOptionalText;
    public final TextView secondOptionalText;

    public final TextView firstRowText;
    public final TextView secondRowText;
    public final TextView thirdRowText;
    public final TextView yearText;
    public final TextView fourthRowText;
    public final TextView fifthRowText;
    public final TextView firstExtraRow;
    public final TextView secondExtraRow;
    public final TextView totalText;

    public CardTotals data = null;
    
	/**
	 * Throws if data has not been assigned yet. The cast assumes data.date holds a DateValue.
	 */
	public DateValue getDate() {
		return (DateValue) data.date;
	}

    public CardS10(Context ctx, AttributeSet attr) {
        super(ctx, attr);

        // Attaching to this layout must come first, so the findViewById lookups below can find the
        // inflated children.
        LayoutInflater.from(ctx).inflate(R.layout.card_s10, this, true);
        context = ctx;
        
        firstOptionalText = (TextView) findViewById(R.id.textCardTitle);
        secondOptionalText = (TextView) findViewById(R.id.textCardSubtitle);
        
        firstRowText = (TextView) findViewById(R.id.textDay);
        secondRowText = (TextView) findViewById(R.id.textMonth);
        thirdRowText = (TextView) findViewById(R.id.textYear);
        yearText = (TextView) findViewById(R.id.textServiceYear);
        fourthRowText = (TextView) findViewById(R.id.textHour);
        fifthRowText = (TextView) findViewById(R.id.textMinute);
        firstExtraRow = (TextView) findViewById(R.id.textMeetingInfo);
        secondExtraRow = (TextView) findViewById(R.id.textLocation);
        TextView chairpersonView = (TextView) findViewById(R.id.TextViewChairperson);
        totalText = (TextView) findViewById(R.id.textViewPublishers);
    }

    /**
     * Sends an explicit ordered broadcast to a receiver class in another package, keyed by the
     * report's service year.
     */
    public static void loadDetails(Context ctx, CardTotals report, ReportInfo info) {
	    Intent intent = new Intent();
        intent.setClassName("com.servico.territorios", "com.servico.territorios.AlarmReceiver");
		intent.setAction("com.servico.territorios.S10");
		intent.putExtra("ServiceYear", report.serviceYear);
		// A matching broadcast that is still undelivered is replaced by this one instead of being
		// queued again.
		intent.setFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);

		S10ResultReceiver resultReceiver = new S10ResultReceiver(report, info);
	    // Because the broadcast is ordered, resultReceiver runs last and sees the final result. That result
	    // starts as RESULT_OK with no data.
	    ctx.sendOrderedBroadcast(intent, null, resultReceiver, null, Activity.RESULT_OK, null, null);
    }
}
