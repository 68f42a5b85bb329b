package spreadsheet;

import java.util.ArrayList;

/**
 * An entry of the shared string table ("si"): its position, and either one plain text (label) or
 * rich-text runs (parts). CursorRowBinder.findText looks entries up by position.
 */
public class SharedStringItem {
    public int position;
    public TextRun label;
    public ArrayList<TextRun> parts;

    public SharedStringItem(int position, String text) {
        this.position = position;
        this.label = new TextRun(text);
    }

    public String getText() {
        if (parts != null) return InlineString.joinParts(parts);
        return label != null ? label.text : null;
    }
}
