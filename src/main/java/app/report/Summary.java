package app.report;

import java.util.ArrayList;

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

    /** The summaries (one per month or group) that getAverage averages. */
    public ArrayList<Summary> averageValues = new ArrayList<>();
    /** The value range the summary's chart shows (CardGraphTotal.valueRange). */
    public Object graphRange;

    /** A summary whose figures are the means of those of averageValues. */
    public Summary getAverage() {
        Summary average = new Summary();
        average.title = title;
        average.params = params;
        int n = averageValues.size();
        if (n == 0) {
            return average;
        }
        int preachMinutes = 0;
        int creditMinutes = 0;
        int totalMinutes = 0;
        for (Summary value : averageValues) {
            average.count += value.count / n;
            average.volunteerCount += value.volunteerCount / n;
            average.placements += value.placements / n;
            average.pictures += value.pictures / n;
            average.returnVisits += value.returnVisits / n;
            average.bibleStudies += value.bibleStudies / n;
            average.bibleStudies2 += value.bibleStudies2 / n;
            average.distance += value.distance / n;
            preachMinutes += value.preachTime.totalMinutes();
            creditMinutes += value.credit.totalMinutes();
            totalMinutes += value.totalTime.totalMinutes();
        }
        average.preachTime.set(0, Math.round((float) preachMinutes / n));
        average.credit.set(0, Math.round((float) creditMinutes / n));
        average.totalTime.set(0, Math.round((float) totalMinutes / n));
        return average;
    }

    /** True when any average is not zero. */
    public boolean hasValues() {
        return count != 0 || volunteerCount != 0 || placements != 0 || pictures != 0 || returnVisits != 0
                || bibleStudies != 0 || bibleStudies2 != 0 || distance != 0
                || !preachTime.isZero() || !credit.isZero() || !totalTime.isZero();
    }
}
