package model;

import android.database.Cursor;
import android.view.View;

/**
 * Told when a row of a cursor list is clicked.
 */
public interface SelectionListener {
	void onCursorClick(Cursor cursor, View view);
}
