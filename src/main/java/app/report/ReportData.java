package app.report;

import java.util.ArrayList;

import app.model.DateValue;
import app.ui.Allocation;
import spreadsheet.CardTotals;

/**
 * Report figures of a publisher or of the congregation over a period, with the chart entries,
 * averages and totals the summary screens show.
 */
public final class ReportData {
    public ReportStats stats = new ReportStats();
    public Summary summary;
    // the summary card of the whole period (older report format only)
    public Summary cellData;
    // the yearly analysis figures of the congregation
    public CardTotals s10;
    public Allocation allocation;
    public DateValue startDate;
    public Integer publisherCount = 0;
    public boolean monthLocked;
    public boolean hasAdjustments;
    public boolean hasData;
    public boolean newFormat;
    public ArrayList barEntries;
    public ArrayList mainEntries;
    public ArrayList auxiliaryBarEntries;
    public ArrayList studyEntries;
    public ArrayList pioneerEntries;
    public ArrayList auxiliaryEntries;
}
