package app.report;

public class ReportData {
}
