package app.database;

/**
 * Orders by name: first name then last name, or last name then first name.
 */
public class NameOrderTerm {
    public final String text;

    public NameOrderTerm(SelectBuilder builder, String table, boolean firstNameFirst, String direction) {
        String first = SelectBuilder.qualify(table, firstNameFirst ? "FirstName" : "LastName") + direction;
        String second = SelectBuilder.qualify(table, firstNameFirst ? "LastName" : "FirstName") + direction;
        text = first + "," + second;
    }

    @Override
    public String toString() {
        return text;
    }
}
