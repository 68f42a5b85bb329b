package app.report;

public class Summary {
}
