package app.report;

import android.view.View;

import com.service.secretary.EditPlacement;

/**
 * Plus (0) and minus (1) buttons of an EditPlacement: one step up or down. Below zero only when
 * the field allows negative values.
 */
public final class ButtonClickListener implements View.OnClickListener {
	public final EditPlacement placement;
	public final int button;

	public ButtonClickListener(EditPlacement placement, int button) {
		this.placement = placement;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		step(placement, button == 0 ? 1 : -1);
	}

	static void step(EditPlacement placement, int delta) {
		int value = placement.getValue() + delta;
		if (value < 0 && !placement.allowNegative)
			value = 0;
		placement.setValue(value);
	}
}
