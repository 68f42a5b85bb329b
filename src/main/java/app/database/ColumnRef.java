package app.database;

/**
 * One column of a projection: "table.column AS alias", or "expression AS alias" when the table is
 * null.
 */
public final class ColumnRef {
    public final String table;
    public final String column;
    public final String alias;

    public ColumnRef(String table, String column, String alias) {
        this.table = table;
        this.column = column;
        this.alias = alias;
    }

    @Override
    public String toString() {
        String expression = table == null ? column : table + "." + column;
        return alias == null ? expression : expression + " AS " + alias;
    }
}
