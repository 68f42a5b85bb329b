package app.report;

import android.content.Context;

import app.pdf.forms.PdfFormFiller;

import com.service.secretary.R;

/**
 * Where the S-21 publisher record form keeps each value: the names of its fields, and which kind
 * of form it is, found by probing the loaded form. A form holds one or more service-year blocks
 * (pages); the per-year field names carry the block number, from 1. Months are numbered 0 to 11;
 * month -1 is the totals row and -2 the averages row.
 * <p>
 * The same class reads a filled S-21 back (the get... names, on block position, from 1) and tells
 * an S-4 monthly report form apart (isS4Report, whose fields the pdf_* strings name). reportType:
 * for an S-21 the formType; for an S-4 11 the form with the participated box, 2 the older form
 * with placements, 5 a form that is not recognized.
 */
public final class ReportLayout {
    public final Context context;
    public final PdfFormFiller form;
    // 11 the form with special pioneer and field missionary boxes, 10 and 7 older forms, 1 others
    public int formType;
    // the block being filled and the last block the form has, both from 0
    public int page;
    public int lastPage;
    public final int reportType;
    // the block being read, from 1, and the number of blocks
    public int position;
    public final int total;
    private final boolean s4;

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
        total = lastPage + 1;
        s4 = form.hasField(context.getString(R.string.pdf_publisher_name))
                || form.hasField(context.getString(R.string.pdf_hybrid_name));
        if (!s4) {
            reportType = formType;
        } else if (form.hasField(context.getString(R.string.pdf_hybrid_participated))) {
            reportType = 11;
        } else {
            reportType = form.hasField(context.getString(R.string.pdf_classic_placements)) ? 2 : 5;
        }
    }

    public boolean isS4Report() {
        return s4;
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

    // --- the names a filled form is read back with, on block position ---

    public String getNameField() {
        return nameField();
    }

    public String getBirthField() {
        return birthField();
    }

    public String getBaptismField() {
        return baptismField();
    }

    public String getSexOneField() {
        return femaleField();
    }

    public String getSexTwoField() {
        return maleField();
    }

    public String getAnointedField() {
        return anointedField();
    }

    public String getElderField() {
        return elderField();
    }

    public String getServantField() {
        return servantField();
    }

    public String getPioneerField() {
        return regularPioneerField();
    }

    public String getDateKey() {
        return blockField(position - 1, "service_year");
    }

    public String getCountField(int month, int column) {
        return readField(month, "c" + column);
    }

    public String getHoursField(int month) {
        return readField(month, "hours");
    }

    public String getBibleStudyField(int month) {
        return readField(month, "studies");
    }

    public String getNotesField(int month) {
        return readField(month, "remarks");
    }

    /** The shared-in-ministry box of the month (form type 11). */
    public String getRegularField(int month) {
        return readField(month, "shared");
    }

    public String getAuxiliaryField(int month) {
        return readField(month, "auxiliary_pioneer");
    }

    private String readField(int month, String name) {
        String row = month == -1 ? "total" : month == -2 ? "average" : "m" + month;
        return blockField(position - 1, row + "_" + name);
    }
}
