package app.database;

/**
 * Orders by a date kept in three columns, e.g. "Ini": YearIni, MonthIni, DayIni.
 */
public class OrderTerm {
    public final String text;

    public OrderTerm(SelectBuilder builder, String table, String suffix, String direction) {
        text = SelectBuilder.qualify(table, "Year" + suffix) + direction + ","
                + SelectBuilder.qualify(table, "Month" + suffix) + direction + ","
                + SelectBuilder.qualify(table, "Day" + suffix) + direction;
    }

    @Override
    public String toString() {
        return text;
    }
}
