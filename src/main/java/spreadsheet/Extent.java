package spreadsheet;

/**
 * A pair of whole numbers: the reported and the credited minutes of a set of reports.
 */
public class Extent {
    public int first;
    public int second;
}
