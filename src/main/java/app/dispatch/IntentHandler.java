package app.dispatch;

import android.content.Intent;

/** Receives an intent handed on later by DeferredAction (kind 0), with its request index. */
public interface IntentHandler {
    void handleIntent(Intent intent, int index);
}
