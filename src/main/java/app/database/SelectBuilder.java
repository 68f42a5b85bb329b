package app.database;

import java.util.ArrayList;

/**
 * Builds an ORDER BY list: each term's text, joined with commas, in one direction.
 */
public class SelectBuilder {
    public final String tableName;
    public final String direction;
    public final ArrayList<Object> terms = new ArrayList<>();

    public SelectBuilder(String tableName, boolean ascending) {
        this.tableName = tableName;
        this.direction = ascending ? " ASC" : " DESC";
    }

    // "table.column" or just the column when there is no table
    public static String qualify(String table, String column) {
        return table == null || table.isEmpty() ? column : table + "." + column;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Object term : terms) {
            if (sb.length() > 0) sb.append(",");
            sb.append(term);
        }
        return sb.toString();
    }
}
