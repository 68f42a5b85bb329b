package spreadsheet;

import app.model.DateValue;

/**
 * Figures of the congregation's yearly analysis for one service year: publishers with the deaf,
 * blind and incarcerated among them, the average attendance of both meetings, and the publishers
 * who became inactive or were reactivated.
 */
public class CardTotals {
    public final int serviceYear;
    // the last month of the service year, which the counts are taken for
    public final DateValue month;
    public int publisherCount;
    public int deafCount;
    public int blindCount;
    public int incarceratedCount;
    // average attendance of the midweek and the weekend meeting, null without attendance
    public Integer firstTotal;
    public Integer secondTotal;
    // publishers who became inactive, and who were reactivated, during the service year
    public int firstPioneerCount;
    public int secondPioneerCount;

    public CardTotals(int serviceYear) {
        this.serviceYear = serviceYear;
        this.month = new DateValue(serviceYear + 1, 7, 1);
    }
}
