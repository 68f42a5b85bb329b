/*
 * Routes a dialog button click to one of three static handlers, picked by the integer passed last
 * to the constructor. The four Object fields hold that handler's arguments untyped and are cast
 * only when onClick runs. A caller must therefore pair each case id with objects of the matching
 * types, or the click fails with a ClassCastException.
 */
package com.service.common.preferences;

import android.app.Activity;
import android.content.DialogInterface;

import com.service.placepicker.EditTextPlace;

import geo.MapBounds;
import app.action.StorageFile;

import java.util.List;

public final class ImportDialogClickListener implements DialogInterface.OnClickListener {
    public final int caseId;
    public final Object target;
    public final Object firstValue;
    public final Object secondValue;
    public final Object thirdValue;

    public ImportDialogClickListener(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.caseId = i;
        this.target = obj;
        this.firstValue = obj2;
        this.secondValue = obj3;
        this.thirdValue = obj4;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.caseId) {
            case 0:
                ImportPreferenceBase.onPermissionDialogConfirmed((Activity) this.target, (List) this.firstValue, (StorageFile) this.secondValue, (ImportPreferenceBase.OnClickImportListener) this.thirdValue, dialogInterface, i);
                return;
            case 1:
                ImportPreferenceBase.onSheetChosen((ImportPreferenceBase) this.target, (List) this.firstValue, (StorageFile) this.secondValue, (ImportPreferenceBase.OnClickImportListener) this.thirdValue, dialogInterface, i);
                return;
            // Every id other than 0 and 1 lands here, and the which index of the clicked button is
            // not passed on to this handler.
            default:
                EditTextPlace.applySelectedAddress((EditTextPlace) this.target, (MapBounds) this.firstValue, (String) this.secondValue, (String) this.thirdValue, dialogInterface);
                return;
        }
    }
}
