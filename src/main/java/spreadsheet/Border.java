package spreadsheet;

/**
 * The border of a cell, one side per edge. A side's style is the code MarkupWriter.writeBorder
 * knows: 1 undefined (not drawn), 2 none, 3 thin, 4 medium, 5 thick ... 15. new Border(style,
 * color) gives all four sides that style. locked sets the cell protection (-1 = not set).
 */
public final class Border {
    public static final class Side {
        public int style = 1;
        public Color color;
    }

    public final Side left = new Side(), right = new Side(), top = new Side(), bottom = new Side();
    public int locked = -1;

    public Border() {
    }

    public Border(Color color) {
        this(1, color);
    }

    public Border(int style) {
        this(style, null);
    }

    public Border(int style, Color color) {
        for (Side side : new Side[] {left, right, top, bottom}) {
            side.style = style;
            side.color = color;
        }
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }
}
