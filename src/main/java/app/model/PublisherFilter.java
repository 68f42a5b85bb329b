package app.model;

import app.attendance.StringUtils;

/**
 * An entry of a selection list (a spinner or section): its id, the text it shows (label) and its
 * name. In the publisher lists the id selects the publishers: a group's id (above 0) or one of
 * the fixed entries below. groupId is the same value as id.
 */
public class PublisherFilter {

    /** The whole congregation, every group: the all-publishers entry, named for the congregation. */
    public static final long CONGREGATION = -2L;
    /** The entry selected by default. */
    public static final long DEFAULT = -1L;
    /** All publishers. */
    public static final long ALL = -2L;
    /** Publishers in no group ("none", the id a publisher without a group is saved with). */
    public static final long NO_GROUP = 0L;
    /** Only the inactive (disabled) publishers: the entry always put last, with no last report. */
    public static final long DISABLED = -3L;
    /** Disfellowshipped publishers. */
    public static final long DISFELLOWSHIPPED = -5L;

    public long id;
    public long groupId;
    public String name;
    public String label;
    public String displayName;
    /** Marks an entry that starts a new part of its list (the first month of a new year, say). */
    public boolean flag;

    public PublisherFilter(long id) {
        this(id, null, null, false);
    }

    public PublisherFilter(String name, String label, long id) {
        this(id, name, label, false);
    }

    public PublisherFilter(long id, String label, boolean flag) {
        this(id, label, label, flag);
    }

    private PublisherFilter(long id, String name, String label, boolean flag) {
        this.id = id;
        this.groupId = id;
        this.name = name;
        this.label = label;
        this.displayName = label;
        this.flag = flag;
    }

    public boolean isCongregation() {
        return id == CONGREGATION;
    }

    public boolean isDefault() {
        return id == DEFAULT;
    }

    /** All publishers, the whole congregation included: no condition on the group applies. */
    public boolean isAll() {
        return id == ALL || id == CONGREGATION;
    }

    public boolean isPrimary() {
        return id == ALL;
    }

    public boolean isUngrouped() {
        return id == NO_GROUP;
    }

    public boolean isNoGroup() {
        return isUngrouped();
    }

    public boolean isDisabledOnly() {
        return id == DISABLED;
    }

    /** The inactive entry lists disabled publishers too. */
    public boolean includesDisabled() {
        return isDisabledOnly();
    }

    public boolean isDisfellowshipped() {
        return id == DISFELLOWSHIPPED;
    }

    /** One group (or one publisher) rather than one of the fixed entries. */
    public boolean isSpecific() {
        return id > 0;
    }

    public boolean isSinglePublisher() {
        return isSpecific();
    }

    /** Every group: no condition on the publisher's group applies. */
    public boolean isAllGroups() {
        return !isSpecific() && !isUngrouped() && !isDisabledOnly();
    }

    /** True when the entry shows no text. */
    public boolean isEmpty() {
        return StringUtils.isEmpty(displayName);
    }

    /** A title takes the congregation's name for the fixed entries and for an unnamed one. */
    public boolean useDefaultName() {
        return !isSpecific() || StringUtils.isBlank(name);
    }

    @Override
    public String toString() {
        return label;
    }
}
