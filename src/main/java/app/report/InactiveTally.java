package app.report;

/**
 * Two counters (inactiveCount, reactivatedCount) and two optional id lists (inactiveIds,
 * reactivatedIds) that AttendanceDatabase.countInactiveAndReactivated fills.
 */
public class InactiveTally {
    public int inactiveCount;
    public int reactivatedCount;
    public StringBuilder inactiveIds;
    public StringBuilder reactivatedIds;
}
