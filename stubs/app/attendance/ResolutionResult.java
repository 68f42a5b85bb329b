package app.attendance;

/*
 * Stand-in for the in-app update options of the Play Core update library (which works only
 * with the Play Store): the kind of update to start.
 */
public final class ResolutionResult {

    public static final int FLEXIBLE = 0;
    public static final int IMMEDIATE = 1;

    public final int updateType;

    private ResolutionResult(int updateType) {
        this.updateType = updateType;
    }

    /** Options for an update of the given type (0 flexible, 1 immediate). */
    public static ResolutionResult fromCode(int updateType) {
        return new ResolutionResult(updateType);
    }
}
