package app.report;

public class ReportSpinnerHelper {
}
