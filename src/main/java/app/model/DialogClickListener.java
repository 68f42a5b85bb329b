/*
 * Handles a dialog button press by handing the stored activity and string argument to one of two
 * AppUtils helpers; the dialog and the pressed button index are ignored.
 */
package app.model;

import android.content.DialogInterface;

import com.service.secretary.MainActivity;

import util.AppUtils;

/**
 * Runs one of two actions on the activity, chosen by the mode.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

  public final int mode;
  public final MainActivity activity;
  public final String argument;

  public DialogClickListener(final MainActivity activity, final String which, final int code) {
    mode = code;
    this.activity = activity;
    argument = which;
  }

  @Override
  public final void onClick(DialogInterface dialog, int i) {
    // Mode 0 schedules a reminder for the argument with a fixed 7, while any other mode, such as
    // 1, marks the argument as a set preference.
    switch (mode) {
      case 0:
        AppUtils.scheduleReminder(activity, argument, 7);
        break;
      default:
        AppUtils.markPreferenceSet(activity, argument);
    }
  }
}
