/*
 * Builds spreadsheet cells, XML, HTML and log lines from one class whose constructor picks a role,
 * recorded in kind, and reuses the untyped fields target, state and depth differently for each
 * role. As a cell formatter (kind 8), state holds a TaskRunnable, depth a credit row and target a
 * formula tail, and formatCustom turns hour and minute columns into numbers or formulas. As an XML
 * builder (kind 5), target is the output text, state a stack of open tag names and depth the
 * indent in spaces; border objects (kind 4) write themselves into such a builder. As an HTML
 * report (kind 2), target is a Context and state the page text. Static helpers read zipped XML
 * into XmlNode trees.
 */
package app.markup;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.Xml;

import app.attendance.StringUtils;
import app.compat.SecretaryUtils;
import app.action.ExportType;
import app.model.DateValue;
import app.report.AttendanceDatabase;
import app.task.TaskRunnable;
import util.AppUtils;

import com.service.secretary.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import spreadsheet.Cell;
import spreadsheet.CellFormatter;
import spreadsheet.Color;
import spreadsheet.Row;
import spreadsheet.Worksheet;
import spreadsheet.XmlAttribute;
import spreadsheet.XmlNode;
import share.ShareUtils;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;

/**
 * Each method casts target and state to the types its own role stores, so calling a method meant
 * for another kind fails with a ClassCastException.
 */
public final class MarkupWriter implements CellFormatter {
    // Selects which role this instance plays; each constructor sets its own value.
    public int kind;
    public final Object target;
    public Object state;
    public int depth;

    @Override
    public void formatHeader(Worksheet sheet, Cursor cursor, int index, Cell cell, Row dataRow) {
    }

