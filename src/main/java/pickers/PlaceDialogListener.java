package pickers;

import android.content.DialogInterface;

import com.service.placepicker.EditTextPlace;

/**
 * OK of the "network is off" question of an EditTextPlace: goes on with the same message without
 * checking the network again.
 */
public final class PlaceDialogListener implements DialogInterface.OnClickListener {

    public final EditTextPlace owner;
    public final int message;

    public PlaceDialogListener(EditTextPlace owner, int message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.startPicker(message, false);
    }
}
