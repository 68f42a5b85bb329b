package app.model;

import android.app.backup.BackupAgentHelper;

/**
 * The base of the app's key-value backup agent: Android's backup of the settings files, through
 * the helpers the subclass adds.
 */
public abstract class BackupAgentBase extends BackupAgentHelper {
}
