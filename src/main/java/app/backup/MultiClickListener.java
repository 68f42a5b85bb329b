/*
 * One click handler whose type chooses the action and how source and payload are cast. Types 0 and
 * 1 serve ExportCallback's progress dialog: 0 exports the stream to the database and closes it, 1
 * closes it without exporting, and both then close the progress dialog. Any other type treats
 * source as a TextViewContact and payload as a Context, and opens either an email composer or the
 * phone dialer for the contact's value.
 */
package app.backup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.service.common.widgets.TextViewContact;

import java.io.ByteArrayOutputStream;

import app.attendance.StringUtils;
import app.database.BaseDatabase;
import app.error.AppUtils;

public final class MultiClickListener implements View.OnClickListener {

    public final int type;
    public final Object source;
    public final Object payload;

    /**
     * The caller must pair type with matching objects, since onClick casts them without checks.
     */
    public MultiClickListener(Object obj, Object obj2, int i) {
        this.type = i;
        this.source = obj;
        this.payload = obj2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.type;
        Object obj = this.payload;
        Object obj2 = this.source;
        switch (i) {
            case 0:
                ExportCallback exportCallback = (ExportCallback) obj2;
                DriveBackupManager driveBackupManager = exportCallback.manager;
                ByteArrayOutputStream byteArrayOutputStream = (ByteArrayOutputStream) obj;
                try {
                    BaseDatabase.exportDatabase(driveBackupManager.activity, driveBackupManager.mainActivity, byteArrayOutputStream);
                    AppUtils.closeStream(byteArrayOutputStream);
                } catch (Exception e) {
                    AppUtils.handleException(e, driveBackupManager.context);
                }
                // Progress is dismissed even when the export threw, so the dialog never stays open
                // after the button is pressed.
                exportCallback.manager.dismissProgress();
                return;
            case 1:
                // Closing the stream drops the exported data; nothing is written.
                AppUtils.closeStream((ByteArrayOutputStream) obj);
                ((ExportCallback) obj2).manager.dismissProgress();
                return;
            default:
                Context context = (Context) obj;
                TextViewContact textViewContact = (TextViewContact) obj2;
                try {
                    // An empty contact value does nothing, so no blank intent is started.
                    if (!StringUtils.isEmpty(textViewContact.value)) {
                        if (textViewContact.isEmail) {
                            String str = textViewContact.value;
                            try {
                                // SENDTO with a mailto URI is answered only by email apps; a
                                // failure here, such as no app able to handle it, is reported and
                                // ends the click.
                                context.startActivity(new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", str, null)));
                                return;
                            } catch (Exception e2) {
                                AppUtils.handleException(e2, context);
                                return;
                            }
                        }
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call, so it needs no call permission.
                        Intent intent = new Intent("android.intent.action.DIAL");
                        intent.setData(Uri.parse("tel:".concat(textViewContact.value)));
                        context.startActivity(intent);
                        return;
                    }
                    return;
                } catch (Exception e3) {
                    AppUtils.handleException(e3, context);
                    return;
                }
        }
    }
}
