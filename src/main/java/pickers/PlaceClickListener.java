package pickers;

import android.view.View;

import com.service.placepicker.EditTextPlace;

/**
 * Map button of an EditTextPlace: opens the place picker (message 1), asking first when offline.
 */
public final class PlaceClickListener implements View.OnClickListener {

    public final EditTextPlace owner;

    public PlaceClickListener(EditTextPlace owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.startPicker(1, true);
    }
}
