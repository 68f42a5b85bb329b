package handlers;

import app.model.OnChangedListener;
import app.report.AttendanceDatabase;

import com.service.secretary.AttendanceDetailSave;

/**
 * Change listener of a date field that remembers the screen owning the field, and picks that
 * screen's meeting type from the new date.
 */
public final class DateChangeHandler implements OnChangedListener {

    public final Object owner;

    public DateChangeHandler(Object owner) {
        this.owner = owner;
    }

    /** On every refresh of the date field, the type option is picked again from the owner's date. */
    @Override
    public void onChanged(Object sender) {
        AttendanceDetailSave screen = (AttendanceDetailSave) owner;
        if (AttendanceDatabase.isWeekend(screen.dateInput.getDate()) == 1) {
            screen.meetingTypeGroup.check(2131296592);
        } else {
            screen.meetingTypeGroup.check(2131296584);
        }
    }
}
