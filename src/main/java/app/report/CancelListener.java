package app.report;

import android.content.DialogInterface;

/** The Cancel button of the congregation-file options: no export is started. */
public final class CancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
