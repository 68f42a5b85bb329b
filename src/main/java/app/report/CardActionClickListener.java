/*
 * Handles a click on an attendance card. Action 0 passes the card to its registered card listener.
 * Any other action builds a list of indexed menu entries. If the list has one entry, that entry
 * runs directly. Otherwise the entries appear in a dialog whose choice goes to a
 * DialogActionListener in mode 6. The card supplies the context, header text, attendance data and
 * host activity that both paths read.
 */
package app.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import util.AppUtils;
import app.model.DialogActionListener;
import app.model.FileListAdapter;
import app.model.IndexedItem;
import com.service.secretary.AttendanceListActivity;
import com.service.secretary.CardAttendance;
import com.service.secretary.R;

import java.util.ArrayList;
import app.common.util.CommonUtils;

public final class CardActionClickListener implements View.OnClickListener {
   /**
    * Card whose data and callbacks this click acts on.
    */
   public final CardAttendance card;
   /**
    * Selects the branch in onClick: 0 forwards to the card listener, and any other value opens the
    * action menu.
    */
   public final int action;

   public CardActionClickListener(CardAttendance card, int action) {
      this.action = action;
      this.card = card;
   }

   @Override
   public void onClick(View view) {

      final CardAttendance card = this.card;

      switch (this.action) {
         case 0: {
            // With no listener registered, an action-0 click is ignored.
            if(card.onClickCardListener != null) {
               card.onClickCardListener.onClick(card);
            }
            break;
         }
         default: {
            ArrayList list = new ArrayList<>();
            Context context = card.context;
            list.add(new IndexedItem(R.string.title_all_questions, context.getString(2131755558)));
            // This extra entry is added only when the card has attendance data whose period is 1.
            if (card.attendance != null && card.attendance.period == 1) {
               list.add(new IndexedItem(2131755506, context.getString(2131755558)));
            }
            list.add(new IndexedItem(2131755508, context.getString(2131755610)));
            if (list.size() == 1) {
               // The chosen id is stored on the card before onActionClick, so the card can act on
               // it without a dialog. If the host is an AttendanceListActivity, its lastMenuId is
               // also reset to -1.
               card.actionId = ((IndexedItem) list.get(0)).id;
               if (card.ensureActivity(false)) {
                  Activity activity = card.activity;
                  if (activity instanceof AttendanceListActivity) {
                     ((AttendanceListActivity) activity).lastMenuId = -1;
                  }
               }
               card.onActionClick();
            } else {
               // The same list is given to the adapter and to DialogActionListener, so the tapped
               // row index selects the matching entry. Cancel only dismisses the dialog.
               new AlertDialog.Builder(context).setTitle(card.headerView.getText()).setIcon(AppUtils.getTintedIcon(context, 2131230923))
                       .setAdapter(new FileListAdapter(context, list, list, context), new DialogActionListener(card, list, 6, false))
                       .setCancelable(true).setNegativeButton(android.R.string.cancel, null).show();
            }
            break;
         }
      }

   }


}
