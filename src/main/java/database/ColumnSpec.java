package database;

/** One result column of a SELECT list: an optional table prefix, the expression and its alias. */
public final class ColumnSpec {
    public final String table;
    public final String expression;
    public final String alias;

    public ColumnSpec(String table, String expression, String alias) {
        this.table = table;
        this.expression = expression;
        this.alias = alias;
    }

    @Override
    public String toString() {
        String column = table == null ? expression : table + "." + expression;
        return alias == null ? column : column + " AS " + alias;
    }
}
