package spreadsheet;

import app.model.DateValue;

/**
 * Figures of the congregation's yearly analysis (S-10) for one service year: the average
 * attendance of both meetings, the publishers, those who became inactive or were reactivated,
 * and the deaf, blind and incarcerated publishers.
 */
public class CardTotals {
    public final int serviceYear;
    // the last month of the service year, which the counts are taken for
    public final DateValue date;
    // average attendance of the weekend (first) and midweek (second) meeting, null without any
    public Integer firstOptional;
    public Integer secondOptional;
    // publishers
    public int total;
    // publishers who became inactive, and who were reactivated, during the service year
    public int firstRow;
    public int secondRow;
    // deaf, blind and incarcerated publishers
    public int thirdRow;
    public int fourthRow;
    public int fifthRow;
    // auxiliary and regular pioneers, written after the counts when known; null otherwise
    public Integer auxPioneers;
    public Integer regularPioneers;

    public CardTotals(int serviceYear) {
        this.serviceYear = serviceYear;
        this.date = new DateValue(serviceYear + 1, 7, 1);
    }
}
