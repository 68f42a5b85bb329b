package app.report;

public class ReportStyle {
}
