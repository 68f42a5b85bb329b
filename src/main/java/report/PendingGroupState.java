package report;

import com.service.secretary.PublisherListActivity;

/**
 * The group and drawer entry a publisher list showed before a group header was tapped, so that
 * back can return to them: groupId was shown, groupIdLastChanged is the header's group, itemId the
 * drawer entry; lastChanged tells whether there is anything to return to.
 */
public final class PendingGroupState {

    public final PublisherListActivity host;
    public boolean lastChanged;
    public long groupId;
    public long groupIdLastChanged;
    public int itemId;

    public PendingGroupState(PublisherListActivity host) {
        this.host = host;
    }
}
