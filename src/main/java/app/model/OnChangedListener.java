package app.model;

/**
 * Told when a field widget (EditTextDate, EditTextNumber) changes; sender is the widget.
 */
public interface OnChangedListener {

    void onChanged(Object sender);
}
