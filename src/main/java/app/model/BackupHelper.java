package app.model;

public class BackupHelper {
}
