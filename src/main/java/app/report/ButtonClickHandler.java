package app.report;

import com.service.secretary.EditPlacement;

/**
 * Told when the plus (0) or minus (1) button of an EditPlacement is clicked.
 */
public interface ButtonClickHandler {
	void onButtonClick(EditPlacement placement, int button);
}
