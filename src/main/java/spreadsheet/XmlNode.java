/*
 * Holds one XML element as a name, optional attribute and child lists and optional text, with
 * lookups by name and a recursive write through a MarkupWriter. Lookups scan the lists in order
 * and treat a null list as empty, so callers create lists only when they fill them.
 */
package spreadsheet;

import app.markup.MarkupWriter;

import java.util.ArrayList;

/**
 * A generic XML element: what MarkupWriter.readElement builds when reading a workbook, and
 * extra elements a sheet writes as they are. attributes and children stay null when empty.
 */
public final class XmlNode {
    public final String name;
    public ArrayList<XmlAttribute> attributes;
    public ArrayList<XmlNode> children;
    public String text;

    public XmlNode(String name) {
        this.name = name;
    }

    /**
     * Returns the value of the first attribute with exactly this name, or null when none matches
     * or there are no attributes.
     */
    public String getAttribute(String attributeName) {
        if (attributes != null) {
            for (XmlAttribute a : attributes) {
                if (a.name.equals(attributeName)) return a.value;
            }
        }
        return null;
    }

    public XmlNode getChild(String childName) {
        if (children != null) {
            for (XmlNode n : children) {
                if (n.name.equals(childName)) return n;
            }
        }
        return null;
    }

    /**
     * Unlike getChild, it collects every match into a new list, which is empty but never null when
     * nothing matches.
     */
    public ArrayList<XmlNode> getChildren(String childName) {
        ArrayList<XmlNode> list = new ArrayList<>();
        if (children != null) {
            for (XmlNode n : children) {
                if (n.name.equals(childName)) list.add(n);
            }
        }
        return list;
    }

    public void write(MarkupWriter writer) {
        // An element with neither children nor text is written self-closed, and its attributes go
        // between the tag start and the close in both forms.
        boolean empty = children == null && text == null;
        if (empty) writer.startTag(name);
        else writer.openTag(name);
        if (attributes != null) {
            for (XmlAttribute a : attributes) writer.attribute(a.name, Cell.escape(a.value));
        }
        if (empty) {
            writer.closeEmptyTag();
            return;
        }
        writer.endStartTag(children != null);
        // The text is appended straight to the writer's target after Cell.escape, so that target
        // must be a StringBuilder or this cast throws ClassCastException.
        if (text != null) ((StringBuilder) writer.target).append(Cell.escape(text));
        if (children != null) {
            for (XmlNode n : children) n.write(writer);
        }
        writer.closeTag(children != null);
    }
}
