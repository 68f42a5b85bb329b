package spreadsheet;

/** The "f" element of a cell: formula text and its optional attributes (-1 / null = not set). */
public final class Formula {
    public int aca = -1, bx = -1, ca = -1, del1 = -1, del2 = -1, dt2D = -1, si = -1;
    public String r1, r2, ref, t;
    public String text;

    public Formula(String text) {
        this.text = text;
    }
}
