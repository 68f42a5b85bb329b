package app.report;

/**
 * The activity that hosts AppFileFragment and keeps the congregation-file export's progress
 * (MainActivity): AppFileFragment casts its host to it when attached.
 */
public interface AppFileHost {
}
