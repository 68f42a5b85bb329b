/*
 * Shows one publisher's details: name, group and privileges, personal facts and dates, phone and
 * email, emergency contact, place, notes and a contact badge. onCreateView binds every view and
 * then calls loadDetails. loadDetails reloads the details Bundle, fills each row, hides rows with
 * nothing to show and hides each section caption when none of its rows is visible. It then starts
 * loader 0 with the same Bundle, or restarts it on later calls. needsReport answers, from the
 * loaded details and the host's database, whether a report change for a month must go through the
 * locked-month confirmation; PublisherDetailDialogListener calls it.
 */
package app.report;

import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.attendance.CallbackAdapter;
import app.attendance.StringUtils;
import app.compat.SecretaryUtils;
import app.error.AppUtils;
import app.model.BaseDetailFragment;
import app.model.DateValue;
import app.loader.LoaderManager;
import com.service.common.widgets.TextViewContact;
import com.service.common.widgets.ViewCaption;
import com.service.placepicker.ViewPlace;
import app.ui.UiUtils;

public class PersonDetailFragment extends BaseDetailFragment {

    public QuickContactBadge contactBadge;
    /**
     * Null until the first loadDetails; that null check decides between initLoader and
     * restartLoader.
     */
    public CallbackAdapter loaderCallbacks = null;
    public ViewCaption emergencyCaption;
    public ViewCaption contactCaption;
    public ViewCaption notesCaption;
    public ViewCaption groupCaption;
    public ViewCaption healthCaption;
    public TextView disabledView;
    public TextView firstNameView;
    public TextView middleNameView;
    public TextView lastNameView;
    public TextView groupDescView;
    public TextView servingView;
    public TextView disfellowshipView;
    public TextView pioneerView;
    public TextView birthView;
    public TextView baptismView;
    public TextView numberView;
    public TextView genderView;
    public TextView disabilityView;
    public TextViewContact mobileView;
    public TextViewContact homeView;
    public TextViewContact workView;
    public TextViewContact emailView;
    public TextView emergencyNameView;
    public TextViewContact emergencyContactView;
    public ViewPlace placeView;
    public TextView notesView;
    public View dividerView;
    public TextView extraView;
    /**
     * The notices box: the inactive status (statusView, the same view as disabledView) and the
     * disfellowship or recent-baptism notice; the detail loader hides it when nothing shows.
     */
    public View alertContainer;
    public TextView statusView;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.fragment_person_detail, container, false);

        firstNameView = view.findViewById(R.id.detail_first_name);
        middleNameView = view.findViewById(R.id.detail_middle_name);
        lastNameView = view.findViewById(R.id.detail_last_name);
        contactBadge = view.findViewById(R.id.contact_badge);
        disabledView = view.findViewById(R.id.detail_disabled);

        groupCaption = view.findViewById(R.id.caption_group);
        groupDescView = view.findViewById(R.id.detail_group);
        servingView = view.findViewById(R.id.detail_serving);
        disfellowshipView = view.findViewById(R.id.detail_disfellowshipped);
        pioneerView = view.findViewById(R.id.detail_pioneer);

        healthCaption = view.findViewById(R.id.caption_health);
        birthView = view.findViewById(R.id.detail_birth);
        baptismView = view.findViewById(R.id.detail_baptism);
        numberView = view.findViewById(R.id.detail_number);
        genderView = view.findViewById(R.id.detail_gender);
        disabilityView = view.findViewById(R.id.detail_disability);

        contactCaption = view.findViewById(R.id.caption_contact);
        mobileView = view.findViewById(R.id.detail_phone_mobile);
        homeView = view.findViewById(R.id.detail_phone_home);
        workView = view.findViewById(R.id.detail_phone_work);
        emailView = view.findViewById(R.id.detail_email);

        emergencyCaption = view.findViewById(R.id.caption_emergency);
        emergencyNameView = view.findViewById(R.id.detail_emergency_name);
        emergencyContactView = view.findViewById(R.id.detail_emergency_contact);

        placeView = view.findViewById(R.id.detail_place);

        notesCaption = view.findViewById(R.id.caption_notes);
        notesView = view.findViewById(R.id.detail_notes);
        dividerView = view.findViewById(R.id.detail_divider);
        extraView = view.findViewById(R.id.detail_extra);
        alertContainer = view.findViewById(com.service.secretary.R.id.detail_alerts);
        statusView = disabledView;

        // Fills the views as soon as they are bound, so the first display already shows the loaded
        // details.
        loadDetails();

        return view;
    }

    /**
     * Whether a change to this publisher's report of date's month goes through the locked-month
     * confirmation (and its adjustments): the month is locked and the publisher is active (not
     * marked inactive, not disfellowshipped), so the report counts in the locked totals.
     */
    public final boolean needsReport(DateValue date) {
        // Returns false while no details are loaded; the cast requires the host activity to be a
        // PublisherDetailActivity.
        return details != null && details.getInt("Disabled") != 1
                && details.getInt("disfellowshipped") == 0
                && ((com.service.secretary.PublisherDetailActivity) hostActivity).getDatabase().isMonthLocked(date);
    }

    @Override
    public final void loadDetails() {
        details = SecretaryUtils.loadReportBundleAlt(source, hostActivity);

        // With no details, the views keep their inflated state and no loader is started.
        if (details == null) {
            return;
        }

        firstNameView.setText(details.getString("FirstName"));
        UiUtils.setTextOrHide(middleNameView, details.getString("MiddleName"));
        UiUtils.setTextOrHide(lastNameView, details.getString("LastName"));

        // Only an exact 1 shows the inactive status; any other value hides it.
        disabledView.setVisibility(details.getInt("Disabled") == 1 ? View.VISIBLE : View.GONE);

        // Kept apart from groupVisible because only the group description decides the caption
        // title below.
        boolean groupDescVisible = UiUtils.setTextOrHide(groupDescView, details.getString("GroupDesc"));
        boolean groupVisible = groupDescVisible;

        // Each privilege adds ", label", and substring(2) later strips the first separator;
        // Servant and Elder together give ", X, Y", which becomes "X, Y".
        String individualPrivileges = "";
        if (details.getInt("Servant") == 1) {
            individualPrivileges += ", " + getString(2131755509);
        }
        if (details.getInt("Elder") == 1) {
            individualPrivileges += ", " + getString(2131755465);
        }
        if (details.getInt("Anointed") == 1) {
            individualPrivileges += ", " + getString(2131755448);
        }
        if (details.getInt("ConstructionServant") == 1) {
            individualPrivileges += ", " + getString(2131755462);
        }

        if (individualPrivileges.equals("")) {
            servingView.setVisibility(View.GONE);
        } else {
            groupVisible = true;
            servingView.setVisibility(View.VISIBLE);
            servingView.setText(individualPrivileges.substring(2));
        }

        // Any non-zero value shows the disfellowship notice and makes the group caption visible.
        if (details.getInt("disfellowshipped") == 0) {
            disfellowshipView.setVisibility(View.GONE);
        } else {
            groupVisible = true;
            disfellowshipView.setVisibility(View.VISIBLE);
            disfellowshipView.setText(hostActivity.getString(2131755634));
        }

        final String pioneerValue;
        // Values 1 to 4 map to a label each; any other value gives null, which hides the row.
        switch (details.getInt("Pioneer")) {
            case 1:
                pioneerValue = getString(2131755474);
                break;
            case 2:
                pioneerValue = getString(2131755723);
                break;
            case 3:
                pioneerValue = getString(2131755725);
                break;
            case 4:
                pioneerValue = getString(2131755591);
                break;
            default:
                pioneerValue = null;
                break;
        }
        if (UiUtils.setTextOrHide(pioneerView, pioneerValue)) {
            groupVisible = true;
        }

        // The caption shows when any of the group description, privileges, disfellowship notice or
        // pioneer row is visible.
        groupCaption.setVisibility(groupVisible ? View.VISIBLE : View.GONE);
        // The title is set only when a group description is shown; otherwise the caption keeps its
        // current title.
        if (groupDescVisible) {
            groupCaption.setTitle(2131755714);
        }

        UiUtils.bindDateText(baptismView, new DateValue("Birth", details), hostActivity, 2131755458);
        UiUtils.bindDateText(birthView, new DateValue("Bapt", details), hostActivity, 2131755451);

        // Presence of the key, not its value, decides visibility, so a stored 0 is still shown.
        if (details.containsKey("Number")) {
            numberView.setText(StringUtils.getLocaleTitle(2131755330, String.valueOf(details.getInt("Number")), hostActivity));
            numberView.setVisibility(View.VISIBLE);
        } else {
            numberView.setText("");
            numberView.setVisibility(View.GONE);
        }

        // A missing key gives -1 and hides the row; 0 picks one label and any other value picks
        // the other.
        int sex = details.getInt("SexMF", -1);
        if (sex == -1) {
            genderView.setText("");
            genderView.setVisibility(View.GONE);
        } else {
            genderView.setText(getString(sex == 0 ? 2131755560 : 2131755561));
            genderView.setVisibility(View.VISIBLE);
        }

        // Built the same way as the privileges, with leading ", " separators trimmed by
        // substring(2).
        String disabilities = "";
        if (details.getInt("Deaf") == 1) {
            disabilities += ", " + getString(2131755549);
        }
        if (details.getInt("Blind") == 1) {
            disabilities += ", " + getString(2131755539);
        }
        if (details.getInt("Incarcerated") == 1) {
            disabilities += ", " + getString(2131755468);
        }

        if (disabilities.equals("")) {
            disabilityView.setText("");
            disabilityView.setVisibility(View.GONE);
        } else {
            disabilityView.setVisibility(View.VISIBLE);
            disabilityView.setText(disabilities.substring(2));
        }

        // The health caption hides only when all five rows have empty text; the number, gender and
        // disability rows clear their text when hidden, so this check treats them as empty.
        healthCaption.setVisibility(StringUtils.isEmpty(genderView.getText().toString())
                && StringUtils.isEmpty(birthView.getText().toString())
                && StringUtils.isEmpty(baptismView.getText().toString())
                && StringUtils.isEmpty(numberView.getText().toString())
                && StringUtils.isEmpty(disabilityView.getText().toString()) ? View.GONE : View.VISIBLE);

        //Contact infos
        boolean contactVisible;
        // isEmail is set before each bind, and bind returns whether that row ended up visible.
        mobileView.isEmail = false;
        contactVisible = mobileView.bind(2131755612, details.getString("PhoneMobile"));
        homeView.isEmail = false;
        // The bind call comes before || so every row is bound even when an earlier one is already
        // visible; reversing the operands would short-circuit and leave later rows unbound.
        contactVisible = homeView.bind(2131755611, details.getString("PhoneHome")) || contactVisible;
        workView.isEmail = false;
        contactVisible = workView.bind(2131755614, details.getString("PhoneWork")) || contactVisible;
        emailView.isEmail = true;
        contactVisible = emailView.bind(2131755760, details.getString("Email")) || contactVisible;
        contactCaption.setVisibility(contactVisible ? View.VISIBLE : View.GONE);

        //Emergency
        String emergency = details.getString("EmergencyName");
        boolean emergencyVisible = false;
        if (StringUtils.isEmpty(emergency)) {
            emergencyNameView.setVisibility(View.GONE);
            emergencyNameView.setText("");
        } else {
            emergencyVisible = true;
            emergencyNameView.setVisibility(View.VISIBLE);
            emergencyNameView.setText(StringUtils.getLocaleTitle(2131755316, emergency, hostActivity));
        }

        emergencyContactView.isEmail = false;
        // As with the phone rows, bind runs first so the emergency contact row is always bound.
        emergencyVisible = emergencyContactView.bind(2131755211, details.getString("EmergencyContact")) || emergencyVisible;
        emergencyCaption.setVisibility(emergencyVisible ? View.VISIBLE : View.GONE);

        //Place
        placeView.setText(details);

        //Notes
        boolean notesVisible = UiUtils.setTextOrHide(notesView, details.getString("Notes"));
        notesCaption.setVisibility(notesVisible ? View.VISIBLE : View.GONE);

        FragmentActivity context = hostActivity;

        String contactUri = details.getString("IdContact");

        String photoUri = details.getString("thumbnailUri");

        // The badge shows only when a contact id exists and READ_CONTACTS is granted; otherwise it
        // is hidden.
        if (contactUri != null && UiUtils.hasPermission(context, "android.permission.READ_CONTACTS")) {
            contactBadge.setVisibility(View.VISIBLE);
            try {
                // The tag holds the URI last assigned to the badge, so reloading the same contact
                // skips reassigning it and resetting its image.
                if (contactBadge.getTag() == null || !StringUtils.isEqual((String) contactBadge.getTag(), contactUri)) {
                    //Skip reloading the same contact
                    contactBadge.setTag(contactUri);
                    contactBadge.setMode(ContactsContract.QuickContact.MODE_LARGE);
                    contactBadge.assignContactUri(UiUtils.parseUri(contactUri));

                    //Fallback thumbnail
                    if (StringUtils.isEmpty(photoUri)) {
                        // With no stored thumbnail, a fixed drawable is used instead of a photo.
                        contactBadge.setImageResource(2131230869);
                    } else {
                        contactBadge.setImageURI(UiUtils.parseUri(photoUri));
                    }
                } else {
                    Log.d("TAG", "LoadContactQuickContact: ");
                }
            } catch (SecurityException e) {
                AppUtils.logException(e);
            } catch (Exception e) {
                AppUtils.handleException(e, context);
            }
        } else {
            contactBadge.setVisibility(View.GONE);
        }

        // The first call registers the callbacks with initLoader. Later calls destroy a running
        // loader and restart loader 0, so it works from the freshly loaded details.
        if (loaderCallbacks == null) {
            loaderCallbacks = new CallbackAdapter(this);
            LoaderManager.getInstance(this).initLoader(0, details, loaderCallbacks);
        } else {
            LoaderManager manager = LoaderManager.getInstance(PersonDetailFragment.this);
            if (manager.hasRunningLoaders()) {
                manager.destroyLoader(0);
            }
            manager.restartLoader(0, details, loaderCallbacks);
        }
    }

    @Override
    public final void onDestroy() {
        LoaderManager lm = LoaderManager.getInstance(PersonDetailFragment.this);
        // Stops a still-running loader before the fragment goes away.
        if (lm.hasRunningLoaders()) {
            lm.destroyLoader(0);
        }
        super.onDestroy();
    }
}
