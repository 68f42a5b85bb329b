package app.dispatch;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultRegistry;
import androidx.fragment.app.FragmentActivity;
import androidx.work.impl.foreground.SystemForegroundService;

import app.callback.AppDelegate;
import app.error.AppUtils;

import java.util.Map;

/**
 * Runs one of several deferred calls, chosen by kind, from three untyped slots. Each kind casts
 * target, index and payload to its own types, so a mismatched combination fails with
 * ClassCastException only when run() executes.
 */
public final class DeferredAction implements Runnable {
    public final Object target;
    public final Object payload;
    public final int index;
    // Selects which deferred call run() performs.
    public final int kind;

    public DeferredAction(Object target, int index, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.payload = payload;
    }

    /**
     * Same fields as the other constructor with the arguments in a different order. The caller
     * must pick the order that puts each value in the slot its kind reads.
     */
    public DeferredAction(Object payload, Object target, int index, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void run() {
        // Kinds 0 to 5 are explicit. Every other value, negative ones included, takes the
        // permission-result branch.
        switch (kind) {
            case 0:
                ((IntentHandler) payload).handleIntent((Intent) target, index);
                return;
            case 1:
                ActivityResultRegistry activityResultRegistry = (androidx.activity.b_2) this.target;
                int requestCode = this.index;
                AppDelegate input = (AppDelegate) this.payload;
                // A request code with no entry drops the result silently.
                Object obj = activityResultRegistry.b.get(requestCode);
                if (obj != null) {
                    String str = (String) obj;
                    activityResultRegistry.e.remove(str);
                    androidx.activity.result.f_2 lifecycleContainer = (androidx.activity.result.f_2) activityResultRegistry.f.get(str);
                    Map result = (Map) input.target;
                    // With a live callback the result is delivered at once and not stored.
                    // Otherwise it is kept under the same key so it is not lost.
                    if (lifecycleContainer != null) {
                        ActivityResultCallback callback = lifecycleContainer.a;
                        if (callback != null) {
                            callback.onActivityResult(result);
                            return;
                        }
                    }
                    activityResultRegistry.h.remove(str);
                    activityResultRegistry.g.put(str, result);
                    return;
                }
                return;
            case 2:
                ((androidx.activity.b_2) this.target).dispatchResult(this.index, 0, new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", (IntentSender.SendIntentException) this.payload));
                return;
            case 3:
                ((TextView) this.payload).setTypeface((Typeface) this.target, this.index);
                return;
            case 4:
                ((SystemForegroundService) this.target).h.notify(this.index, (Notification) this.payload);
                return;
            case 5:
                AppUtils.showMultilineToast((Activity) this.payload, (CharSequence) this.target, this.index);
                return;
            default:
                // Answers a permission request from the current grant state without prompting.
                // Each result is PERMISSION_GRANTED or PERMISSION_DENIED, and index is the request
                // code. An empty array is still delivered, with empty results.
                String[] permissions = (String[]) this.payload;
                int[] grantResults = new int[permissions.length];
                FragmentActivity activity = (FragmentActivity) this.target;
                PackageManager packageManager = activity.getPackageManager();
                String packageName = activity.getPackageName();
                int length = permissions.length;
                for (int i = 0; i < length; i++) {
                    grantResults[i] = packageManager.checkPermission(permissions[i], packageName);
                }
                activity.onRequestPermissionsResult(this.index, permissions, grantResults);
                return;
        }
    }
}
