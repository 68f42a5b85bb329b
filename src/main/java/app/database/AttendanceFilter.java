package app.database;

public class AttendanceFilter {
}
