package spreadsheet;

/** A "hyperlink" of a sheet: the cell range and the id of its relationship. */
public final class Hyperlink {
    public final String ref;
    public final String relationId;

    public Hyperlink(String ref, String relationId) {
        this.ref = ref;
        this.relationId = relationId;
    }
}
