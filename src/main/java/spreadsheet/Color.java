package spreadsheet;

import app.markup.MarkupWriter;

/** A colour given as "#RRGGBB" (rgb) or as an index into the default palette (indexed). */
public final class Color {
    public String rgb;
    public int indexed = -1;

    public Color(String hex) {
        String h = hex.startsWith("#") ? hex.substring(1) : hex;
        this.rgb = (h.length() == 6 ? "FF" + h : h).toUpperCase();
    }

    public Color(int indexed, String hex) {
        this.indexed = indexed;
        if (hex != null) this.rgb = new Color(hex).rgb;
    }

    public void write(MarkupWriter writer, String tag) {
        if (rgb != null) writer.writeEmptyElement(tag, "rgb", rgb);
        else writer.writeEmptyIntElement(indexed, tag, "indexed");
    }
}
