package database;

import java.util.ArrayList;

/**
 * The ORDER BY builder of app.database under the field names the publisher list uses.
 */
public final class SelectBuilder extends app.database.SelectBuilder {
    public final String table;
    public final String suffix;
    public final ArrayList<Object> columns;

    public SelectBuilder(String table, boolean ascending) {
        super(table, ascending);
        this.table = tableName;
        this.suffix = direction;
        this.columns = terms;
    }
}
