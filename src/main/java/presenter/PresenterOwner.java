package presenter;

/**
 * What a quick button of the main screen reports its clicks to.
 */
public interface PresenterOwner {
}
