package model;

/**
 * A screen whose list can be loaded again from the database.
 */
public interface RefreshListener {

    void reloadData();
}
