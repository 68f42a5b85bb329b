package spreadsheet;

import app.markup.MarkupWriter;

/**
 * One cell of a worksheet row. The type codes are the ones Worksheet writes and the importers read
 * through EnumCodes.ordinal(type), which gives the code minus one: 1 "str", 2 shared string index, 3 inline
 * string, 4 number, 5 boolean, 6 date, 7 error.
 */
public final class Cell {
    public static final int TYPE_STRING = 1, TYPE_SHARED = 2, TYPE_INLINE = 3, TYPE_NUMBER = 4,
            TYPE_BOOLEAN = 5, TYPE_DATE = 6, TYPE_ERROR = 7;

    public final int column;      // 0-based
    public final int index;       // same as column
    public int row;               // 1-based row number
    public int type;
    public Object value;
    public Formula formula;
    public CellStyle style;
    public int cellMetadata = -1;
    public int valueMetadata = -1;
    public int phonetic = -1;

    public Cell(int column, int row) {
        this.column = column;
        this.index = column;
        this.row = row;
    }

    public Cell setStyle(CellStyle style) {
        this.style = style;
        return this;
    }

    public void setText(String text) {
        type = TYPE_INLINE;
        value = new InlineString(text);
        formula = null;
    }

    /** Appends to the text this cell shows, making it an inline string. */
    public void appendText(String text) {
        String old = value == null ? "" : Row.textOf(this, null);
        setText((old == null ? "" : old) + text);
    }

    public void setNumber(Object number) {
        type = TYPE_NUMBER;
        value = number;
    }

    public void setFormula(String text) {
        formula = new Formula(text);
        value = null;
        type = 0;
    }

    /** Escapes text for XML element content and attribute values. */
    public static String escape(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default:
                    // Control characters other than tab and line breaks are not allowed in XML 1.0.
                    if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') sb.append(c);
            }
        }
        return sb.toString();
    }

    static void writeText(MarkupWriter writer, String tag, String text) {
        writer.writeTextElement(tag, escape(text));
    }
}
