package app.export;

/** One filled S-21 page: the form (a PdfFormFiller, null after a failure) and whether more pages follow. */
public final class ExportResult {
    public Object document;
    public boolean hasMore;
}
