package app.report;

/**
 * Told when the value typed into an EditPlacement changes.
 */
public interface ValueChangeListener {
	void onValueChanged();
}
