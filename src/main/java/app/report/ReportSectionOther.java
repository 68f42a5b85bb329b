package app.report;

import android.app.Activity;

import sections.ReportSection;

/** The report table of the form used until August 2023: placements, videos, hours, visits, studies. */
public final class ReportSectionOther extends ReportSection {
    public ReportSectionOther(Activity activity) {
        super(activity);
    }

    @Override
    protected String[] summedColumns() {
        return new String[] {"Placements", "Video", "Hours", "ReturnVisits", "BibleStudies", "BibleStudies2",
                "HoursLDC", "TSHours", "Miles"};
    }
}
