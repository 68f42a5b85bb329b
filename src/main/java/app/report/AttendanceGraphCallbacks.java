package app.report;

import app.markup.MarkupWriter;

/**
 * The host of an AttendanceGraphFragment: told of the period (type and month) of a tapped bar,
 * and of a click on the attendance card's header (the group's name).
 */
public interface AttendanceGraphCallbacks {
	void select(MarkupWriter period);

	void notifyClicked();
}
