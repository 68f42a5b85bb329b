/*
 * Runnable that holds a callback target, three untyped arguments and a kind code, and does one of
 * two jobs when run. Kind 0 passes the arguments to ImportPreference.openDialogPublisherSafely.
 * Any other kind fetches the content of a URL and passes it to EditTextPlace.lookupPlace through a
 * Handler. Callers must supply arguments whose runtime types match the casts for the chosen kind,
 * or run throws ClassCastException.
 */
package com.service.secretary.preferences;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

import com.service.placepicker.EditTextPlace;

import app.compat.SecretaryUtils;
import app.error.AppUtils;
import geo.MapBounds;

import java.io.IOException;
import java.util.ArrayList;
import error.ErrorUtils;

public final class BackgroundTask implements Runnable {
    public final KeyEvent.Callback target;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final int kind;

    public BackgroundTask(KeyEvent.Callback callback, Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.target = callback;
        this.arg1 = first;
        this.arg2 = second;
        this.arg3 = third;
    }

    @Override
    public final void run() {
        KeyEvent.Callback target = this.target;
        Object third = this.arg3;
        Object second = this.arg2;
        Object first = this.arg1;
        // Only kind 0 is matched explicitly, so every other value, not just 1, takes the URL-fetch
        // path.
        switch (this.kind) {
            case 0:
               ImportPreference.openDialogPublisherSafely((Activity) target, (String) first, (ArrayList) second, (DialogInterface.OnClickListener) third);
                break;
            default:
        StringBuilder builder = (StringBuilder) first;
        Handler handler = (Handler) second;
        MapBounds bounds = (MapBounds) third;
        int state = EditTextPlace.DEFAULT_STATE;
        EditTextPlace place = (EditTextPlace) target;

        String content;
        try {
            // The StringBuilder holds the request URL and is turned into a string only at fetch
            // time.
            content = SecretaryUtils.fetchUrlContent(builder.toString());
        } catch (IOException ex) {
            // On failure the error is reported against the place's context and nothing is posted,
            // so lookupPlace never runs for this task.
            ErrorUtils.handleException(ex, place.context);
            break;
        } 
        // The lookup is posted so it runs on the Handler's thread rather than on the thread
        // executing run.
        handler.post(() -> {
            EditTextPlace.lookupPlace(place, content, bounds);
        });
        break;
        }
    }
}
