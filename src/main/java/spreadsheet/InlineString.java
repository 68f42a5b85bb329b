package spreadsheet;

import java.util.ArrayList;
import java.util.List;

/** The value of an inline-string cell: its text runs. runs and content are the same list. */
public final class InlineString {
    public final ArrayList<TextRun> runs = new ArrayList<>();
    public final ArrayList<TextRun> content = runs;

    public InlineString() {
    }

    public InlineString(String text) {
        runs.add(new TextRun(text));
    }

    public static String getText(List<TextRun> parts) {
        StringBuilder sb = new StringBuilder();
        for (TextRun run : parts) {
            if (run.text != null) sb.append(run.text);
        }
        return sb.toString();
    }

    public static String joinParts(List<TextRun> parts) {
        return getText(parts);
    }

    @Override
    public String toString() {
        return getText(runs);
    }
}
