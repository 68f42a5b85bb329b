package spreadsheet;

/** A name and value read from, or written into, an XML start tag. */
public final class XmlAttribute {
    public final String name;
    public final String value;

    public XmlAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
