package app.report;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of the main drawer and the position of the entry that shows the app's state (the
 * first one).
 */
public class ReportIndex {
    public List items = new ArrayList();
    public int selected;
}
