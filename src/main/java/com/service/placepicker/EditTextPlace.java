/*
 * An address entry widget with street and city boxes, a map button and a GPS marker, which tracks
 * the chosen area as MapBounds in place. startPicker launches an external full-screen maps app for
 * a result, passing the current bounds. reverseGeocode asks a geocoding service for an address at
 * a bounds' center on a background thread; lookupPlace parses that answer and hands the first
 * address to applyPlace, which writes it or lets the user choose between the old and the new
 * street text. setPlaceGPS is the only method here that assigns place, and it shows the GPS marker
 * exactly when place is non-null. Bounds travel in Bundles and intents under the four latitude and
 * longitude keys that readPlace reads.
 */
package com.service.placepicker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import app.attendance.StringUtils;
import app.compat.SecretaryUtils;
import errors.AppUtils;

import com.service.common.preferences.ImportDialogClickListener;
import com.service.common.preferences.StoreLinkClickListener;
import com.service.secretary.preferences.BackgroundTask;

import pickers.PlaceClickListener;
import pickers.PlaceDialogListener;

import geo.GpsPoint;
import geo.MapBounds;

import app.geo.AddressParts;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import util.UiUtils;

public class EditTextPlace extends RelativeLayout {

    /** The place lookup state a new lookup starts from (preferences.BackgroundTask). */
    public static final int DEFAULT_STATE = 0;

    public final Context context;
    public final EditText streetText;
    public final EditText cityText;
    public final ImageButton mapButton;
    public final View gpsContainer;
    /**
     * Null means no location is linked; it is changed only through setPlaceGPS so the marker stays
     * in step.
     */
    public MapBounds place = null;
    /**
     * Filled lazily by startPicker and reused on later picks.
     */
    public Activity activity;

    public EditTextPlace(final Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.edittext_place, this,
                true);