    @Override
    public boolean formatCustom(Worksheet sheet, Cursor cursor, int index, int rowIndex, Row row) {
        // Combines Hours and Minutes into decimal hours: 2 hours and 30 minutes give 150 minutes,
        // then 2 hours and 30 left over, then 2 + 30*100/6000 = 2.5.
        if (index == cursor.getColumnIndex("Hours")) {
            int columnIndex = cursor.getColumnIndex("Minutes");
            // When both columns are null nothing is written, yet true is still returned so the
            // cell is treated as handled.
            if (!cursor.isNull(index) || !cursor.isNull(columnIndex)) {
                int hourMinutesTotal = (cursor.getInt(index) * 60);
                int minutePart = cursor.getInt(columnIndex) + hourMinutesTotal;
                int hoursPart = minutePart / 60;
                minutePart = minutePart % 60;
                float hoursPartHours = (minutePart == 0 ? hoursPart : (float) hoursPart + (float) minutePart * 100f / 6000f);
                row.setNumber(rowIndex, (double) (minutePart == 0 ? hoursPart : AppUtils.roundTo(hoursPartHours, 2)));
            }
            return (true);
        }
        // This branch handles every column except HoursLDC and TSHours; those two fall through to
        // the whole-hours branch at the end.
        if(!(index == cursor.getColumnIndex("HoursLDC")) && !(index == cursor.getColumnIndex("TSHours"))) {
            int nCredit = cursor.getColumnIndex("Credit");
            // The task carries the activity used to open the database as firstArg and the report
            // date as secondArg.
            TaskRunnable tj = (TaskRunnable) state;
            if (index == nCredit) {
                // The Credit cell is not read from the cursor; it is the sum of this row's report
                // minutes over the period, looked up by the row's _id.
                AttendanceDatabase dbh = new AttendanceDatabase((MainActivity) tj.firstArg, true);
                try {
                    dbh.openDatabase();
                    long idRecord = cursor.getLong(cursor.getColumnIndex("_id"));
                    DateValue date = (DateValue) tj.secondArg;
                    String where = AttendanceDatabase.publisherSelection("reports", date, 5);
                    ArrayList<String> args = AttendanceDatabase.buildReportArgs(date, 5, idRecord);
                    // Only the second value of the returned pair is used, as total minutes; a
                    // total of 95 becomes 1 hour 35 minutes and then 1 + 35*100/6000, rounded by
                    // roundTo to 1.58.
                    int totalMinutes = dbh.sumReportHours(where, args).second;
                    if (totalMinutes > 0)
                    {
                        int hours = totalMinutes / 60;
                        int minutes = totalMinutes % 60;
                        row.setNumber(rowIndex, (double) (minutes == 0 ? hours : AppUtils.roundTo((float) hours + (float) minutes * 100f / 6000f, 2)));
                    }
                }
                finally {
                    // Runs even if the query throws, so the database opened above is always
                    // released.
                    dbh.flushAndClose();
                }
                return (true);
            }
            // A null cell in this column is replaced by the yearly quota for the task's date; a
            // non-null value skips to the final return false and is left to default formatting.
            if (index == cursor.getColumnIndex(AttendanceDatabase.reportSuffix)) {
                if (cursor.isNull(index)) {
                    row.setValue(rowIndex, SecretaryUtils.getQuotaForYear((DateValue) tj.secondArg));
                    return (true);
                }
            }
            else {
                int nMinutes = cursor.getColumnIndex("Minutes");
                // depth holds the credit row given to the constructor; 0 or less means the
                // formulas below leave out the credit term.
                int nCredit2 = depth;
                if (index == nMinutes) {
                    // row.number supplies the column used to build every cell address in the two
                    // formulas below.
                    int col = row.number;
                    String minuteCell = Worksheet.cellAddress(rowIndex - 1, col);
                    String hourCell = Worksheet.appendNumber(col, "B");
                    StringBuilder sb = new StringBuilder();
                    sb.append(minuteCell);
                    sb.append("-");
                    sb.append(hourCell);
                    String diffExpr = sb.toString();
                    // With a credit row, that row's cell in the same column is also subtracted
                    // from the difference.
                    if (nCredit2 > 0) {
                        sb = new StringBuilder();
                        sb.append(diffExpr);
                        sb.append("-");
                        sb.append(Worksheet.cellAddress(nCredit2, col));
                        diffExpr = sb.toString();
                    }
                    // Wraps the difference as IF(diff<0, 0 ,diff) so the cell never shows a
                    // negative value.
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("IF(");
                    sb2.append(diffExpr);
                    sb2.append("<0, 0 ,");
                    sb2.append(diffExpr);
                    sb2.append(')');
                    String formula = sb2.toString();
                    row.setFormula(rowIndex, formula);
                    return (true);
                }
            if (index == cursor.getColumnIndex("_id")) {
                int col = row.number;
                String leftCell = Worksheet.appendNumber(col, "B");
                if (nCredit2 > 0)
                    leftCell = leftCell.concat("+").concat(Worksheet.cellAddress(nCredit2, col));
                // The expression opens a parenthesis and appends the formula tail from the
                // constructor directly, so that tail must complete the subtraction and close the
                // parenthesis.
                String diffExpr = leftCell.concat("-(").concat(Worksheet.cellAddress(rowIndex - 2, col)).concat((String) target);
                row.setFormula(rowIndex, diffExpr);
                return (true);
            }
            }
            return(false);
        }
        // Only positive stored hours are written: 3 becomes 180 minutes, then 3 hours and 0
        // minutes, so the number 3 is written unchanged.
        if (!cursor.isNull(index)) {
            int storedHours = cursor.getInt(index);
            if (storedHours > 0) {
                int hourMinutesTotal = storedHours * 60;
                int hours = hourMinutesTotal / 60;
                int minutes = hourMinutesTotal % 60;
                row.setNumber(rowIndex, (double) (minutes == 0 ? hours : AppUtils.roundTo((float) hours + (float) minutes * 100f / 6000f, 2)));
            }
        }
        return (true);
    }

    @Override
    public void formatTotal(Worksheet sheet, Cursor cursor, int index, int rowIndex, Row row) {
    }

    /**
     * Two six-slot Integer arrays whose non-null slots are summed; depth stays 0, so the scaled
     * sums return null until a caller sets a divisor.
     */
    public MarkupWriter() {
        kind = 7;
        target = new Integer[6];
        state = new Integer[6];
        depth = 0;
    }

