package app.report;

import app.markup.MarkupWriter;

/**
 * The host of an AttendanceGraphFragment: told of the period (type and month) of a tapped bar.
 */
public interface AttendanceGraphCallbacks {
	void select(MarkupWriter period);
}
