/*
 * Follows each entry of Main's options menu into the screen it starts: a line's station list,
 * Settings, the terms page, and the nearby-station search with and without location permission.
 * The Settings test then clears Global and starts Main again, to show that the choices come back
 * from storage and not from memory.
 */
package com.norlarix.bangaloremetroroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class MenuTest extends AppTestBase {

	@Test
	public void aLineEntryShowsItsStationsInOrder() {
		startMain();
		// Line entries are built from each lineinclusion row's name and branch, so Red has an
		// entry although it is not in service.
		pickMenu(main, "Red (Gottigere -> Nagawara)");
		LineDetails line = next(main, LineDetails.class).get();
		TextView header = line.findViewById(R.id.lineHeader);
		assertEquals("Red Line (Gottigere -> Nagawara)", header.getText().toString());
		assertEquals(line.getResources().getColor(R.color.red), ((ColorDrawable) header.getBackground()).getColor());
		// The station rows are framed by empty rows, and the stations run in the direction given
		// in the header.
		assertEquals(Arrays.asList("", "Gottigere", "Hulimavu", "IIM Bangalore", "JP Nagar 4th Phase", "Jayadeva Hospital",
				"Dairy Circle", "Langford Town", "MG Road", "Shivajinagar", "Cantonment", "Tannery Road", "Nagawara", ""),
				rows(line, R.id.lineDetails, "name"));
		// Stations not yet in service show grey; MG Road, on Purple too, does not.
		ListView list = line.findViewById(R.id.lineDetails);
		ListAdapter adapter = list.getAdapter();
		// Index 1 is Gottigere because row 0 is the empty framing row; index 8 is MG Road.
		TextView gottigere = adapter.getView(1, null, list).findViewById(R.id.nam);
		TextView mgRoad = adapter.getView(8, null, list).findViewById(R.id.nam);
		assertEquals(Color.LTGRAY, gottigere.getCurrentTextColor());
		assertNotEquals(Color.LTGRAY, mgRoad.getCurrentTextColor());
	}

	@Test
	public void settingsHoldAfterMainRestartsAndTheAppStartsAgain() {
		startMain();
		pickMenu(main, "Settings");
		ActivityController<Service> settings = next(main, Service.class);
		Service service = settings.get();
		assertEquals("Settings", service.getTitle().toString());
		assertEquals(View.GONE, service.findViewById(R.id.webview).getVisibility());
		ToggleButton vibration = service.findViewById(R.id.toggleVibration);
		// freshApp set vibration to OFF, so this click turns it ON.
		vibration.performClick();
		((Spinner) service.findViewById(R.id.langSpinner)).setSelection(2);
		idle();
		assertEquals("Language: हिंदी", ShadowToast.getTextOfLatestToast());

		ViewGroup panel = service.findViewById(R.id.RLsettings);
		// The panel's last child opens the theme choice; item 1 is Dark.
		panel.getChildAt(panel.getChildCount() - 1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);  // Dark
		idle();

		settings.pause().stop();
		Intent restart = shadowOf(service).getNextStartedActivity();
		assertEquals(Main.class.getName(), restart.getComponent().getClassName());
		// Stopping Settings after a change starts Main with CLEAR_TOP, which drops the screens
		// above it.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// The app starts again with nothing in memory.
		freshApp();
		// Global now holds only freshApp's defaults, so the values below must come from stored
		// settings.
		startMain();
		assertEquals("ON", Global.toggleVibration);
		assertEquals("हिंदी", Global.langset);
		// freshApp set Global.language to "en", which differs from the Hindi setting, so Main
		// loads the lines again and station and line names follow the language.
		assertTrue(Global.stations.contains("मैजेस्टिक"));
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertNotNull(menu.findMenuItem("पर्पल (चल्लघट्टा -> व्हाइटफ़ील्ड)"));
		// Main's onCreate reads the stored theme before anything else and sets night mode from it.
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
	}

	@Test
	public void termsShowTheBundledPage() {
		startMain();
		pickMenu(main, "Terms of use");
		Service terms = next(main, Service.class).get();
		assertEquals("Terms of use", terms.getTitle().toString());
		// Terms hides the settings panel and shows only the web view, loaded from the bundled
		// asset.
		assertEquals(View.GONE, terms.findViewById(R.id.RLsettings).getVisibility());
		assertEquals(View.VISIBLE, terms.findViewById(R.id.webview).getVisibility());
		assertEquals("file:///android_asset/eula.html", shadowOf((android.webkit.WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void theNearestStationBecomesTheSource() {
		startMain();
		// The permission is granted beforehand, so the menu goes straight to the location lookup.
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(12.9790);  // a street away from Indiranagar station
		here.setLongitude(77.6400);
		// Only the network provider has a location; GPS has none, so Main falls back to the
		// network reading.
		shadowOf((LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		pickMenu(main, "Nearby station");
		assertEquals("Indiranagar", Global.nearbystation);
		assertEquals("Indiranagar", ((Spinner) main.findViewById(R.id.sourceSpinner)).getSelectedItem());
		// The nearest station becomes the source through the spinner, and its listener sets the
		// code.
		assertEquals("IDN", Global.sstn);

		// Standing at a station, a few metres from its recorded point.
		here.setLatitude(12.9758);
		// These coordinates lie a few metres from Majestic's recorded point 12.9757,77.5728.
		here.setLongitude(77.5729);
		shadowOf((LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		pickMenu(main, "Nearby station");
		assertEquals("Majestic", Global.nearbystation);
	}

	@Test
	public void withNoKnownLocationOnlyAToastShows() {
		startMain();
		choose(R.id.sourceSpinner, "Kengeri");
		pickMenu(main, "Nearby station");
		// Without permission, Main asks for the location permissions with request code 1.
		assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);

		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Granting the permission leads to the lookup, but no provider has a location, so the
		// toast ends it.
		main.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
				new int[] {PackageManager.PERMISSION_GRANTED});
		idle();
		assertEquals("Your location is not known yet", ShadowToast.getTextOfLatestToast());
		assertEquals("Kengeri", Global.sname);
		// The earlier choice of Kengeri is left as it was.
		assertEquals("KGIT", Global.sstn);
	}
}
