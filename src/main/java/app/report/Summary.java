package app.report;

import app.model.DateValue;
import app.model.TimeSpan;

/**
 * Monthly averages of a group of reports (a publisher, a group or the congregation over a
 * period): per month on average, placements, video showings (pictures), return visits, Bible
 * studies (two kinds), distance and the counted time (preaching time and credit).
 */
public class Summary {

    /** Heading: the period, the group's or the publisher's name. */
    public String title;
    /** Extra line under the averages (such as the names it covers), or null. */
    public String note;
    /** The period the averages cover. */
    public DateValue params;

    public float count;
    public float volunteerCount;
    public float placements;
    public float pictures;
    public float returnVisits;
    public float bibleStudies;
    public float bibleStudies2;
    public float distance;
    public TimeSpan preachTime = new TimeSpan();
    public TimeSpan credit = new TimeSpan();
    public TimeSpan totalTime = new TimeSpan();

    /** 2 when every counted month has a pioneer report, else 0. */
    public int pioneerStatus;
    public float reportedRatio;
    public float missedRatio;

    /** True when any average is not zero. */
    public boolean hasValues() {
        return count != 0 || volunteerCount != 0 || placements != 0 || pictures != 0 || returnVisits != 0
                || bibleStudies != 0 || bibleStudies2 != 0 || distance != 0
                || !preachTime.isZero() || !credit.isZero() || !totalTime.isZero();
    }
}
