/*
 * Routes one click handler to one of several actions, chosen by an integer kind, with the target
 * object supplying the view, activity or holder that action needs. Most kinds forward straight to
 * a method on the target. Kind 2 maps a response code to a screen launched from the main activity,
 * kind 3 either picks a contact or offers a choice dialog, and kind 4 builds a date picker dialog
 * seeded from a date field. Kind and target are fixed at construction and read on each click, so
 * one listener instance repeats the same action every time.
 */
package app.listener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import app.attendance.StringUtils;
import app.callback.DatePickerCallback;
import app.compat.SecretaryUtils;
import app.database.BaseDatabase;
import app.model.DateValue;
import app.model.DialogActionClickListener;
import app.model.DialogActionListener;
import app.model.ReportPresenter;
import app.model.SamsungDialogContext;
import app.report.AttendanceGraphFragment;
import net.ResponseViewHolder;

import com.service.common.FileListActivity;
import com.service.common.preferences.LanguagePreference;
import com.service.common.widgets.ButtonContact;
import com.service.common.widgets.EditTextDate;
import com.service.secretary.AttendanceDetailSave;
import com.service.secretary.AttendanceListActivity;
import com.service.secretary.CardReportPublisher;
import com.service.secretary.MainActivity;
import com.service.secretary.PublisherDetailActivity;
import com.service.secretary.PublisherListActivity;
import com.service.secretary.PublisherSaveActivity;
import com.service.secretary.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * Shared click listener; {@link #kind} selects the action performed on {@link #target}.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Action selector read by onClick; 1 to 8 pick a specific branch, and every other value takes
     * the publisher-details branch.
     */
    public final int kind;
    /**
     * Object the chosen action works on; its runtime type has to match what that kind's branch
     * casts it to.
     */
    public final Object target;

    public ActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // Each kind casts target to a different type, so a target that doesn't match its kind
        // throws ClassCastException only when clicked. Kinds outside 1 to 8 fall to the default
        // branch and need a PublisherDetailActivity.
        switch (this.kind) {
            case 1:
                FileListActivity folder = (FileListActivity) target;
                folder.handleButtonClick();
                return;
            case 2:
                ResponseViewHolder responseHolder = (ResponseViewHolder) target;
                // The holder's detail is cast to a presenter to reach the main activity, which
                // launches the screens and receives their results.
                ReportPresenter presenter = (ReportPresenter) responseHolder.detail;
                int responseCode = responseHolder.code;
                MainActivity mainActivity = presenter.activity;
                // Code 20 opens the attendance list, 100 opens the menu with its saved state, 9 to
                // 11 open the publisher list in different modes, and any other code does nothing.
                // Every launch uses request code 510, so all results reach the main activity under
                // one code.
                if (responseCode != 20) {
                    if (responseCode != 100) {
                        switch (responseCode) {
                            case 9:
                                // Only the reports path records shortcut use; for example, code 9
                                // sends ListMode 1 together with Option 10.
                                BaseDatabase.reportShortcutUsed2(mainActivity, "Reports");
                                Intent reportsIntent = new Intent(mainActivity, PublisherListActivity.class);
                                reportsIntent.putExtra("ListMode", 1);
                                reportsIntent.putExtra("Option", 10);
                                // addListExtras runs after the mode extras are set, adding the
                                // main activity's shared list extras to the same intent.
                                mainActivity.addListExtras(reportsIntent);
                                mainActivity.startActivityForResult(reportsIntent, 510);
                                break;
                            case 10:
                                Intent publishersIntent = new Intent(mainActivity, PublisherListActivity.class);
                                publishersIntent.putExtra("ListMode", 0);
                                mainActivity.addListExtras(publishersIntent);
                                mainActivity.startActivityForResult(publishersIntent, 510);
                                break;
                            case 11:
                                Intent selectionIntent = new Intent(mainActivity, PublisherListActivity.class);
                                selectionIntent.putExtra("ListMode", 3);
                                selectionIntent.putExtra("ForMultiSelection", true);
                                mainActivity.addListExtras(selectionIntent);
                                mainActivity.startActivityForResult(selectionIntent, 510);
                                break;
                            default:
                                break;
                        }
                    } else {
                        mainActivity.menuController.open(mainActivity.menuState);
                    }
                } else {
                    mainActivity.startActivityForResult(new Intent(mainActivity, AttendanceListActivity.class), 510);
                }
                return;
            case 3:
                ButtonContact button = (ButtonContact) target;
                // Without a chosen contact the click goes straight to picking one; with one, a
                // three-item dialog offers choosing another, removing it, or opening it.
                if (button.contactUri == null) {
                    ButtonContact.pickContact(button);
                    return;
                }
                // Item clicks go to a DialogActionClickListener of kind 1 that holds this
                // listener, so the button stays reachable through target.
                new AlertDialog.Builder(button.context).setTitle(R.string.contact_dialog_title).setItems(new CharSequence[]{
                        button.context.getString(R.string.contact_choose_other),
                        button.context.getString(R.string.contact_remove),
                        button.context.getString(R.string.contact_open)
                }, new DialogActionClickListener(1, this)).show();
                return;
            case 4:
                // Text that fails to parse is reset before the picker opens, so unparsable input
                // never seeds the picker.
                if (!((EditTextDate) target).parseInput()) {
                    ((EditTextDate) target).reset();
                }
                // The callback wraps this listener; the OK button hands it the picker, and through
                // this listener it reaches the date field in target.
                DatePickerCallback callback = new DatePickerCallback(this);
                EditTextDate dateField = (EditTextDate) target;
                Context context = dateField.context;
                DateValue dv = dateField.dateValue;
                // An empty field opens the picker on today's date instead of its stored value.
                if (dateField.isEmpty()) {
                    dv = StringUtils.today();
                }
                int year = dv.year;
                int month = dv.month;
                int day = dv.day;
                int sdkVersion = Build.VERSION.SDK_INT;
                Context dialogContext = context;
                // Samsung devices on API 21-22 get a wrapped context for the picker dialog
                if (sdkVersion >= 21 && sdkVersion <= 22 && Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                    dialogContext = new SamsungDialogContext(context);
                }
                View dialogView = ((LayoutInflater) dialogContext.getSystemService("layout_inflater")).inflate(R.layout.dialog_date_picker, null);
                DatePicker datePicker = dialogView.findViewById(R.id.datePicker);
                // No change listener is attached; the chosen date is read from the picker only
                // when OK is pressed.
                datePicker.init(year, month, day, null);
                if (LanguagePreference.FirstDayOfWeekAvailable()) {
                    datePicker.setFirstDayOfWeek(LanguagePreference.getFirstDayOfWeek(dialogContext));
                }
                AlertDialog.Builder ad = new AlertDialog.Builder(dialogContext).setView(dialogView).setTitle(null).setPositiveButton(android.R.string.ok, new DialogActionListener(callback, datePicker, 0));
                ad.setNegativeButton(android.R.string.cancel, null);
                // Two boolean resources decide the layout: whether the inflated view is used as a
                // custom dialog view, and whether a title is shown.
                boolean hasView = dialogContext.getResources().getBoolean(R.bool.date_picker_custom_view);
                boolean hasTitle = dialogContext.getResources().getBoolean(R.bool.date_picker_dialog_title);
                // Before API 21 the dialog title shows the picker's date in long format
                if (sdkVersion < 21 && (!hasView || hasTitle)) {
                    DateFormat format = android.text.format.DateFormat.getLongDateFormat(dialogContext.getApplicationContext());
                    // A day of 0 is raised to 1 for years after 1870 before the Date is built; for
                    // example, year 2024 with day 0 becomes day 1.
                    if (day == 0 && year > 1870) {
                        day = 1;
                    }
                    // The Date(int, int, int) constructor counts years from 1900, so 2024 becomes
                    // 124 here.
                    year -= 1900;
                    ad.setTitle(format.format(new Date(year, month, day)));
                }
                if (hasView) {
                    // Layout params are set after show, once the view sits in the dialog; -2 is
                    // WRAP_CONTENT for both width and height.
                    ad.create().show();
                    dialogView.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
                } else {
                    // Without a custom view, the picker style is applied to the builder's theme
                    // before the dialog is shown.
                    ad.getContext().getTheme().applyStyle(R.style.DatePickerDialogStyle, true);
                    ad.show();
                }
                return;
            case 5:
                AttendanceGraphFragment graphFragment = (AttendanceGraphFragment) target;
                graphFragment.callbacks.notifyClicked();
                return;
            case 6:
                AttendanceListActivity attendanceList = (AttendanceListActivity) target;
                BaseDatabase.reportShortcutUsed2(attendanceList, "Attendance");
                Intent attendanceIntent = new Intent(attendanceList, AttendanceDetailSave.class);
                // The list's current month and group are copied into the intent so the editor
                // opens on them; request code 6 identifies the returning result.
                attendanceList.monthDate.putExtras(attendanceIntent, "");
                attendanceIntent.putExtra("idGroup", attendanceList.currentGroup.id);
                attendanceIntent.putExtra("GroupDesc", attendanceList.currentGroup.name);
                attendanceList.startActivityForResult(attendanceIntent, 6);
                return;
            case 7:
                return;
            case 8:
                ((CardReportPublisher) target).showShareDialog();
                return;
            default:
                PublisherDetailActivity activity = (PublisherDetailActivity) target;
                // On the details tab (0) the publisher's editor opens, and only if the record
                // loads. On the other tabs the tab's own editor opens (a report).
                if (activity.tabsAdapter.getCurrentTab() == 0) {
                    if (activity.tabsAdapter.getCurrentTab() == 0) {
                        // The record is loaded by personId; a null bundle means no record, and the
                        // click then ends without opening anything.
                        Bundle reportData = SecretaryUtils.loadRecordBundle(activity.personId, activity);
                        if (reportData != null) {
                            Intent intent = new Intent(activity, PublisherSaveActivity.class);
                            intent.putExtras(reportData);
                            // Request code 0 marks the publisher editor's result for this
                            // activity.
                            activity.startActivityForResult(intent, 0);
                            return;
                        }
                        return;
                    }
                    return;
                }
                activity.openEditor();
        }
    }
}
