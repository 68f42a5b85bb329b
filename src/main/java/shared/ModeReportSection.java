package shared;

import android.app.Activity;

import sections.ReportSection;

/** The report table of the form used from September 2023: minutes, studies, hours. */
public final class ModeReportSection extends ReportSection {
    public final int mode;

    public ModeReportSection(Activity activity, int mode) {
        super(activity);
        this.mode = mode;
    }

    @Override
    protected String[] summedColumns() {
        return new String[] {"BibleStudies", "BibleStudies2", "Hours", "HoursLDC", "TSHours", "Miles"};
    }
}
