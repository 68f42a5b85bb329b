package app.report;

import android.content.Context;

import app.pdf.forms.PdfFormFiller;
import com.service.secretary.R;

/**
 * The field names of a blank S-21 (publisher record card) or S-4 (monthly report) PDF form, found
 * from the fields the form has. S-21 fields are named by part, page and row: "Hours_1_0" is the
 * hours of September on page 1, "Hours_1_Total" / "Hours_1_Average" the totals; each page holds
 * one service year ("ServiceYear_1"). S-4 fields are named by the pdf_* string resources.
 * <p>
 * reportType (also formType): 11 the form of September 2023 on (S-21 with shared-in-ministry and
 * auxiliary pioneer boxes, S-4 with the participated box), 10 the older S-21, 2 the older S-4,
 * 5 an S-4 that is not recognized, 0 neither.
 */
public final class ReportLayout {
    public static final int TYPE_NONE = 0, TYPE_S4_CLASSIC = 2, TYPE_S4_UNKNOWN = 5, TYPE_S21 = 10, TYPE_2023 = 11;
    private static final String[] CELLS = {"Placements", "Video", "Hours", "ReturnVisits", "Studies", "Remarks"};

    public final Context context;
    public final PdfFormFiller form;
    public final int reportType;
    public final int formType;
    private final boolean s4;
    /** The page SecretaryUtils fills, from 1 to lastPage. */
    public int page = 1;
    public final int lastPage;
    /** The page ImportPreference reads, from 1 to total. */
    public int position;
    public final int total;

    public ReportLayout(Context context, PdfFormFiller form) {
        this.context = context;
        this.form = form;
        int pages = 0;
        while (form.hasField("ServiceYear_" + (pages + 1))) pages++;
        int type;
        if (form.hasField(context.getString(R.string.pdf_publisher_name))
                || form.hasField(context.getString(R.string.pdf_hybrid_name))) {
            s4 = true;
            type = form.hasField(context.getString(R.string.pdf_hybrid_participated)) ? TYPE_2023
                    : form.hasField(context.getString(R.string.pdf_classic_placements)) ? TYPE_S4_CLASSIC : TYPE_S4_UNKNOWN;
        } else {
            s4 = false;
            type = !form.hasField("Name") || pages == 0 ? TYPE_NONE : form.hasField("Shared_1_0") ? TYPE_2023 : TYPE_S21;
        }
        reportType = type;
        formType = type;
        lastPage = Math.max(pages, 1);
        total = lastPage;
    }

    public boolean isS4Report() {
        return s4;
    }

    /** True when the form is not an S-21 this app knows. */
    public boolean isMissing() {
        return s4 || reportType == TYPE_NONE;
    }

    /** A calendar month (0 = January) gives its row, September first; -1 the totals, -2 the averages. */
    private static String row(int month) {
        return month == -1 ? "Total" : month == -2 ? "Average" : String.valueOf((month + 4) % 12);
    }

    private String optional(String name) {
        return form.hasField(name) ? name : "";
    }

    // --- names used when filling (SecretaryUtils), on the current page ---

    public String nameField() {
        return "Name";
    }

    public String birthField() {
        return "Birth";
    }

    public String baptismField() {
        return "Baptism";
    }

    public String maleField() {
        return "Male";
    }

    /** Empty when the form has one sex field (a group with several states) instead of two boxes. */
    public String femaleField() {
        return optional("Female");
    }

    public String anointedField() {
        return "Anointed";
    }

    public String elderField() {
        return "Elder";
    }

    public String servantField() {
        return "Servant";
    }

    public String regularPioneerField() {
        return "RegularPioneer";
    }

    public String serviceYearField() {
        return "ServiceYear_" + page;
    }

    /** Part 0 placements, 1 videos, 2 hours, 3 return visits, 4 studies, 5 remarks. */
    public String cellField(int month, int part) {
        return CELLS[part] + "_" + page + "_" + row(month);
    }

    public String hoursField(int month) {
        return cellField(month, 2);
    }

    public String totalHoursField() {
        return cellField(-1, 2);
    }

    public String studiesField(int month) {
        return cellField(month, 4);
    }

    public String remarksField(int month) {
        return cellField(month, 5);
    }

    public String sharedField(int month) {
        return "Shared_" + page + "_" + row(month);
    }

    public String auxiliaryPioneerField(int month) {
        return "Auxiliary_" + page + "_" + row(month);
    }

    // --- names used when reading (ImportPreference), on page position ---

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
        return "ServiceYear_" + position;
    }

    public String getCountField(int month, int part) {
        return CELLS[part] + "_" + position + "_" + row(month);
    }

    public String getHoursField(int month) {
        return getCountField(month, 2);
    }

    public String getBibleStudyField(int month) {
        return getCountField(month, 4);
    }

    public String getNotesField(int month) {
        return getCountField(month, 5);
    }

    /** On the 2023 form: the shared-in-ministry box of the month. */
    public String getRegularField(int month) {
        return "Shared_" + position + "_" + row(month);
    }

    public String getAuxiliaryField(int month) {
        return "Auxiliary_" + position + "_" + row(month);
    }
}
