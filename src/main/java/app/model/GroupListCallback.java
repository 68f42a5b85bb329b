package app.model;

/**
 * The group picker's callbacks: besides adding, renaming and removing a group, it is told when
 * the entry dialog is cancelled and when the publishers of a group are to be picked.
 */
public interface GroupListCallback extends ConfirmAction, CancelableConfirmAction {

    /** Opens the publisher picker for the group with the id (-2 for a group not saved yet). */
    void onSearchClick(long id);
}
