package app.stats;

public class TotalsPair {
}