    /**
     * depth keeps the caller's mode and state starts as a fresh DateValue beside the given date.
     */
    public MarkupWriter(int mode, DateValue date) {
        kind = 1;
        depth = mode;
        target = date;
        state = new DateValue();
    }

    public MarkupWriter(DateValue start, DateValue end) {
        kind = 1;
        // The value 101 marks a holder built from an explicit start and end date rather than a
        // mode.
        depth = 101;
        target = start;
        state = end;
    }

    public MarkupWriter(String tag) {
        kind = 4;
        // A depth of 1 is the undefined border style, for which writeBorder writes nothing.
        depth = 1;
        target = tag;
    }

    public MarkupWriter(String tagName, Color color) {
        this(tagName);
        this.state = color;
    }

    public MarkupWriter(String tag, String[] prefixes) {
        kind = 6;
        String prefix;
        // With prefixes {"A","B"} the prefix becomes "[A,B] "; an empty array gives no prefix at
        // all.
        if (prefixes.length == 0) {
            prefix = "";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append('[');
            for (String item : prefixes) {
                // The builder holds only "[" before the first item, so the comma is written only
                // before later items.
                if (builder.length() > 1) {
                    builder.append(",");
                }
                builder.append(item);
            }
            prefix = builder.append("] ").toString();
        }
        state = prefix;
        target = tag;
        // Tags are limited to 23 characters, the longest tag Android logging has accepted, and
        // longer ones are rejected here.
        if (tag.length() > 23) {
            throw new IllegalArgumentException(String.format("tag \"%s\" is longer than the %d character maximum", tag, 23));
        }
        // Lowest log priority enabled for the tag.
        int level = 2;
        // Walks from Log.VERBOSE (2) up to Log.ASSERT (7) and stops at the first priority enabled
        // for the tag; if none is enabled, depth ends at 8.
        while (level <= 7 && !Log.isLoggable(tag, level)) {
            level++;
        }
        depth = level;
    }

    public MarkupWriter(Context context) {
        kind = 2;
        target = context;
        // The page is opened here and closed only by toString; depth, still 0, counts the bold
        // labels written so far.
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>").
        append("<html>").
        append("<body>");
        state = html;
    }

    public MarkupWriter(boolean isStandalone) {
        kind = 5;
        depth = 0;
        target = new StringBuilder();

        // state is the stack of open element names that closeTag pops to write matching end tags.
        state = new ArrayList<String>();
        StringBuilder firstLine = new StringBuilder();
        firstLine.append("<?xml version=\"1.0\" encoding=\"UTF-8\"");
        // The standalone attribute is added only when isStandalone is false; otherwise the
        // declaration omits it.
        if (!isStandalone) {
            firstLine.append(" standalone=\"no\"");
        }
        firstLine.append("?>\n");
        ((StringBuilder) target).append(firstLine);
    }

    public Integer scaledTargetSum() {
        return depth == 0 ? null :
                AppUtils.divideRounded(sumTargetValues(), depth);
    }

    public Integer scaledStateSum() {
        return depth == 0 ? null :
                AppUtils.divideRounded(sumStateValues(), depth);
    }

    public void openTag(String tagName) {
        // Leaves the start tag open for attributes; endStartTag must close it before any content,
        // and the pushed name is what closeTag later writes.
        writeIndent();
        ((StringBuilder) target).append("<").append(tagName);
        ((ArrayList) state).add(tagName);
    }

    public void closeEmptyTag() {
        ((StringBuilder) target).append("/>");
        ((StringBuilder) target).append("\n");
    }

    public void closeTag(boolean newline) {
        // Indent is reduced first so the end tag lines up with its start tag; pass false for an
        // element whose content sat on the same line.
        unindent();
        if (newline) {
            writeIndent();
        }
        // Pops the innermost open tag, so tags close in reverse order of opening; with no tag open
        // the index is -1 and the lookup throws.
        ArrayList openTags = (ArrayList) state;
        int topElementOfStack = openTags.size() - 1;
        ((StringBuilder) target).append("</").append((String) openTags.get(topElementOfStack)).append(">\n");
        openTags.remove(topElementOfStack);
    }

