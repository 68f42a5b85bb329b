/*
 * Checks that an area returned by the external map picker ends up as street and city text in the
 * publisher form, resolved by a local geocode server started for the test. The geocode.url system
 * property points the app at that server, and the package manager and ActivityManager shadows are
 * set so the form offers its map button. The test then feeds the picker's result back and polls
 * until the place is resolved.
 */
package com.service.secretary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.service.placepicker.EditTextPlace;

import geocode.GeocodeServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/** The publisher's place: the map picker's area is turned into an address by the geocoding service. */
@RunWith(RobolectricTestRunner.class)
public class PlaceLookupTest {

    @Test
    public void pickedAreaFillsStreetAndCity() throws Exception {
        GeocodeServer server = new GeocodeServer(Paths.get("stubs/geocode/places.csv"));
        // The port that start returns is the one written into geocode.url.
        int port = server.start(0);
        System.setProperty("geocode.url", "http://localhost:" + port + "/maps/api/geocode/json");
        try {
            // the full-screen map app that picks the area
            ComponentName maps = new ComponentName("com.service.fullscreenmaps", "com.service.fullscreenmaps.Map");
            ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
            // The map app exists only as a package-manager entry with a main launcher filter, so
            // the form can find it as installed.
            packages.addActivityIfNotPresent(maps);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(maps, launcher);
            ConfigurationInfo gles2 = new ConfigurationInfo();
            gles2.reqGlEsVersion = 0x20000;
            // the map button shows only with OpenGL ES 2
            shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                    .setDeviceConfigurationInfo(gles2);

            PublisherSaveActivity activity = Robolectric.buildActivity(PublisherSaveActivity.class).setup().get();
            EditTextPlace place = activity.placePicker;
            place.mapButton.performClick();
            // The intent the map button started for a result is answered with RESULT_OK and an
            // area given as south-west and north-east corner extras.
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            Intent area = new Intent().putExtra("dbl_SW_Latitude", 52.520).putExtra("dbl_SW_Longitude", 13.404)
                    .putExtra("dbl_NE_Latitude", 52.530).putExtra("dbl_NE_Longitude", 13.406);
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, area);
            // Polls up to 400 times at 50 ms, about 20 s, until the picker's place field is set.
            for (int i = 0; i < 400 && place.place == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals("Invalidenstraße 23", place.streetText.getText().toString());
            assertEquals("10115 Berlin, Germany", place.cityText.getText().toString());
        } finally {
            // The property and the server are released in finally, so a failed assertion leaves no
            // server running for the next test.
            System.clearProperty("geocode.url");
            server.stop();
        }
    }
}
