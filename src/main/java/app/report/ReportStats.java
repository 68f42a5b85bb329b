/*
 * Collects totals for one report period and turns them into averages. Callers set name, params,
 * the sums, count and the TimeSpan counters. buildStats then divides each of them by count into a
 * new Summary. isFilterValid separately checks filter against the period in params.
 */
package app.report;

import common.AppUtils;
import app.compat.SecretaryUtils;
import app.model.DateValue;
import app.model.TimeSpan;

public final class ReportStats {
    public DateValue params;
    public String name;

    public long timestamp;

    public boolean pending;
    public boolean active;
    // the period type of the figures (1 a month, 5 a service year ...)
    public int periodType;
    public boolean flagB;
    public boolean flagC;
    public boolean flagD;
    public boolean flagE;
    public boolean flagF;
    public boolean flagG;

    public int filter;
    public int category;

    public int sumA;
    public int sumB;
    public int sumC;
    public int sumD;
    public int sumE;

    public int countB;
    public int countC;
    public int countD;

    // number of entries the sums are averaged over
    public int count;
    public int sumF;

    public final TimeSpan firstCounter = new TimeSpan();
    public final TimeSpan secondCounter = new TimeSpan();
    public final TimeSpan thirdCounter = new TimeSpan();
    public final TimeSpan fourthCounter = new TimeSpan();

    public final boolean isFilterValid() {
        // For periods that SecretaryUtils.isAfterSeptember2023 accepts, only filters 1 to 4 are
        // valid, so filter 0 gives false. Other periods accept any filter.
        if (SecretaryUtils.isAfterSeptember2023(this.params)) {
            int currentFilter = this.filter;
            if (currentFilter != 1 && currentFilter != 2 && currentFilter != 3 && currentFilter != 4) {
                return false;
            }
        }
        return true;
    }

    public final Summary buildStats() {
        int i = this.count;
        // A count of 0 returns null instead of a Summary of averages.
        if (i == 0) {
            return null;
        }
        Summary summary = new Summary();
        summary.title = this.name;
        summary.params = this.params;
        float f = i;
        // Averages are floats: for example, sumA 30 over count 4 gives 7.5.
        summary.placements = ((float) this.sumA) / f;
        summary.pictures = ((float) this.sumB) / f;
        summary.returnVisits = ((float) this.sumC) / f;
        summary.bibleStudies = ((float) this.sumD) / f;
        summary.bibleStudies2 = ((float) this.sumE) / f;
        summary.distance = ((float) this.sumF) / f;
        // Only the first two counters are read here. Their total minutes are divided by count, so
        // 605 over 4 gives 151.25 before roundTo at 0 places. The result is cast to int and passed
        // to set with 0 as the first argument.
        summary.preachTime.set(0, (int) AppUtils.roundTo((float) this.firstCounter.totalMinutes() / this.count, 0));
        summary.credit.set(0, (int) AppUtils.roundTo((float) this.secondCounter.totalMinutes() / this.count, 0));
        return summary;
    }
}
