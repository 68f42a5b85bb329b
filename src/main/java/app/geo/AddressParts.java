package app.geo;

/** A geocoded address split into its street part and its locality part. */
public final class AddressParts {
    public String street;
    public String locality;
}
