package app.report;

import android.view.View;

import com.service.secretary.EditPlacement;

/**
 * Long press on the plus (0) or minus (1) button of an EditPlacement: ten steps up or down.
 */
public final class ButtonLongClickListener implements View.OnLongClickListener {
	public final EditPlacement placement;
	public final int button;

	public ButtonLongClickListener(EditPlacement placement, int button) {
		this.placement = placement;
		this.button = button;
	}

	@Override
	public boolean onLongClick(View v) {
		ButtonClickListener.step(placement, button == 0 ? 10 : -10);
		return true;
	}
}