    public void logDebug(String message, Object... args) {
        // Logs only when the lowest enabled priority found in the constructor is VERBOSE or DEBUG.
        if (depth <= 3) {
            Log.d((String) target, formatLine(message, args));
        }
    }

    public void unindent() {
        depth -= 2;
    }

    public void endStartTag(boolean multiline) {
        ((StringBuilder) target).append(">");
        if (multiline) {
            ((StringBuilder) target).append("\n");
        }
        // Raises the indent so nested elements appear two spaces deeper.
        indent();
    }

    public String formatLine(String line, Object... args) {
        StringBuilder str = new StringBuilder();
        // Each line starts with the bracketed prefix; String.format runs only when arguments are
        // given, so a message with a bare percent sign is safe to pass without them.
        str.append((String) state);
        if(args.length>0){str.append(String.format(Locale.US,line,args));}else{str.append(line);}
        return str.toString();
    }

    public void indent() {
        depth += 2;
    }

    public void openBlockTag(String tagName) {
        writeIndent();
        ((StringBuilder) target).append("<").append(tagName).append(">\n");
        ((ArrayList) state).add(tagName);
        indent();
    }

    public void openNamespacedTag(String tagName, String namespace) {
        writeIndent();
        ((StringBuilder) target).append("<").append(tagName).append(" xmlns").append("=\"").append(namespace).append("\">").append("\n");
        ((ArrayList) state).add(tagName);
        indent();
    }

    public int sumTargetValues() {
        int sum = 0;
        for (Integer item : (Integer[]) target) {
            sum += (item != null) ? item : 0;
        }
        return sum;
    }

    public int sumStateValues() {
        int sum = 0;
        for (Integer item : (Integer[]) state) {
            sum += (item != null) ? item : 0;
        }
        return sum;
    }

    /**
     * Writes this border as an element to the given writer.
     */
    public void writeBorder(MarkupWriter markupTarget) {
        // Nothing is written for an undefined border.
        if (this.depth != 1) {
            // The border is written into the given XML builder, not into this object, under the
            // element name passed to the constructor.
            String sectionTag = (String) this.target;
            markupTarget.openTag(sectionTag);

            String borderType;

            // Styles 2 to 15 map to border names; a depth outside 1 to 15 reaches the default and
            // throws NullPointerException.
            switch (this.depth) {
                case 1:
                    borderType = "undefined";
                    break;

                case 2:
                    borderType = "none";
                    break;

                case 3:
                    borderType = "thin";
                    break;

                case 4:
                    borderType = "medium";
                    break;

                case 5:
                    borderType = "thick";
                    break;

                case 6:
                    borderType = "dotted";
                    break;

                case 7:
                    borderType = "hair";
                    break;

                case 8:
                    borderType = "double";
                    break;

                case 9:
                    borderType = "dashDot";
                    break;

                case 10:
                    borderType = "dashDotDot";
                    break;

                case 11:
                    borderType = "dashed";
                    break;

                case 12:
                    borderType = "mediumDashDot";
                    break;

                case 13:
                    borderType = "mediumDashDotDot";
                    break;

                case 14:
                    borderType = "mediumDashed";
                    break;

                case 15:
                    borderType = "slantDashDot";
                    break;

                default:
                    throw new NullPointerException();
            }
            // Write the style attribute, and close the start tag.
            markupTarget.attribute("style", borderType);
            markupTarget.endStartTag(true);
            // Write the color, if any.
            Color color = (Color) this.state;
            if (color != null) {
                // The color writes its own color element inside the open border element before the
                // end tag is written.
                color.write(markupTarget, "color");
            }
            markupTarget.closeTag(true);
        }
    }

    public void shareReport(ExportType exportType, String fileSpec, String... mailToWho) {
        boolean sendOnly = (exportType == ExportType.Send);
        // For the HTML role, toString appends the closing body and html tags to state on every
        // call, so it should run once per report.
        String exportTxt = toString();
        ShareUtils.sendMessage((Context) target, sendOnly, fileSpec, exportTxt, mailToWho);
    }

    public void appendResource(int idRes) {
        appendBoldLabel(((Context) target).getResources().getString(idRes));
    }

