package spreadsheet;

/**
 * A pair of whole numbers: the reported and the credited minutes of a set of reports, or the
 * first and last year of an exported period.
 */
public class Extent {
    public int first;
    public int second;

    // The callers pass false; both numbers start at 0.
    public Extent(boolean filled) {
    }
}
