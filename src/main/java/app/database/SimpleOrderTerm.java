/*
 * Holds one ORDER BY term: a column, qualified by its table when one is given, followed by its
 * direction.
 */
package app.database;

/**
 * Orders by one column.
 */
public class SimpleOrderTerm {
    public final String text;

    public SimpleOrderTerm(String table, String column, String direction) {
        // For example, table "p", column "Name" and direction " ASC" give "p.Name ASC"; with a
        // null table, just "Name ASC".
        text = SelectBuilder.qualify(table, column) + direction;
    }

    @Override
    public String toString() {
        return text;
    }
}
