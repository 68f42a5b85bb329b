package app.report;

import android.content.Context;

import app.pdf.forms.PdfFormFiller;

import com.service.secretary.R;

/**
 * Where the S-21 publisher record form keeps each value: the names of its fields, and which kind
 * of form it is, found by probing the loaded form. A form holds one or more service-year blocks
 * (pages); the per-year field names carry the block number, from 1. Months are numbered 0 to 11;
 * month -1 is the totals row and -2 the averages row.
 */
public final class ReportLayout {
    public final Context context;
    public final PdfFormFiller form;
    // 11 the form with special pioneer and field missionary boxes, 10 and 7 older forms, 1 others
    public int formType;
    // the block being filled and the last block the form has, both from 0
    public int page;
    public int lastPage;

    public ReportLayout(Context context, PdfFormFiller form) {
        this.context = context;
        this.form = form;
        if (form.hasField(context.getString(R.string.s21_field_special_pioneer_10))) {
            formType = 11;
        } else if (form.hasField(context.getString(R.string.s21_field_other_sheep_9))) {
            formType = 10;
        } else if (form.hasField(context.getString(R.string.s21_field_other_sheep_6))) {
            formType = 7;
        } else {
            formType = 1;
        }
        while (form.hasField(blockField(lastPage + 1, "service_year"))) {
            lastPage++;
        }
    }

    /** True when the loaded form is no S-21 form: it has no name field. */
    public boolean isMissing() {
        return !form.hasField(nameField());
    }

    public String nameField() {
        return "name";
    }

    public String birthField() {
        return "birth";
    }

    public String baptismField() {
        return "baptism";
    }

    public String maleField() {
        return "male";
    }

    /** Empty when the form has a single sex field, which then takes the value as a state. */
    public String femaleField() {
        return form.hasField("female") ? "female" : "";
    }

    public String anointedField() {
        return "anointed";
    }

    public String elderField() {
        return "elder";
    }

    public String servantField() {
        return "servant";
    }

    public String regularPioneerField() {
        return "regular_pioneer";
    }

    public String serviceYearField() {
        return blockField(page, "service_year");
    }

    /** Column 0 placements, 1 videos, 2 hours, 3 return visits, 4 bible studies, 5 remarks. */
    public String cellField(int month, int column) {
        return monthField(month, "c" + column);
    }

    public String hoursField(int month) {
        return monthField(month, "hours");
    }

    public String sharedField(int month) {
        return monthField(month, "shared");
    }

    public String auxiliaryPioneerField(int month) {
        return monthField(month, "auxiliary_pioneer");
    }

    public String studiesField(int month) {
        return monthField(month, "studies");
    }

    public String remarksField(int month) {
        return monthField(month, "remarks");
    }

    public String totalHoursField() {
        return monthField(-1, "hours");
    }

    private String monthField(int month, String name) {
        String row = month == -1 ? "total" : month == -2 ? "average" : "m" + month;
        return blockField(page, row + "_" + name);
    }

    private static String blockField(int block, String name) {
        return "y" + (block + 1) + "_" + name;
    }
}
