/*
 * Checks the routes that RouteList finds between stations chosen through Main's spinners, and the
 * screens a route row opens. The cases cover routes with no, one and two changes, how routes are
 * ordered, the exclusion of changes at either end, leg details in both directions, and a station's
 * lines and map link.
 */
package com.norlarix.bangaloremetroroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class RouteListTest extends AppTestBase {

	private static List<String> routes(Activity routeList) {
		// Flattens the list to text: a "Line From To" header, then for each route a "Route n" row,
		// one row per leg, a "Changes: Stops:" row and an empty row.
		return rows(routeList, R.id.listRoutes, "1", "2", "3");
	}

	@Test
	public void routesWithNoOneAndTwoChanges() {
		startMain();
		RouteList direct = searchRoutes("Kengeri", "Cubbon Park").get();
		assertEquals(Arrays.asList("Line From To", "Route 1", "Purple Kengeri Cubbon Park",
				"Changes: 0 Stops: 6", ""), routes(direct));
		// The toast gives the count of routes found and both station names.
		assertEquals("Showing 1 routes from Kengeri to Cubbon Park", ShadowToast.getTextOfLatestToast());

		assertEquals(Arrays.asList("Line From To", "Route 1", "Purple Kengeri Majestic",
				"Green Majestic Lalbagh", "Changes: 1 Stops: 6", ""), routes(searchRoutes("Kengeri", "Lalbagh").get()));

		assertEquals(Arrays.asList("Line From To", "Route 1", "Purple Kengeri Majestic",
				"Green Majestic RV Road", "Yellow RV Road Electronic City", "Changes: 2 Stops: 16", ""),
				routes(searchRoutes("Kengeri", "Electronic City").get()));
	}

	@Test
	public void directRouteComesFirstThenFewestChangesAndStops() {
		startMain();
		switchRedOn();
		// With Red on, a two-change route of 9 stops is found, yet the direct route of 3 stops
		// comes first.
		assertEquals(Arrays.asList("Line From To",
				"Route 1", "Purple Majestic MG Road", "Changes: 0 Stops: 3", "",
				"Route 2", "Green Majestic RV Road", "Yellow RV Road Jayadeva Hospital",
				"Red Jayadeva Hospital MG Road", "Changes: 2 Stops: 9", ""),
				routes(searchRoutes("Majestic", "MG Road").get()));
		// Found Green first, but Yellow and Red take fewer stops.
		assertEquals(Arrays.asList("Line From To",
				"Route 1", "Yellow RV Road Jayadeva Hospital", "Red Jayadeva Hospital MG Road", "Changes: 1 Stops: 5", "",
				"Route 2", "Green RV Road Majestic", "Purple Majestic MG Road", "Changes: 1 Stops: 7", ""),
				routes(searchRoutes("RV Road", "MG Road").get()));
	}

	@Test
	public void changesAtTheSourceOrDestinationAreNotOffered() {
		// Each search below has a shorter-looking route that would change at its own source or
		// destination; those routes are not offered.
		startMain();
		// Not Purple, Green and then Yellow from RV Road, the destination itself.
		assertEquals(Arrays.asList("Line From To", "Route 1", "Purple Kengeri Majestic",
				"Green Majestic RV Road", "Changes: 1 Stops: 8", ""), routes(searchRoutes("Kengeri", "RV Road").get()));
		// Not Purple to Majestic, the source itself, then Green.
		assertEquals(Arrays.asList("Line From To", "Route 1", "Green Majestic RV Road",
				"Yellow RV Road Electronic City", "Changes: 1 Stops: 12", ""),
				routes(searchRoutes("Majestic", "Electronic City").get()));
	}

	@Test
	public void aLegShowsItsStationsInTravelOrderBothWays() {
		startMain();
		RouteList outward = searchRoutes("Kengeri", "Electronic City").get();
		// Row 2 is Route 1's first leg, since row 0 is the header and row 1 "Route 1".
		tap(outward, R.id.listRoutes, 2);
		LineDetails leg = next(outward, LineDetails.class).get();
		assertEquals("Kengeri to Majestic", leg.getTitle().toString());
		TextView header = leg.findViewById(R.id.lineHeader);
		assertEquals("Purple Line (Challaghatta -> Whitefield)", header.getText().toString());
		assertEquals(leg.getResources().getColor(R.color.purple), ((ColorDrawable) header.getBackground()).getColor());
		// Stations run from Kengeri to Majestic in travel order, framed by empty rows.
		assertEquals(Arrays.asList("", "Kengeri", "Mysuru Road", "Vijayanagar", "City Railway Station", "Majestic", ""),
				rows(leg, R.id.lineDetails, "name"));

		RouteList back = searchRoutes("Electronic City", "Kengeri").get();
		// Reversed, the rows are header, "Route 1", Yellow, Green, Purple, so row 4 is the Purple
		// leg from Majestic to Kengeri.
		tap(back, R.id.listRoutes, 4);
		leg = next(back, LineDetails.class).get();
		assertEquals("Majestic to Kengeri", leg.getTitle().toString());
		// Travel against the line's listed direction also reverses its header.
		assertEquals("Purple Line (Whitefield -> Challaghatta)",
				((TextView) leg.findViewById(R.id.lineHeader)).getText().toString());
		assertEquals(Arrays.asList("", "Majestic", "City Railway Station", "Vijayanagar", "Mysuru Road", "Kengeri", ""),
				rows(leg, R.id.lineDetails, "name"));
	}

	@Test
	public void stationDetailsListItsLinesAndShowItOnAMap() {
		startMain();
		RouteList routes = searchRoutes("Kengeri", "Lalbagh").get();
		tap(routes, R.id.listRoutes, 2);
		LineDetails leg = next(routes, LineDetails.class).get();
		// Row 5 is Majestic: the empty row 0, then Kengeri, Mysuru Road, Vijayanagar and City
		// Railway Station.
		tap(leg, R.id.lineDetails, 5);
		StationDetails station = next(leg, StationDetails.class).get();
		assertEquals("Station: Majestic", station.getTitle().toString());
		// A heading row comes first, then one row per line that serves the station.
		assertEquals(Arrays.asList("Lines at Majestic", "Green", "Purple"), rows(station, R.id.listStationDetails, "1"));

		// A maps app that takes geo: links.
		shadowOf(station.getPackageManager()).addActivityIfNotPresent(new ComponentName("maps", "maps.Map"));
		IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
		geo.addDataScheme("geo");
		geo.addCategory(Intent.CATEGORY_DEFAULT);
		// Registers an activity that takes geo: links, so the map click finds an app to open.
		shadowOf(station.getPackageManager()).addIntentFilterForActivity(new ComponentName("maps", "maps.Map"), geo);
		ViewGroup screen = (ViewGroup) station.findViewById(R.id.listStationDetails).getParent();
		// The screen's second child is the control that opens the map.
		screen.getChildAt(1).performClick();
		Intent map = shadowOf(station).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The geo link carries the station's recorded latitude and longitude.
		assertEquals(Uri.parse("geo:12.9757,77.5728"), map.getData());

		// With no active network, no map is started and only the toast shows.
		shadowOf((ConnectivityManager) station.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		screen.getChildAt(1).performClick();
		assertNull(shadowOf(station).getNextStartedActivity());
		assertEquals("Internet OFF, Map cannot be shown", ShadowToast.getTextOfLatestToast());
	}
}
