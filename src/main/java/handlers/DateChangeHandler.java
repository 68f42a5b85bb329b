package handlers;

import app.model.OnChangedListener;

/**
 * Change listener of a date field that remembers the screen owning the field; EditTextDate reads
 * the owner back to pick that screen's meeting type from the new date.
 */
public final class DateChangeHandler implements OnChangedListener {

    public final Object owner;

    public DateChangeHandler(Object owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(Object sender) {
        // the owner's fields are updated by EditTextDate.updateView, which reads this.owner
    }
}
