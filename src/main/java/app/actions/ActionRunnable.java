package app.actions;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.database.SelectionListener;
import androidx.appcompat.widget.PopupMenu;

import app.runner.TaskCallback;
import app.chart.ChartListener;
import app.error.AppUtils;
import app.markup.MarkupWriter;
import app.report.ReportInfo;
import app.report.SummaryFragment;
import app.runner.ResultCallback;

import com.service.common.FileListFragment;
import com.service.secretary.AttendanceListActivity;
import com.service.secretary.CardS10;
import com.service.secretary.PublisherDetailActivity;
import com.service.secretary.PublisherListActivity;

import spreadsheet.CardTotals;

import java.util.Collection;
import java.util.Iterator;

/**
 * One listener for several screens, chosen by kind; target is the screen it works on. Each method
 * serves the kinds whose instances are handed to that listener type.
 */
public final class ActionRunnable implements PopupMenu.OnMenuItemClickListener, SelectionListener, ChartListener, ResultCallback,
        TaskCallback, ReportInfo {
    public final int kind;
    public final Object target;

    public ActionRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    // Kind 22: a publisher row's popup menu is handled like its context menu.
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return ((PublisherListActivity) target).onContextItemSelected(item);
    }

    // Kind 16: the attendance list's sort menu follows the tab shown.
    // Kinds 17 and 20: the month spinner's selected id becomes the screen's filter or option.
    // Kind 18: the menu and title follow the tab shown; the period spinner shows only on the
    // report tab (1).
    @Override
    public void onSelected(int position, long id, boolean byCode) {
        switch (kind) {
            case 16:
                ((AttendanceListActivity) target).invalidateOptionsMenu();
                return;
            case 17: {
                AttendanceListActivity activity = (AttendanceListActivity) target;
                activity.pagerAdapter.selected = id;
                activity.setExportEnabled(id);
                activity.applyFilter(id);
                return;
            }
            case 18: {
                PublisherDetailActivity activity = (PublisherDetailActivity) target;
                activity.updateMenuState(position);
                activity.monthAdapter.setSpinnerVisible(position == 1);
                return;
            }
            default: {
                PublisherDetailActivity activity = (PublisherDetailActivity) target;
                activity.option = (int) id;
                activity.refreshContent();
            }
        }
    }

    // Kind 21: a point picked on the publisher graph opens that period in the host activity.
    @Override
    public void dispatchResult(MarkupWriter session, int pos) {
        ((SummaryFragment) target).callback.onPeriodSelected(session);
    }

    // Kind 9: the remote directory listing is added to the file list.
    @Override
    public void onValue(Object result) {
        FileListFragment fragment = (FileListFragment) target;
        if (result != null) {
            fragment.entries.addAll((Collection) result);
        }
        FileListFragment.refreshList(fragment);
    }

    // Kind 10: a failed sign-in task is reported to the user.
    @Override
    public void onFailure(Exception e) {
        AppUtils.handleException(e, (Context) target);
    }

    // Kind 19: what the companion app answers to the S-10 broadcast fills the card's two extra
    // rows, one returned value each; rows with nothing to show stay hidden.
    @Override
    public void onReportInfo(CardTotals report, int resultCode, Bundle extras) {
        CardS10 card = (CardS10) target;
        if (resultCode != Activity.RESULT_OK || extras == null) {
            return;
        }
        Iterator<String> keys = extras.keySet().iterator();
        TextView[] rows = {card.firstExtraRow, card.secondExtraRow};
        for (TextView row : rows) {
            if (!keys.hasNext()) {
                return;
            }
            String key = keys.next();
            row.setText(key + ": " + extras.get(key));
            row.setVisibility(View.VISIBLE);
        }
    }
}
