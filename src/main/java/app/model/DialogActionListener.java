package app.model;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.widget.DatePicker;
import android.widget.EditText;

import app.backup.DriveBackupManager;
import app.markup.MarkupWriter;
import app.callback.DatePickerCallback;
import app.error.AppUtils;

import com.google.api.services.drive.model.File;
import com.service.secretary.AttendanceListActivity;
import com.service.secretary.CardAttendance;
import com.service.secretary.CardReportCongregationTotal;
import com.service.secretary.CardReportPublisher;
import com.service.secretary.MainActivity;
import com.service.secretary.PublisherListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One listener shared by several dialogs. The action code picks the branch and fixes what owner
 * and payload must be; a pair that does not match that branch throws ClassCastException on click.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object owner;
    public final Object payload;

    public DialogActionListener(Object owner, Object payload, int action) {
        this.action = action;
        this.owner = owner;
        this.payload = payload;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        Object payload = this.payload;
        Object owner = this.owner;
        switch (this.action) {
            case 0:
                DatePicker datePicker = (DatePicker) payload;
                ((DatePickerCallback) owner).onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                return;
            case 1:
                // The first character of the built text is dropped before sharing. An empty
                // builder makes substring(1) throw.
                String substring = ((StringBuilder) payload).substring(1);
                AppUtils.shareText((MainActivity) owner, substring);
                return;
            case 2:
                // The markup is rendered through Html.fromHtml and shared as plain text, so no
                // tags reach the receiving app.
                String html = Html.fromHtml(((MarkupWriter) payload).toString()).toString();
                AppUtils.shareText((Context) owner, html);
                return;
            case 3:
                Activity activity = (Activity) owner;
                AppUtils.showEntryDialog("", -2L, activity, activity.getString(2131755105), (ConfirmAction) payload);
                return;
            case 4:
                ((OkClickListener) payload).onOkClicked(0, ((EditText) owner).getText().toString());
                return;
            case 5:
                // In the list branches, owner is the list behind the dialog items and which is the
                // clicked position, so the list order must match the order shown.
                File file = (File) ((List) owner).get(which);
                DriveBackupManager.handleFileSelected((DriveBackupManager) payload, file);
                return;
            case 6:
                IndexedItem indexedItem = (IndexedItem) ((ArrayList) owner).get(which);
                int attendanceDefault = CardAttendance.DEFAULT_VALUE;
                CardAttendance cardAttendance = (CardAttendance) payload;
                // The chosen action is stored before ensureActivity and onActionClick read it.
                // lastMenuId is reset to -1 only when an AttendanceListActivity is attached, while
                // onActionClick runs either way.
                cardAttendance.actionId = indexedItem.index;
                if (cardAttendance.ensureActivity(false)) {
                    Activity activity2 = cardAttendance.activity;
                    if (activity2 instanceof AttendanceListActivity) {
                        ((AttendanceListActivity) activity2).lastMenuId = -1;
                    }
                }
                cardAttendance.onActionClick();
                return;
            case 7:
                IndexedItem indexedItem2 = (IndexedItem) ((ArrayList) owner).get(which);
                CardReportCongregationTotal cardReportCongregationTotal = (CardReportCongregationTotal) payload;
                // Same order as the attendance branch: store the action, reset lastMenuId only for
                // a MainActivity, then always handleAction.
                cardReportCongregationTotal.pendingAction = indexedItem2.index;
                if (cardReportCongregationTotal.ensureActivity()) {
                    Activity activity3 = cardReportCongregationTotal.activity;
                    if (activity3 instanceof MainActivity) {
                        ((MainActivity) activity3).lastMenuId = -1;
                    }
                }
                cardReportCongregationTotal.handleAction();
                return;
            case 8:
                ((CardReportPublisher) payload).handleAction(((IndexedItem) ((ArrayList) owner).get(which)).index);
                return;
            case 9:
                AppUtils.requestNotificationPermission((MainActivity) payload, 3728);
                ((SharedPreferences) owner).edit().putBoolean("AlarmNewlyBaptized", true).apply();
                return;
            default:
                // Every action code outside 0 to 9 lands here, so any unlisted code opens the
                // contact picker.
                int publisherDefault = PublisherListActivity.defaultValue;
                ((PublisherListActivity) payload).showContactPicker((PublisherListActivity) owner);
                return;
        }
    }

    // Same as the three-argument form, but takes payload and owner in reverse order
    public DialogActionListener(Object payload, Object owner, int action, boolean swapped) {
        this.action = action;
        this.payload = payload;
        this.owner = owner;
    }
}
