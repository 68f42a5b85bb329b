package app.report;

import app.markup.MarkupWriter;

/**
 * Stands in for the host while an AttendanceGraphFragment is detached: ignores every tap.
 */
public final class NoOpAttendanceGraphCallbacks implements AttendanceGraphCallbacks {
	@Override
	public void select(MarkupWriter period) {
	}

	@Override
	public void notifyClicked() {
	}
}
