package app.pdf.forms;

import android.widget.CompoundButton;
import android.widget.EditText;

import com.service.secretary.ServiceDetailSave;

/**
 * Check changes: kind 0, the "default size" box of a PDF field, empties the size input when
 * checked; kind 1, the report-type radios of a service report, refreshes the form for the chosen
 * type.
 */
public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
	public final Object target;
	public final int kind;

	public CheckChangeListener(Object target, int kind) {
		this.target = target;
		this.kind = kind;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (kind == 0) {
			if (checked)
				((EditText) target).setText("");
		} else if (checked) {
			((ServiceDetailSave) target).updateSummary();
		}
	}
}
