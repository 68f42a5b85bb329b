package app.database;

/**
 * Told when the report period or the group shown changes.
 */
public interface DataChangeListener {
    void onPeriodChanged(int attendanceType, long entityId, boolean disableGroup);
}
