/*
 * Packs a target, a payload, an int index and a kind tag into one Runnable, so that one of four
 * calls can be posted and run later. The four calls are: hand an Intent and index to an
 * IntentHandler, set a TextView's typeface and style, show a multiline toast, or deliver
 * permission results to a FragmentActivity. Both constructors store the same four values and
 * differ only in argument order. run() casts the fields to whatever types the chosen kind expects.
 */
package app.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.error.AppUtils;
import android.content.IntentSender;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultRegistry;
import androidx.work.impl.foreground.SystemForegroundService;

public final class DeferredAction implements Runnable {
    public final Object target;
    public final Object payload;
    public final int index;
    // Selects which deferred call run() performs.
    public final int kind;

    /**
     * Target-first argument order; the fields end up exactly as the payload-first constructor
     * would set them.
     */
    public DeferredAction(Object target, int index, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.payload = payload;
    }

    public DeferredAction(Object payload, Object target, int index, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void run() {
        // Kinds 0, 3 and 5 are explicit. Every other value, negative ones included, takes the
        // permission-result branch.
        switch (kind) {
            // For kind 0 the payload is the handler and the target is the Intent, with index
            // passed through unchanged.
            case 0:
                ((IntentHandler) payload).handleIntent((Intent) target, index);
                return;
            // The target is the Typeface, and index is the style argument given to setTypeface.
            case 3:
                ((TextView) this.payload).setTypeface((Typeface) this.target, this.index);
                return;
            case 5:
                // The payload is the Activity, the target is the toast text, and index is the
                // third argument.
                AppUtils.showMultilineToast((Activity) this.payload, (CharSequence) this.target, this.index);
                return;
            default:
                // Here the payload must be a String[] of permissions, the target a
                // FragmentActivity, and index the request code. Results come from checking each
                // permission against this package right now, without prompting the user. For
                // example, two permissions with only the first held give {PERMISSION_GRANTED,
                // PERMISSION_DENIED}.
                String[] permissions = (String[]) this.payload;
                int[] grantResults = new int[permissions.length];
                FragmentActivity activity = (FragmentActivity) this.target;
                PackageManager packageManager = activity.getPackageManager();
                String packageName = activity.getPackageName();
                int length = permissions.length;
                for (int i = 0; i < length; i++) {
                    grantResults[i] = packageManager.checkPermission(permissions[i], packageName);
                }
                // Results are delivered synchronously, as though a permission request had just
                // finished with request code index.
                activity.onRequestPermissionsResult(this.index, permissions, grantResults);
                return;
        }
    }
}
