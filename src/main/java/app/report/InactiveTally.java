package app.report;

/**
 * App holder under a library-looking name: two counters (a, b) and two optional id lists (c, d)
 * that AttendanceDatabase.collectPioneerReports fills.
 */
public class InactiveTally {
    public int a;
    public int b;
    public Object c;
    public Object d;
}
