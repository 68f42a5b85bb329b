package spreadsheet;

/** A pattern fill: pattern 1 none, 2 gray125, 3 solid, with its foreground colour. */
public class Fill {
    public static final String[] PATTERNS = {"none", "none", "gray125", "solid"};
    public int pattern;
    public Color color;

    public Fill(int pattern) {
        this.pattern = pattern;
    }

    public static Fill solid(String hex) {
        Fill fill = new Fill(3);
        fill.color = new Color(hex);
        return fill;
    }
}