    public void appendBulletsWithHeading(int idHeader, String... bullets) {
        // The heading is written only when at least one bullet is non-empty, and empty bullets are
        // skipped below.
        boolean foundNonNull = false;
        for (String b : bullets) {
            if (!StringUtils.isEmpty(b)) {
                foundNonNull = true;
                break;
            }
        }
        if (foundNonNull) {
            appendResource(idHeader);
            for (String b : bullets) {
                if (!StringUtils.isEmpty(b)) {
                    appendBullet(b);
                }
            }
        }
    }

    public void appendBoldLabel(String sLabel) {
        // Every label after the first gets a line break before it, since depth counts labels
        // already written.
        if (depth > 0) {
            appendLineBreak();
        }
        StringBuilder html = (StringBuilder) state;
        html.append("<b>");
        html.append(sLabel);
        // A fixed string resource is appended after the label inside the bold text.
        html.append(((Context) target).getResources().getString(2131755376));
        html.append("</b>");
        appendLineBreak();
        ++depth;
    }

    public void appendResourceItem(int idResStr, String resVal) {
        if(!StringUtils.isEmpty(resVal)) {
            appendBullet(StringUtils.formatResourceItem(idResStr , resVal, (Context) target));
        }
    }

    public void appendBullet(String s) {
        if (!StringUtils.isEmpty(s)) {
            StringBuilder html = (StringBuilder) state;
            html.append("<small>" + "\u2022" + " ");
            // Newlines in the text become HTML breaks so multi-line values stay inside one bullet.
            html.append(s.replace("\n", "<br></br>"));
            html.append("</small>");
            html.append("<br></br>");
        }
    }

    public void addLine(String s) {
        appendBullet(s);
    }

    public void appendLabeledInt(String sLabel, int number) {
        appendLabeledItem(sLabel, String.valueOf(number));
    }

    public void addCount(String sLabel, int number) {
        appendLabeledInt(sLabel, number);
    }

    public void appendLabeledItem(String label, String txtValue) {
        if (!StringUtils.isEmpty(txtValue)) {
            // Empty values produce nothing; the label and value are combined by the shared
            // formatter using the Context.
            appendBullet(StringUtils.formatLabeledItem((Context) target, label, txtValue));
        }
    }

    public void attributeInt(int value, String name) {
        ((StringBuilder) target).append(" ").append(name).append("=").append("\"").append(value).append("\"");
    }

    public void writeEmptyIntElement(int value, String tag, String name) {
        writeEmptyElement(tag, name, String.valueOf(value));
    }

    public void attributeFloat(String name, float value) {
        ((StringBuilder) target).append(" ").append(name).append("=").append("\"").append(value).append("\"");
    }

    public void attribute(String name, String value) {
        ((StringBuilder) target).append(" ").append(name).append("=").append("\"").append(value).append("\"");
    }

    public void writeEmptyElement(String tagName, String name, String value) {
        // startTag does not push the name, which matches closeEmptyTag not popping anything.
        startTag(tagName);
        attribute(name, value);
        closeEmptyTag();
    }

    public void attributeOnNewLine(String name, String value) {
        ((StringBuilder) target).append("\n");
        // Puts the attribute on its own line at the current indent, for start tags with many
        // attributes.
        writeIndent();
        attribute(name, value);
    }

    public void startTag(String name) {
        writeIndent();
        ((StringBuilder) target).append("<").append(name);
    }

    public void writeElement(String name, String idName, String idValue, String contents) {
        writeIndent();
        StringBuilder out = (StringBuilder) target;
        out.append("<").append(name);
        attribute(idName, idValue);
        out.append(">").append(contents).append("</").append(name).append(">\n");
    }

    public void writeEmptyTag(String name) {
        writeIndent();
        ((StringBuilder) target).append("<").append(name).append("/>\n");
    }

    @Override
    public String toString() {
        switch (kind) {
            case 5:
                // The XML role returns the whole document text without closing any tags still
                // open.
                return ((StringBuilder) target).toString();
            case 2:
                return ((StringBuilder) state).append("</body>").append("</html>").toString();
        }
        return super.toString();
    }

