package app.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import app.common.util.AppUtils;

/**
 * Implements {@link android.content.DialogInterface.OnClickListener}
 * to show a confirmation dialog.
 * 
 */
public final class ResetDialogClickListener implements
        DialogInterface.OnClickListener {

    /**
     * The {@link Activity} showing the dialog.
     */
    public final Activity activity;

    /**
     * The property for the title of the dialog to show.
     */
    public final String title;

    /**
     * An identifier for this dialog.
     */
    public final long id;

    /**
     * The property to listen for user action.
     */
    public final ConfirmAction listener;

    /**
     * Constructor
     * 
     * @param activity
     *            The {@link Activity} showing the dialog.
     * @param title
     *            The property for the title of the dialog to
     *            show.
     * @param listener
     *            The property to listen for user action.
     * @param referenceId
     *            An identifier for this dialog.
     */
    public ResetDialogClickListener(final Activity activity,
            final String title, final ConfirmAction listener, final long referenceId) {
        this.activity = activity;
        this.title = title;
        this.listener = listener;
        this.id = referenceId;
    }

    /**
     * This click only opens a second dialog to confirm. Each button gets a ConfirmClickListener
     * holding this object, 1 for OK and 0 for Cancel.
     */
    @Override
    public void onClick(final DialogInterface dialog,
            final int which) {
        // The title comes from this listener, while the icon and message are fixed resources.
        final Activity context = this.activity;
        // Show the confirmation dialog.
        new AlertDialog.Builder(context)
                .setTitle(this.title)
                .setIcon(
                        AppUtils.getTintedIcon(context,
                                2131230826))
                .setMessage(2131755229)
                .setPositiveButton(
                        android.R.string.ok,
                        new ConfirmClickListener(
                                this, 1))
                .setNegativeButton(
                        android.R.string.cancel,
                        new ConfirmClickListener(
                                this, 0))
                .show();
    }

}
