/*
 * Handles two kinds of dialog click, picked by the case id. 0 forwards to the how-to handler in
 * ImportPreferenceBase, and any other id treats the target as a Context and opens a fixed app
 * store details page through a view intent.
 */
package com.service.common.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.error.AppUtils;

public final class StoreLinkClickListener implements DialogInterface.OnClickListener {
    public final int caseId;
    public final Object target;

    public StoreLinkClickListener(int i, Object obj) {
        this.caseId = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Object target = this.target;
        switch (this.caseId) {
            case 0:
                ImportPreferenceBase.onHowToDialogClick((ImportPreferenceBase) target, dialogInterface, i);
                return;
            default:
                {
                    // The target must be a Context in this branch. A failed launch, such as when
                    // no app handles the view intent, goes to AppUtils.handleException instead of
                    // being thrown.
                    Context context = (Context) target;
                    try {
                        context.startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                .concat("com.service.fullscreenmaps"))));
                    } catch (Exception e) {
                        AppUtils.handleException(e, context);
                    }
                    return;
                }
        }
    }
}
