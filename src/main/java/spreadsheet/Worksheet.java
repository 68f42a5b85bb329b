/*
 * Builds one worksheet of a workbook in memory and writes it out as SpreadsheetML XML. Builder
 * methods add columns, rows, merge ranges, shared strings and header, grey, title and sub-heading
 * styles. These either fill this sheet's lists or lazily create styles cached on the owning
 * Workbook, so every sheet of that workbook shares them. writeXml then walks the fields in one
 * fixed pass and emits the worksheet's child elements in the order the SpreadsheetML schema
 * requires. Numeric fields set to -1 and reference fields left null are treated as unset, and
 * their attributes are left out of the output.
 */
package spreadsheet;

import app.util.EnumCodes;

import app.callback.AppDelegate;
import app.markup.MarkupWriter;
import app.attendance.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public final class Worksheet {
    public final ArrayList<CellRef> columns;         // "cols"
    public final ArrayList<Row> rows;                // "sheetData"
    public ArrayList<MergeRange> mergeCells;           // "mergeCells"
    public final AppDelegate sheetViews;         // "sheetViews"
    public final SheetFormat sheetFormat;               // "sheetFormatPr"
    public final PageMargins pageMargins;               // "pageMargins"
    public PrintOptions printOptions;            // "printOptions"
    public PageSetup pageSetup;                // "pageSetup"
    public ArrayList<Hyperlink> hyperlinks;            // "hyperlinks"
    public String drawingRelId;             // "drawing" r:id
    /**
     * Written verbatim, before sheetViews, when non-null.
     */
    public ArrayList<XmlNode> leadingElements;           // 前置元素

    public final int index;                  // 在 Workbook 中的序号
    public String sheetName;
    public final String relId;               // "rId" + (index + 2)
    public int sheetId;                      // the file's sheetId, index + 1 when written here

    // 构建时的当前状态
    public int currentRow;
    public final Workbook workbook;
    /**
     * Holds the same Workbook as the workbook field; both are assigned from the one constructor
     * argument.
     */
    public final Workbook owner;
    public ArrayList drawings;

    /**
     * Starts with no columns or rows, a default row height of 15 and a single sheet view. relId
     * and sheetId are derived from index, so index 0 gives "rId2" and sheetId 1.
     */
    public Worksheet(Workbook workbook, int index) {
        this.columns = new ArrayList<>();
        this.rows = new ArrayList<>();
        this.sheetViews = new AppDelegate(14);
        this.sheetFormat = new SheetFormat();
        this.pageMargins = new PageMargins();
        this.index = index;
        this.workbook = workbook;
        this.owner = workbook;
        this.sheetName = StringUtils.numberedName(index, "Sheet");
        this.relId = "rId" + (index + 2);
        this.sheetId = index + 1;
        this.sheetFormat.defaultRowHeight = 15f;

        // 默认 sheetView
        SheetView sv = new SheetView();
        // The default view shows gridlines and row and column headers, and refers to workbook view
        // 0. All other view attributes keep their unset value and are not written.
        sv.workbookViewId = 0;
        sv.showRowColHeaders = 1;
        sv.showGridLines = 1;
        ((ArrayList) this.sheetViews.target).add(sv);
    }

    // --- 便捷方法 ---

    public static String cellAddress(int column, int row) {
        // Joins the column name from CellRef with the row number to form an A1-style reference.
        return CellRef.columnName(column) + row;
    }

    /**
     * Appends the number after the text, so ("rId", 3) returns "rId3".
     */
    public static String appendNumber(int parameter, String element) {
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder stringBuilder1 = stringBuilder.append(element);
        return stringBuilder1.append(parameter).toString();
    }

    /**
     * Always appends a new entry, even when the same column already has one. customWidth = 1 marks
     * the width as explicit in the written "col" element.
     */
    public final CellRef addColumn(float width, int column) {
        CellRef col = new CellRef(column);
        col.width = width;
        col.customWidth = 1;
        this.columns.add(col);
        return col;
    }

    public final void addDefaultColumn(float width) {
        // The column index passed is the current number of column entries, so each call targets
        // the slot after the last one added.
        this.addColumn(width, this.columns.size());
    }

    public final Fill createGreyFill() {
        return this.workbook.createFill("#EFEFEF");
    }

    /**
     * The list is created on first use, so writeXml leaves out mergeCells entirely when no range
     * was ever added.
     */
    public final void addMergeRange(int top, int bottom, int left, int right) {
        MergeRange mcr = new MergeRange(top, bottom, left, right);
        if (this.mergeCells == null) {
            this.mergeCells = new ArrayList<>();
        }
        this.mergeCells.add(mcr);
    }

    public final SharedString addSharedString(String value) {
        // The new string's index is the list size before adding, so strings get indexes 0, 1, 2…
        // in the order they are added across the whole workbook. Equal values are not merged; each
        // call adds a new entry.
        SharedString ss = new SharedString(this.workbook.sharedStrings.size(), value);
        this.workbook.sharedStrings.add(ss);
        return ss;
    }

    public final Row addRow() {
        // The new row number is the row count plus one, not the last row number plus one. With
        // rows 1, 2 and 5 present, addRow creates row 4 and insertRow puts it before row 5.
        return this.insertRow(this.rows.size() + 1);
    }

    /**
     * Keeps rows sorted by number. A new row goes straight to the end unless the last row's number
     * is at least the new one.
     */
    public final Row insertRow(int number) {
        this.currentRow = number;
        Row row = new Row(this, number);
        if (!this.rows.isEmpty()) {
            int lastIdx = this.rows.size() - 1;
            if (this.rows.get(lastIdx).number >= number) {
                // 找到插入位置
                int i;
                // Scans back from the second-to-last row for the first row numbered below the
                // target and inserts after it. For rows 1, 2, 5, insertRow(3) stops at row 2 and
                // gives 1, 2, 3, 5. The number is not checked for duplicates: insertRow(5) gives
                // 1, 2, 5(new), 5(old).
                for (i = this.rows.size() - 2; i >= 0 && this.rows.get(i).number >= number; --i) {
                }
                this.rows.add(i + 1, row);
                return row;
            }
        }

        this.rows.add(row);
        return row;
    }

    /**
     * Builds a new workbook style and copies only font, fill, border, number format and
     * borderStyle into it. The objects are shared with the source style, so changing a field
     * inside the copy's font changes the original too; replace the object instead, as addTitledRow
     * does.
     */
    public final CellStyle copyStyle(CellStyle style) {
        CellStyle dupStyle = this.workbook.newCellStyle();
        dupStyle.font = style.font;
        dupStyle.fill = style.fill;
        dupStyle.border = style.border;
        dupStyle.numberFormat = style.numberFormat;
        dupStyle.borderStyle = style.borderStyle;
        return dupStyle;
    }

    /**
     * Returns the first row with a matching number, found by a linear scan. Otherwise it creates
     * one in sorted position.
     */
    public final Row getOrCreateRow(int number) {
        Row found = null;
        Iterator<Row> it = this.rows.iterator();
        while (it.hasNext()) {
            Row r = it.next();
            if (r.number == number) {
                found = r;
                break;
            }
        }
        if (found != null) return found;

        // insertRow overwrites currentRow. The finally block puts back the previous value, even if
        // insertRow throws, so fetching a row never changes where building continues.
        int saved = this.currentRow;
        try {
            return this.insertRow(number);
        } finally {
            this.currentRow = saved;
        }
    }

    public final CellStyle getHeaderStyle() {
        Workbook wb = this.workbook;
        // Created once per workbook and cached there, so every sheet of the workbook gets the same
        // style object. Later edits to it affect all of them.
        if (wb.headerStyle == null) {
            wb.headerStyle = wb.createCellStyle(wb.defaultFont());
            wb.headerStyle.border = wb.defaultBorder();
            // Only the bottom edge of the header border gets style code 4.
            wb.headerStyle.border.bottom.style = 4;
        }
        return wb.headerStyle;
    }

    public final CellStyle getGreyStyle() {
        Workbook wb = this.workbook;
        // Built on first call and cached on the workbook, like the header style.
        if (wb.greyStyle == null) {
            wb.greyStyle = wb.createCellStyle(wb.defaultFont());
            wb.greyStyle.borderStyle = new Border(0);
            wb.greyStyle.border = wb.defaultBorder();
            // Unlike the header style, the top edge of the border gets style code 4. Its fill is
            // built as an object here and registered through addFill, whose return value is
            // stored.
            wb.greyStyle.border.top.style = 4;

            Color grey = new Color("#F8F8F8");
            Fill fill = new Fill(3);
            fill.color = grey;
            wb.greyStyle.fill = wb.addFill(fill);
        }
        return wb.greyStyle;
    }

    /**
     * Without a heading the row is row 2; with a heading it is row 3, with the workbook's cached
     * label style as its default and the heading in column 0. The sub-heading, if any, goes in
     * column rn of the same row.
     */
    public final Row addTitledRow(int rn, String heading, String subHeading) {
        Row row;
        if (heading == null || heading.isEmpty()) {
            row = this.insertRow(2);
        } else {
            row = this.insertRow(3);
            Workbook wb = this.workbook;
            if (wb.labelStyle == null) {
                wb.labelStyle = wb.createCellStyle(wb.defaultFont());
            }
            row.defaultStyle = wb.labelStyle;
            row.addCell(0, heading);
        }
        if (subHeading != null && subHeading.length() > 0) {
            // Takes the row's default style when one is set, which happens only when a heading was
            // given. Otherwise it starts from a fresh style.
            CellStyle rowStyle = row.defaultStyle;
            Workbook wb = this.workbook;
            CellStyle cellStyle;
            if (rowStyle != null) {
                cellStyle = this.copyStyle(rowStyle);
            } else {
                cellStyle = wb.newCellStyle();
            }
            // A fresh font is assigned before setting italic. copyStyle shares the font object,
            // and setting italic on it in place would also change the label style.
            cellStyle.font = wb.newFont();

            cellStyle.font.italic = true;
            cellStyle.borderStyle = new Border(5, null);
            Cell cell = row.addCell(rn, subHeading);
            cell.style = cellStyle;
        }
        return row;
    }

    /**
     * Appends a new row at addRow's position; it does not always use row 1.
     */
    public final void addHeading(String text) {
        Row r = this.addRow();
        float height = r.height;
        // A height of -1 means unset, so the sheet's default row height is used. With the
        // constructor default of 15 the row becomes 15 × 1.2 = 18, and customHeight = 1 makes that
        // height take effect.
        float base = height == -1f ? r.sheet.sheetFormat.defaultRowHeight : height;
        r.height = base * 1.2f;
        r.customHeight = 1;

        Workbook wb = this.workbook;
        // Creates a new bold size-14 font and a new style on every call, so each heading adds one
        // more style to the workbook.
        RowStyle titleFont = wb.newFont();
        titleFont.bold = true;
        titleFont.size = 14;
        CellStyle titleStyle = wb.createCellStyle(titleFont);

        Cell cell = r.addCell(0, text);
        cell.style = titleStyle;
    }

    /** The heading in row 1, as addHeading writes it. */
    public final void setTitle(String title) {
        this.addHeading(title);
    }

    public final void setName(String name) {
        this.sheetName = name;
    }

    public final CellRef setColumnWidth(float width, int column) {
        return this.addColumn(width, column);
    }

    public final Row getRow(int number) {
        // Same as getOrCreateRow, so asking for a missing row number creates and inserts it.
        return this.getOrCreateRow(number);
    }

    public final Row addSubHeading(int rn, String heading, String subHeading) {
        return this.addTitledRow(rn, heading, subHeading);
    }

    // --- 序列化 ---

    public final void writeXml(MarkupWriter writer) {
        // The root element is opened, its two namespace attributes are placed on their own lines,
        // and the start tag is then closed. The children that follow must stay in this order,
        // because SpreadsheetML requires a fixed sequence.
        writer.openTag("worksheet");
        writer.indent();
        writer.attributeOnNewLine("xmlns", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        writer.attributeOnNewLine("xmlns:r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships");
        writer.endStartTag(true);
        writer.unindent();

        // 前置元素
        if (this.leadingElements != null) {
            for (XmlNode n : leadingElements) n.write(writer);
        }

        // sheetViews
        AppDelegate svsCtx = this.sheetViews;
        writer.openBlockTag("sheetViews");
        // sheetViews is always written because the constructor adds one view. Each attribute is
        // written only when its field is set.
        for (SheetView sv : (ArrayList<SheetView>) svsCtx.target) {
            writer.openTag("sheetView");
            if (sv.colorId != -1) writer.attributeInt(sv.colorId, "colorId");
            if (sv.defaultGridColor != -1) writer.attributeInt(sv.defaultGridColor, "defaultGridColor");
            if (sv.rightToLeft != -1) writer.attributeInt(sv.rightToLeft, "rightToLeft");
            if (sv.topLeftCell != null) writer.attribute("topLeftCell", sv.topLeftCell);
            if (sv.showGridLines != -1) writer.attributeInt(sv.showGridLines, "showGridLines");
            if (sv.showRowColHeaders != -1) writer.attributeInt(sv.showRowColHeaders, "showRowColHeaders");
            if (sv.showRuler != -1) writer.attributeInt(sv.showRuler, "showRuler");
            if (sv.showFormulas != -1) writer.attributeInt(sv.showFormulas, "showFormulas");
            if (sv.showOutlineSymbols != -1) writer.attributeInt(sv.showOutlineSymbols, "showOutlineSymbols");
            if (sv.showWhiteSpace != -1) writer.attributeInt(sv.showWhiteSpace, "showWhiteSpace");
            if (sv.showZeros != -1) writer.attributeInt(sv.showZeros, "showZeros");
            if (sv.tabSelected != -1) writer.attributeInt(sv.tabSelected, "tabSelected");
            if (sv.workbookViewId != -1) writer.attributeInt(sv.workbookViewId, "workbookViewId");
            if (sv.windowProtection != -1) writer.attributeInt(sv.windowProtection, "windowProtection");
            if (sv.view != null) writer.attribute("view", sv.view);
            if (sv.zoomScale != -1) writer.attributeInt(sv.zoomScale, "zoomScale");
            if (sv.zoomScaleNormal != -1) writer.attributeInt(sv.zoomScaleNormal, "zoomScaleNormal");
            if (sv.zoomScalePageLayoutView != -1) writer.attributeInt(sv.zoomScalePageLayoutView, "zoomScalePageLayoutView");
            if (sv.zoomScaleSheetLayoutView != -1) writer.attributeInt(sv.zoomScaleSheetLayoutView, "zoomScaleSheetLayoutView");
            writer.endStartTag(true);

            // Only an empty "pane" element is written when a pane is present; none of the pane
            // object's fields become attributes.
            if (sv.pane != null) {
                writer.startTag("pane");
                writer.closeEmptyTag();
            }
            if (sv.children != null) {
                for (XmlNode n : (ArrayList<XmlNode>) sv.children) n.write(writer);
            }
            writer.closeTag(true);
        }
        writer.closeTag(true);

        // sheetFormatPr
        SheetFormat sfp = this.sheetFormat;
        writer.startTag("sheetFormatPr");
        if (sfp.baseColWidth != -1) writer.attributeInt(sfp.baseColWidth, "baseColWidth");
        if (sfp.customHeight != -1) writer.attributeInt(sfp.customHeight, "customHeight");
        if (sfp.defaultColWidth != -1.0f) writer.attributeFloat("defaultColWidth", sfp.defaultColWidth);
        // defaultRowHeight is the only attribute here written unconditionally.
        writer.attributeFloat("defaultRowHeight", sfp.defaultRowHeight);
        if (sfp.outlineLevelCol != -1) writer.attributeInt(sfp.outlineLevelCol, "outlineLevelCol");
        if (sfp.outlineLevelRow != -1) writer.attributeInt(sfp.outlineLevelRow, "outlineLevelRow");
        if (sfp.thickBottom != -1) writer.attributeInt(sfp.thickBottom, "thickBottom");
        if (sfp.thickTop != -1) writer.attributeInt(sfp.thickTop, "thickTop");
        if (sfp.zeroHeight != -1) writer.attributeInt(sfp.zeroHeight, "zeroHeight");
        writer.closeEmptyTag();

        // cols
        if (this.columns.size() > 0) {
            writer.openBlockTag("cols");
            for (CellRef cr : this.columns) {
                writer.startTag("col");
                writer.attributeInt(cr.min, "min");
                writer.attributeInt(cr.max, "max");
                if (cr.width != -1.0f) writer.attributeFloat("width", cr.width);
                if (cr.customWidth != -1) writer.attributeInt(cr.customWidth, "customWidth");
                if (cr.bestFit != -1) writer.attributeInt(cr.bestFit, "bestFit");
                if (cr.hidden != -1) writer.attributeInt(cr.hidden, "hidden");
                if (cr.style != null) writer.attributeInt(cr.style.index, "style");
                if (cr.outlineLevel != -1) writer.attributeInt(cr.outlineLevel, "outlineLevel");
                if (cr.collapsed != -1) writer.attributeInt(cr.collapsed, "collapsed");
                if (cr.phonetic != -1) writer.attributeInt(cr.phonetic, "phonetic");
                writer.closeEmptyTag();
            }
            writer.closeTag(true);
        }

        // sheetData
        writer.openBlockTag("sheetData");
        // Rows are written in list order, which insertRow keeps sorted by number. A row's style
        // index is written together with its customFormat flag.
        for (Row row : this.rows) {
            writer.openTag("row");
            writer.attributeInt(row.number, "r");
            if (row.hidden != -1) writer.attributeInt(row.hidden, "hidden");
            if (row.outlineLevel != -1) writer.attributeInt(row.outlineLevel, "outlineLevel");
            if (row.collapsed != -1) writer.attributeInt(row.collapsed, "collapsed");
            if (row.style != null) {
                writer.attributeInt(row.style.index, "s");
                writer.attributeInt(row.customFormat, "customFormat");
            }
            if (row.phonetic != -1) writer.attributeInt(row.phonetic, "ph");
            if (row.height != -1.0f) writer.attributeFloat("ht", row.height);
            if (row.customHeight != -1) writer.attributeInt(row.customHeight, "customHeight");
            if (row.thickBot != -1) writer.attributeInt(row.thickBot, "thickBot");
            if (row.thickTop != -1) writer.attributeInt(row.thickTop, "thickTop");
            if (row.spans != null) writer.attribute("spans", row.spans);
            writer.endStartTag(true);

            for (Cell cell : (ArrayList<Cell>) row.cells) {
                // A cell with neither value nor formula becomes a self-closed "c" element that
                // still carries its reference, style and type attributes.
                boolean ec = cell.value == null && cell.formula == null;
                if (ec) writer.startTag("c");
                else writer.openTag("c");

                writer.attribute("r", CellRef.columnName(cell.column) + cell.row);

                if (cell.style != null) writer.attributeInt(cell.style.index, "s");
                if (cell.cellMetadata != -1) writer.attributeInt(cell.cellMetadata, "cm");
                if (cell.valueMetadata != -1) writer.attributeInt(cell.valueMetadata, "vm");
                if (cell.phonetic != -1) writer.attributeInt(cell.phonetic, "ph");

                int typeCode = cell.type;
                // The type code is mapped through EnumCodes.ordinal to the "t" attribute. Any
                // ordinal outside 0–6 writes no "t" attribute.
                switch (EnumCodes.ordinal(typeCode)) {
                    case 0: writer.attribute("t", "str"); break;
                    case 1: writer.attribute("t", "s"); break;
                    case 2: writer.attribute("t", "inlineStr"); break;
                    case 3: writer.attribute("t", "n"); break;
                    case 4: writer.attribute("t", "b"); break;
                    case 5: writer.attribute("t", "d"); break;
                    case 6: writer.attribute("t", "e"); break;
                }

                if (ec) {
                    writer.closeEmptyTag();
                    continue;
                }
                writer.endStartTag(true);

                // Formula attributes are written only when set. The formula text is escaped and
                // appended straight to the writer's buffer between the inline start and close
                // tags.
                if (cell.formula != null) {
                    Formula f = cell.formula;
                    writer.openTag("f");
                    if (f.aca != -1) writer.attributeInt(f.aca, "aca");
                    if (f.bx != -1) writer.attributeInt(f.bx, "bx");
                    if (f.ca != -1) writer.attributeInt(f.ca, "ca");
                    if (f.del1 != -1) writer.attributeInt(f.del1, "del1");
                    if (f.del2 != -1) writer.attributeInt(f.del2, "del2");
                    if (f.dt2D != -1) writer.attributeInt(f.dt2D, "dt2D");
                    if (f.r1 != null) writer.attribute("r1", f.r1);
                    if (f.r2 != null) writer.attribute("r2", f.r2);
                    if (f.ref != null) writer.attribute("ref", f.ref);
                    if (f.si != -1) writer.attributeInt(f.si, "si");
                    if (f.t != null) writer.attribute("t", f.t);
                    writer.endStartTag(false);
                    if (f.text != null) ((StringBuilder) writer.target).append(Cell.escape(f.text));
                    writer.closeTag(false);
                }

                if (cell.value != null) {
                    int vt = cell.type;
                    // The value is written according to the same type ordinal. Each case casts
                    // cell.value to the type it expects, so a value of the wrong class makes the
                    // cast throw.
                    switch (EnumCodes.ordinal(vt)) {
                        case 1:
                            // For shared strings ("s") the value is an Integer index into the
                            // workbook's shared string list.
                            int idx = (Integer) cell.value;
                            writer.writeValueElement(idx);
                            break;
                        case 2:
                            InlineString is = (InlineString) cell.value;
                            writer.openTag("is");
                            writer.endStartTag(true);
                            for (TextRun tr : (ArrayList<TextRun>) is.runs) tr.write(writer);
                            writer.closeTag(true);
                            break;
                        case 3:
                            Object numVal = cell.value;
                            if (numVal instanceof Integer) {
                                writer.writeValueElement((Integer) numVal);
                            } else {
                                // Doubles are appended with Java's default formatting, so 1.5 is
                                // written as "1.5" and 1e10 as "1.0E10".
                                double dv = (Double) numVal;
                                writer.writeIndent();
                                ((StringBuilder) writer.target).append("<").append("v").append(">").append(dv).append("</").append("v").append(">\n");
                            }
                            break;
                        case 4:
                            boolean b = (Boolean) cell.value;
                            writer.writeValueElement(b ? 1 : 0);
                            break;
                        case 5:
                            Date dt = (Date) cell.value;
                            // A new formatter is built for every date cell, and dates are written
                            // only to minute precision.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
                            writer.writeTextElement("v", sdf.format(dt));
                            break;
                        default:
                            // Covers "str", error and unmapped types; the value must be a String
                            // and is escaped before writing.
                            writer.writeTextElement("v", Cell.escape((String) cell.value));
                            break;
                    }
                }
                writer.closeTag(true);
            }
            writer.closeTag(true);
        }
        writer.closeTag(true);

        // mergeCells
        if (this.mergeCells != null && this.mergeCells.size() > 0) {
            writer.openTag("mergeCells");
            writer.attributeInt(this.mergeCells.size(), "count");
            writer.endStartTag(true);
            for (MergeRange mcr : this.mergeCells) {
                writer.writeEmptyElement("mergeCell", "ref", mcr.ref.toString());
            }
            writer.closeTag(true);
        }

        // hyperlinks
        if (this.hyperlinks != null && this.hyperlinks.size() > 0) {
            // Each hyperlink is written as an empty element holding its relationship id and cell
            // reference.
            writer.openBlockTag("hyperlinks");
            for (Hyperlink hl : this.hyperlinks) {
                writer.startTag("hyperlink");
                writer.attribute("r:id", hl.relationId);
                writer.attribute("ref", hl.ref.toString());
                writer.closeEmptyTag();
            }
            writer.closeTag(true);
        }

        // printOptions
        if (this.printOptions != null) {
            writer.startTag("printOptions");
            PrintOptions po = this.printOptions;
            if (po.gridLines != -1) writer.attributeInt(po.gridLines, "gridLines");
            if (po.gridLinesSet != -1) writer.attributeInt(po.gridLinesSet, "gridLinesSet");
            if (po.draft != -1) writer.attributeInt(po.draft, "draft");
            if (po.horizontalCentered != -1) writer.attributeInt(po.horizontalCentered, "horizontalCentered");
            if (po.verticalCentered != -1) writer.attributeInt(po.verticalCentered, "verticalCentered");
            writer.closeEmptyTag();
        }

        // pageMargins
        PageMargins pm = this.pageMargins;
        // pageMargins is always written, with all six attributes.
        writer.startTag("pageMargins");
        writer.attributeFloat("header", pm.header);
        writer.attributeFloat("footer", pm.footer);
        writer.attributeFloat("top", pm.top);
        writer.attributeFloat("bottom", pm.bottom);
        writer.attributeFloat("left", pm.left);
        writer.attributeFloat("right", pm.right);
        writer.closeEmptyTag();

        // pageSetup
        if (this.pageSetup != null) {
            writer.startTag("pageSetup");
            PageSetup ps = this.pageSetup;
            if (ps.horizontalDpi != -1) writer.attributeInt(ps.horizontalDpi, "horizontalDpi");
            if (ps.verticalDpi != -1) writer.attributeInt(ps.verticalDpi, "verticalDpi");
            if (ps.blackAndWhite != -1) writer.attributeInt(ps.blackAndWhite, "blackAndWhite");
            if (ps.cellComments != null) writer.attribute("cellComments", ps.cellComments);
            if (ps.copies != -1) writer.attributeInt(ps.copies, "copies");
            if (ps.draft != -1) writer.attributeInt(ps.draft, "draft");
            if (ps.errors != null) writer.attribute("errors", ps.errors);
            if (ps.firstPageNumber != -1) writer.attributeInt(ps.firstPageNumber, "firstPageNumber");
            if (ps.useFirstPageNumber != -1) writer.attributeInt(ps.useFirstPageNumber, "useFirstPageNumber");
            if (ps.fitToHeight != -1) writer.attributeInt(ps.fitToHeight, "fitToHeight");
            if (ps.fitToWidth != -1) writer.attributeInt(ps.fitToWidth, "fitToWidth");
            if (ps.pageOrder != null) writer.attribute("pageOrder", ps.pageOrder);
            if (ps.paperSize != -1) writer.attributeInt(ps.paperSize, "paperSize");
            if (ps.scale != -1) writer.attributeInt(ps.scale, "scale");
            String orientStr;
            // Orientation codes 1, 2 and 3 map to the names used in the output. Any other code
            // reaches throw null, which raises a NullPointerException and aborts the whole write.
            switch (ps.orientation) {
                case 1: orientStr = "Default"; break;
                case 2: orientStr = "portrait"; break;
                case 3: orientStr = "landscape"; break;
                default: throw null;
            }
            // Lowercasing turns "Default" into "default"; the other two names are already
            // lowercase.
            writer.attribute("orientation", orientStr.toLowerCase());
            if (ps.usePrinterDefaults != -1) writer.attributeInt(ps.usePrinterDefaults, "usePrinterDefaults");
            writer.closeEmptyTag();
        }

        // drawing
        String drawingRel = this.drawingRelId;
        if (drawingRel != null) {
            // The drawing reference is written last, just before the closing worksheet tag, and
            // only when a relationship id was set.
            writer.writeEmptyElement("drawing", "r:id", drawingRel);
        }

        writer.closeTag(true);
    }
}
