package app.database;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

/**
 * An entry of a menu or drawer list, and the group filter that such an entry selects (an
 * attendance or publisher group: id 0 is the whole congregation). The adapters switch on type:
 * 1 an item (shown with iconBitmap, else iconDrawable, else iconRes; the only rows the drawer
 * lets the user tap), 2 a section header, 3 a separator, 4 the list's top header; a group filter
 * made from arguments has type 0.
 *
 * Callers read the same value under several names: id and groupId; name and title; subtitle,
 * description and groupDesc; type and indexType. The constructors set each of them.
 */
public class AttendanceFilter {

    public static final int TYPE_ITEM = 1;
    public static final int TYPE_HEADER = 2;
    public static final int TYPE_SEPARATOR = 3;
    public static final int TYPE_TOP_HEADER = 4;

    public int id;
    public int groupId;
    public String name;
    public String title;
    public String subtitle;
    public String description;
    public String groupDesc;
    public int type;
    public int indexType;
    public boolean enabled = true;

    public int iconRes;
    public Drawable iconDrawable;
    public Bitmap iconBitmap;

    /** The congregation a filter takes its name from (getMode() not 0), and its first export column. */
    public String congregation;
    public int offset;

    /** A separator. */
    public AttendanceFilter() {
        this(TYPE_SEPARATOR, 0, null, null, 0);
    }

    /** A section header. */
    public AttendanceFilter(String title) {
        this(TYPE_HEADER, 0, title, null, 0);
    }

    /** The list's top header. */
    public AttendanceFilter(String title, int id) {
        this(TYPE_TOP_HEADER, id, title, null, 0);
    }

    public AttendanceFilter(int id, String title) {
        this(TYPE_ITEM, id, title, null, 0);
    }

    public AttendanceFilter(int id, int iconRes, String title) {
        this(TYPE_ITEM, id, title, null, iconRes);
    }

    public AttendanceFilter(int id, String title, String subtitle) {
        this(TYPE_ITEM, id, title, subtitle, 0);
    }

    public AttendanceFilter(int id, String title, String subtitle, int iconRes) {
        this(TYPE_ITEM, id, title, subtitle, iconRes);
    }

    /**
     * The group kept in arguments under "idGroup" (an int or a long) and "GroupDesc" (and its name
     * under "Name").
     */
    public AttendanceFilter(Bundle args) {
        this(0, args.get("idGroup") instanceof Number ? ((Number) args.get("idGroup")).intValue() : 0,
                args.getString("Name"), args.getString("GroupDesc"), 0);
    }

    private AttendanceFilter(int type, int id, String title, String subtitle, int iconRes) {
        this.type = type;
        this.indexType = type;
        this.id = id;
        this.groupId = id;
        this.name = title;
        this.title = title;
        this.subtitle = subtitle;
        this.description = subtitle;
        this.groupDesc = subtitle;
        this.iconRes = iconRes;
        this.congregation = title;
    }

    /** 0 for the whole congregation, else the group's id. */
    public int getMode() {
        return id;
    }

    @Override
    public String toString() {
        return title;
    }
}