    public void writeValueElement(int value) {
        writeIndent();
        ((StringBuilder) target).append("<").append("v").append(">")
              .append(value)
              .append("</").append("v").append(">\n");
    }

    public void writeTextElement(String enclosingTag, String element) {
        writeIndent();
        StringBuilder out = (StringBuilder) target;
        out.append("<").append(enclosingTag).append(">");
        out.append(element);
        out.append("</").append(enclosingTag).append(">\n");
    }

    public void writeZipEntry(ZipOutputStream ze, String filename) throws IOException {
        // The complete document built so far becomes one zip entry, encoded with the platform's
        // default charset.
        final byte[] bytes = new StringBuffer(((StringBuilder) target).toString()).toString().getBytes();
        ze.putNextEntry(new ZipEntry(filename));
        ze.write(bytes, 0, bytes.length);
        ze.closeEntry();
    }

    public void appendBoldLine(String s) {
        if (!StringUtils.isEmpty(s)) {
            StringBuilder html = (StringBuilder) state;
            html.append("<b>");
            html.append(s.replace("\n", "<br></br>"));
            html.append("</b> ").append("<br></br>");
        }
    }

    public void appendLabelValue(String label, String value) {
        StringBuilder html = (StringBuilder) state;
        // Unlike appendBoldLabel, the value is written even when empty and does not change the
        // label count.
        html.append("<b>");
        html.append(label);
        html.append(((Context) target).getResources().getString(2131755376));
        html.append("</b> " + value);
        html.append("<br></br>");
    }

    public void appendLineBreak() {
        ((StringBuilder) state).append("<br></br>");
    }

    public MarkupWriter(TaskRunnable task, int creditColumn, String formulaTail) {
        kind = 8;
        this.state = task;
        this.depth = creditColumn;
        this.target = formulaTail;
    }

    public static XmlPullParser createParser(final ZipInputStream zis)
            throws IOException, XmlPullParserException {
        // Moves the parser to the root element.
        final XmlPullParser parser = Xml.newPullParser();
        // Namespace processing is off, so prefixed names such as x:y are kept whole as the element
        // or attribute name.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser take the charset from the XML declaration.
        parser.setInput(zis, null);
        // Skips the declaration and whitespace to the root start tag, and throws if anything else
        // comes first.
        parser.nextTag();
        return parser;
    }

    public void writeIndent() {
        // Writes one space per unit of depth, so each nesting level adds two spaces.
        for (int i = 1; i <= depth; i++) {
            ((StringBuilder) target).append(" ");
        }
    }

    public static XmlNode readElement(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        String nombre;

        // Throws unless the parser sits on a start tag with the expected name.
        parser.require(XmlPullParser.START_TAG, null, tagName);
        XmlNode xmlElement = new XmlNode(tagName);
        int num=parser.getAttributeCount();
        if(num>0)
        {
            // The attribute list is created only when attributes exist, so an element without
            // attributes keeps a null list.
            xmlElement.attributes=new ArrayList<>();

            for (int n=0; n<num; n++) {
                if(parser.getAttributeNamespace(n).length()>0)
                {
                    Log.i("TAG","readElement: ");
                }
                nombre=parser.getAttributeName(n);

                xmlElement.attributes.add(new XmlAttribute(nombre, parser.getAttributeValue(n)));
            }
        }


        // Each child is read by a recursive call that consumes the child's own end tag, so the
        // END_TAG seen here is always this element's.
        while(true) {
            if (parser.next() == XmlPullParser.END_TAG)
                break;
            if (parser.getEventType() == XmlPullParser.TEXT)
            {
                // Each text event replaces the previous one, so only the last text run around
                // children is kept.
                xmlElement.text=parser.getText();
                continue;
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;

            }

            tagName=parser.getName();

            // The children list is created lazily and stays null for elements with no child
            // elements.
            if (xmlElement.children == null)
                xmlElement.children = new ArrayList<>();

            xmlElement.children.add(   readElement(parser, tagName));

        }

        // On return the parser is on this element's end tag, ready for the caller to continue with
        // its siblings.
        return xmlElement;
    }
}
