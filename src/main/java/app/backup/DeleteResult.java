package app.backup;

/**
 * Counts of a delete-all run over the Drive backups: deleted plus failed equals total.
 */
public final class DeleteResult {
    public int deleted;
    public int failed;
    public int total;
}
