package app.model;

public class IndexedItem {
}
