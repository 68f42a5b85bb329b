package spreadsheet;

/** The "pageMargins" element, in inches, with the usual spreadsheet defaults. */
public final class PageMargins {
    public float left = 0.7f, right = 0.7f, top = 0.75f, bottom = 0.75f, header = 0.3f, footer = 0.3f;
}
