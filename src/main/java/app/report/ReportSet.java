package app.report;

public class ReportSet {
}
