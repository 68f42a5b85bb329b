package spreadsheet;

import app.markup.MarkupWriter;

/** One run of text of an inline or shared string ("r" or plain "t"). */
public final class TextRun {
    public String text;

    public TextRun(String text) {
        this.text = text;
    }

    public void write(MarkupWriter writer) {
        writer.writeIndent();
        ((StringBuilder) writer.target).append("<t xml:space=\"preserve\">")
                .append(Cell.escape(text)).append("</t>\n");
    }
}