        this.streetText = (EditText) this.findViewById(R.id.street);
        this.cityText = (EditText) this.findViewById(R.id.city);
        this.mapButton = (ImageButton) this.findViewById(R.id.btn_map);
        this.gpsContainer = this.findViewById(R.id.container_gps);

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager
                .getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so this requires OpenGL ES
        // 2.0 or newer; below that the map button is removed from the layout.
        if (configurationInfo.reqGlEsVersion >= 0x20000) {
            this.mapButton.setOnClickListener(new PlaceClickListener(this));
        } else {
            this.mapButton.setVisibility(View.GONE);
        }

    }

    /**
     * The bounds are stored whatever the user picked; the street and city boxes change only when
     * the found address is the checked item, which applyPlace preselects.
     */
    public static void applySelectedAddress(EditTextPlace editTextPlace, MapBounds place,
                                            String street, String city, DialogInterface dialog) {
        editTextPlace.setPlaceGPS(place);
        // Item 1 is the address found for the location
        if (((AlertDialog) dialog).getListView().getCheckedItemPosition() == 1) {
            editTextPlace.streetText.setText(street);
            editTextPlace.cityText.setText(city);
        }
    }

    /**
     * Only the first result of the geocoding answer is used. Null results, an empty array or any
     * exception all fall back to bounds without an address, plus a toast.
     */
    public static void lookupPlace(EditTextPlace editTextPlace, String response, MapBounds place) {
        Context context = editTextPlace.context;
        try {
            JSONArray results = SecretaryUtils.parseGeocodeResults(context, response);
            if (results != null) {
                AddressParts result = SecretaryUtils.parseAddress(results.getJSONObject(0));
                editTextPlace.applyPlace(result.street, result.locality, place);
                // Returning here skips the bounds-only fallback and its toast.
                return;
            }
        } catch (Exception e) {
            AppUtils.handleException(e, context);
        }
        editTextPlace.setPlaceGPSOnly(place);
    }

    /**
     * Only the NE latitude key decides whether bounds exist; any other missing key reads as 0.0.
     * Returns null when that key is absent.
     */
    public static MapBounds readPlace(Bundle bundle) {
        MapBounds place = null;
        if (bundle.containsKey("dbl_NE_Latitude")) {
            GpsPoint southWest;
            southWest = new GpsPoint(bundle.getDouble("dbl_SW_Latitude"),
                    bundle.getDouble("dbl_SW_Longitude"));

            GpsPoint northEast;
            northEast = new GpsPoint(bundle.getDouble("dbl_NE_Latitude"),
                    bundle.getDouble("dbl_NE_Longitude"));

            place = new MapBounds(southWest, northEast);
        }
        return place;
    }

    /**
     * Returns null when the maps app is not installed, after showing a dialog whose OK button goes
     * to a store link listener, so callers must check for null.
     */
    public static Intent getFullscreenMapsIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm
                .getLaunchIntentForPackage("com.service.fullscreenmaps");
        if (intent == null) {
            new AlertDialog.Builder(context)
                    .setTitle(2131755443)
                    .setIcon(
                            UiUtils.getTintedIcon(context,
                                    R.drawable.location))
                    .setMessage(
                            StringUtils.buildMessage(context,
                                    R.string.errorFullscreenMaps,
                                    2131755217))
                    .setPositiveButton(android.R.string.ok,
                            new StoreLinkClickListener(1, context))
                    .setNegativeButton(android.R.string.cancel, null).show();
        } else {
            // setFlags replaces every flag the launch intent had with single-top alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }


    private void setPlaceGPS(MapBounds place) {
        this.place = place;
        gpsContainer.setVisibility(place == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Used when no address can be found: keeps the bounds and tells the user by toast.
     */
    private void setPlaceGPSOnly(MapBounds place) {
        this.setPlaceGPS(place);
        AppUtils.showShortToastRes(context, R.string.placePickerErrorGetAddressText);

    }

    public final void restorePlace(Bundle bundle) {
        this.setPlaceGPS(EditTextPlace.readPlace(bundle));
    }

    /**
     * For a center of 48.85, 2.35 the query passed to buildGeocodeUrl is
     * ?latlng=48.85,2.35&location_type=ROOFTOP&result_type=street_address. Without network the
     * bounds are kept without an address. The executor is shut down right after execute; the task
     * already queued still runs and the thread ends afterwards. The handler is bound to the main
     * looper, so anything the task posts to it runs on the UI thread.
     */
    public final void reverseGeocode(MapBounds place) {
        Context context = this.context;
        try {
            if (UiUtils.checkNetworkAvailable(context, false)) {
                StringBuilder url = SecretaryUtils.buildGeocodeUrl(new StringBuilder(
                        "?latlng=")
                        .append(place.center().latitude).append(",")
                        .append(place.center().longitude)
                        .append("&location_type=ROOFTOP")
                        .append("&result_type=street_address"));
                ExecutorService executor = Executors.newSingleThreadExecutor();
                Handler handler = new Handler(Looper.getMainLooper());
                executor.execute(new BackgroundTask(this, url, handler, place, 1));
                executor.shutdown();
            } else {
                this.setPlaceGPSOnly(place);
            }
        } catch (Exception e) {
            AppUtils.handleException(e, context);
        }
    }

    /**
     * Other message values do nothing. When checkNetwork is set and the device is offline, a
     * confirmation dialog is shown instead and its OK button passes the same message on through
     * PlaceDialogListener.
     */
    public final void startPicker(int message, boolean checkNetwork) {
        Context context = this.context;
        try {

            if (checkNetwork && !UiUtils.checkNetworkAvailable(context, false)) {
                new AlertDialog.Builder(context)
                        .setTitle(2131755443)
                        .setIcon(
                                UiUtils.getTintedIcon(context,
                                        R.drawable.cloud))
                        .setMessage(
                                StringUtils.buildMessage(context,
                                        R.string.networkDisabledConfirm,
                                        2131755217))
                        .setPositiveButton(android.R.string.ok,
                                new PlaceDialogListener(this, message))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            } else {
                // 1 opens the map picker, 3 unlinks the place
                switch (message) {
                    case 1: {
                        // An activity is needed to start the picker for a result; it is looked up
                        // once and cached.
                        if(activity == null) {
                            activity = AppUtils.getActivity(context, true);
                        }
                        if (activity != null) {
                            Intent intent = getFullscreenMapsIntent(activity);
                            if (intent != null) {
                                AppUtils.showShortToastRes(context, R.string.findingLocation);
                                // PLACEPICKER marks the launch as a pick; the current bounds go
                                // along under the keys readPlace reads, and request code 627
                                // identifies the answer when it returns to the activity.
                                intent.putExtra(
                                        "PLACEPICKER", true);
                                if (this.place != null) {
                                    intent.putExtra("dbl_SW_Latitude",
                                            this.place.southWest.latitude);
                                    intent.putExtra("dbl_SW_Longitude",
                                            this.place.southWest.longitude);
                                    intent.putExtra("dbl_NE_Latitude",
                                            this.place.northEast.latitude);
                                    intent.putExtra("dbl_NE_Longitude",
                                            this.place.northEast.longitude);
                                }
                                activity.startActivityForResult(intent,
                                        627);
                            }
                        }
                        break;
                    }
                    case 3: {
                        AppUtils.showShortToastRes(context, R.string.placePickerUnlinkedText);
                        this.setPlaceGPS(null);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.handleException(e, context);
        }
    }

    /**
     * Does nothing when an activity is found and is dead; when no activity is found it goes ahead.
     * An empty street box, or one already holding the same street, is overwritten along with the
     * city and bounds. Otherwise a dialog lists the current street as item 0 and the found street
     * as item 1, preselected; OK passes the choice to ImportDialogClickListener with mode 2, and
     * cancel leaves text and bounds unchanged.
     */
    public final void applyPlace(String street, String city, MapBounds place) {
        EditText streetText = this.streetText;
        Context context = this.context;
        Activity activity = AppUtils.getActivity(context, false);
        if ((activity != null ? !AppUtils.isActivityDead(activity) : true)) {
            if (StringUtils.isEmptyField(streetText)
                    || StringUtils.isSameText(street, streetText.getText()
                    .toString())) {
                streetText.setText(street);
                cityText.setText(city);
                this.setPlaceGPS(place);
            } else {
                CharSequence[] items = {streetText.getText().toString(), street};
                new AlertDialog.Builder(context)
                        .setTitle(R.string.chooseAction)
                        .setIcon(
                                UiUtils.getTintedIcon(context,
                                        R.drawable.location))
                        .setSingleChoiceItems(items,
                                1, null)
                        .setPositiveButton(android.R.string.ok,
                                new ImportDialogClickListener(this,
                                        place, street, city,
                                        2))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Public Interface
    ///////////////////////////////////////////////////////////////////////////

    public void setText(Bundle bundle) {
        this.streetText.setText(bundle.getString("Street"));
        this.cityText.setText(bundle.getString("City"));
        this.setPlaceGPS(EditTextPlace.readPlace(bundle));
    }
}
