package app.model;

public class PublisherFilter {
}
