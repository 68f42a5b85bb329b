package app.report;

public class MonthData {
}
