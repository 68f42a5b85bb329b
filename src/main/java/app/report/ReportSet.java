package app.report;

/**
 * The month's report figures of the congregation, one ReportStats per kind of publisher.
 */
public final class ReportSet {
    public ReportStats publishers;
    public ReportStats auxiliaryPioneers;
    public ReportStats regularPioneers;
    public ReportStats specialPioneers;
    public ReportStats missionaries;
    public ReportStats others;
}
