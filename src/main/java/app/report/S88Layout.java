package app.report;

import android.content.Context;

import app.compat.SecretaryUtils;
import app.pdf.forms.PdfFormFiller;

/**
 * Where the S-88 meeting attendance form keeps each value, found by probing the loaded form. The
 * form has year headings yearField(1) to yearField(6) (or 4 for a two-year form) and, for each of
 * the two meetings (0 and 1) and each service year on it, a row per month (0 to 11) and a total
 * row (month -1) with count, total and average cells.
 */
public final class S88Layout {
    public final PdfFormFiller form;
    // 5 no S-88 form, 6 a form for two service years, 3 a form for three
    public int layoutType;
    // the first and last service years on the form
    public int firstYear;
    public int lastYear;

    public S88Layout(Context context, PdfFormFiller form) {
        this.form = form;
        if (!form.hasField(yearField(1))) {
            layoutType = 5;
        } else if (!form.hasField(yearField(5))) {
            layoutType = 6;
        } else {
            layoutType = 3;
        }
    }

    public String yearField(int index) {
        return "year_" + index;
    }

    public String countField(int meeting, int year, int month) {
        return cellField("count", meeting, year, month);
    }

    public String totalField(int meeting, int year, int month) {
        return cellField("total", meeting, year, month);
    }

    public String averageField(int meeting, int year, int month) {
        return cellField("average", meeting, year, month);
    }

    // A month cell is keyed by its calendar year; the total row (month -1) by the year after the
    // start of its service year. Both give the service year's block on the form, from 1.
    private String cellField(String name, int meeting, int year, int month) {
        int block = month == -1 ? year - firstYear : SecretaryUtils.adjustMonth(year, month) - firstYear + 1;
        String row = month == -1 ? "year" : "m" + month;
        return name + "_" + meeting + "_" + block + "_" + row;
    }
}
