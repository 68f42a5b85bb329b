package spreadsheet;

/** A font of the style sheet. size and fontSize are the same setting; 0 means the default 11. */
public class Font {
    public boolean bold, italic, underline;
    public int size, fontSize;
    public Color color;
    public String name = "Calibri";
    private final Weight weight = new Weight();

    /** The weight of a font: 3 or more is bold. */
    public static final class Weight {
        public int value;

        public void setValue(int value) {
            this.value = value;
        }
    }

    public Weight getWeight() {
        return weight;
    }

    public boolean isBold() {
        return bold || weight.value >= 3;
    }

    public int getSize() {
        return fontSize > 0 ? fontSize : size > 0 ? size : 11;
    }
}
