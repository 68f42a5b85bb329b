/*
 * Shows six report cards for one date and group, filled from a ReportSet that a ReportLoader
 * produces in the background. onCreate registers the fragment as its own loader callbacks.
 * onCreateView finds the cards, gives each a click listener carrying its position and starts the
 * loader with the state bundle, and onLoadFinished then binds one ReportSet field to each card.
 * The date, option and group id are the shared state: readExtras fills them from a bundle,
 * writeExtras writes them back under the same keys, and openPublisherList passes the date and
 * group on to the publisher list.
 */
package app.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;

import app.model.BaseFragment;
import app.model.DateValue;
import com.service.secretary.CardReportCongregationDetail;
import com.service.secretary.PublisherListActivity;
import app.loader.AsyncLoader;
import app.loader.LoaderCallbacks;

public class CongregationDetailFragment extends BaseFragment
  implements LoaderCallbacks
{
  public CardReportCongregationDetail cardPublishers;
  public CardReportCongregationDetail cardAuxiliary;
  public CardReportCongregationDetail cardRegular;
  public CardReportCongregationDetail cardSpecial;
  public CardReportCongregationDetail cardStudies;
  public CardReportCongregationDetail cardHours;
  public int option = 1;
  public DateValue date;
  public long groupId;
  
  /**
   * Does nothing when getActivity() returns null. Otherwise it opens list mode 1 for this
   * fragment's date and group, and the result comes back under request code 510.
   */
  public static void openPublisherList(CongregationDetailFragment paramCongregationDetailFragment, int paramInt)
  {
    ComponentActivity localActivity = paramCongregationDetailFragment.getActivity();
    
    if (localActivity != null)
    {
      Intent localIntent = new Intent(localActivity, PublisherListActivity.class);
      localIntent.putExtra("ListMode", 1);
      localIntent.putExtra("Option", paramInt);
      paramCongregationDetailFragment.date.putExtra(localIntent, "Month");
      localIntent.putExtra("idGroup", paramCongregationDetailFragment.groupId);
      localActivity.startActivityForResult(localIntent, 510);
    }
  }
  
  @Override
  public final void readExtras(Bundle paramBundle)
  {
    // A new DateValue is built only when the bundle holds "Day"; otherwise the date already in the
    // field stays.
    if (paramBundle.containsKey("Day")) {
      date = new DateValue(paramBundle);
    }
    
    // Without an "Option" key the option keeps its current value, which is 1 by default.
    if (paramBundle.containsKey("Option")) {
      option = paramBundle.getInt("Option");
    }
    // Bundle.getLong returns 0 when "idGroup" is absent, so a missing group reads as id 0.
    groupId = paramBundle.getLong("idGroup");
  }
  
  @Override
  public final void writeExtras(Bundle paramBundle)
  {
    // date is dereferenced here, so readExtras must already have set it from a bundle that held
    // "Day".
    date.saveToBundle(paramBundle);
    paramBundle.putInt("Option", option);
    paramBundle.putLong("idGroup", groupId);
  }
  
  @Override
  public final void onLoaderReset() {}
  
  @Override
  public final void onLoadFinished(AsyncLoader paramAsyncLoader, Object paramObject)
  {
    // The cast runs before the id check, so every result this fragment receives must be a
    // ReportSet.
    ReportSet localReportData = (ReportSet)paramObject;
    
    // Results from loaders with any other id are ignored once the cast has passed.
    if (paramAsyncLoader.id == 0)
    {
      cardPublishers.bindReport(localReportData.publishers);
      cardAuxiliary.bindReport(localReportData.auxiliaryPioneers);
      cardRegular.bindReport(localReportData.regularPioneers);
      cardSpecial.bindReport(localReportData.specialPioneers);
      cardStudies.bindReport(localReportData.missionaries);
      cardHours.bindReport(localReportData.others);
    }
  }
  
  @Override
  public final AsyncLoader onCreateLoader(int paramInt, Bundle paramBundle)
  {
    return new ReportLoader(errorContext, paramBundle, 0);
  }
  
  @Override
  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    
    // Assigned here, before onCreateView starts the loader, so this fragment is the callbacks
    // object in place when loading begins.
    loaderCallbacks = this;
  }
  
  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup)
  {
    View localView = paramLayoutInflater.inflate(2131492967, paramViewGroup, false);
    cardPublishers = ((CardReportCongregationDetail)localView.findViewById(R.id.group_publishers));
    cardAuxiliary = ((CardReportCongregationDetail)localView.findViewById(R.id.group_auxiliary));
    cardRegular = ((CardReportCongregationDetail)localView.findViewById(R.id.group_regular));
    cardSpecial = ((CardReportCongregationDetail)localView.findViewById(R.id.group_special));
    cardStudies = ((CardReportCongregationDetail)localView.findViewById(R.id.group_studies));
    cardHours = ((CardReportCongregationDetail)localView.findViewById(R.id.group_hours));
    // Each card's listener gets a fixed position, from 0 for the publishers card to 5 for the
    // hours card.
    cardPublishers.setOnClickListener(new CardClickListener(this, 0));
    cardAuxiliary.setOnClickListener(new CardClickListener(this, 1));
    cardRegular.setOnClickListener(new CardClickListener(this, 2));
    cardSpecial.setOnClickListener(new CardClickListener(this, 3));
    cardStudies.setOnClickListener(new CardClickListener(this, 4));
    cardHours.setOnClickListener(new CardClickListener(this, 5));
    // Started only after all six card fields are assigned, since onLoadFinished writes straight
    // into them.
    startLoader(getStateBundle());
    return localView;
  }
  
}
