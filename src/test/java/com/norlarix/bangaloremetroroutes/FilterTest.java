/*
 * Drives both line filters the way a user reaches them from RouteList. FilterLines, opened by
 * "Filter lines", writes each line's on/off to the app's database on Save or Reset; when the user
 * leaves after a change, it starts Main and RouteList again. InPlaceFilterLines, opened by "Filter
 * routes", only hides routes of the current search until its Reset. Each test starts from
 * AppTestBase's fresh state, in which Red is excluded.
 */
package com.norlarix.bangaloremetroroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class FilterTest extends AppTestBase {

	/**
	 * Reads the lines table from the database file itself, as one string of "line include" pairs,
	 * so the assertions see what Save or Reset stored rather than what Global holds.
	 */
	private String savedInclusion() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("bangalore2").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT group_concat(line || ' ' || include, ', ') FROM lines", null);
		c.moveToFirst();
		String inclusion = c.getString(0);
		c.close();
		db.close();
		return inclusion;
	}

	/**
	 * Reset asks before it acts, so this presses the positive button of the latest dialog and runs
	 * what the press queued.
	 */
	private static void answerYes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void linesSwitchedOffAndSavedLeaveRoutesAndChoicesUntilReset() {
		startMain();
		RouteList routes = searchRoutes("Majestic", "Electronic City").get();
		pickMenu(routes, "Filter lines");
		ActivityController<FilterLines> filter = next(routes, FilterLines.class);
		ListView lines = filter.get().findViewById(R.id.listLines);
		// One row per line, with its name and code; Red is listed although it is not in service.
		assertEquals(Arrays.asList("Green g1", "Purple p1", "Red r1", "Yellow y1"), rows(filter.get(), R.id.listLines, "linename", "line"));

		lines.getChildAt(0).findViewById(R.id.onoff).performClick();  // Green off
		// A toggle only changes the screen's state; this toast says that nothing is stored until
		// Save.
		assertEquals("Line switched. Press Save to keep it.", ShadowToast.getTextOfLatestToast());
		lines.getChildAt(3).findViewById(R.id.onoff).performClick();  // Yellow off, then on again
		lines.getChildAt(3).findViewById(R.id.onoff).performClick();
		pickMenu(filter.get(), "Save");
		assertTrue(filter.get().isFinishing());
		// Yellow's two taps cancel out, and Red was never switched on, so Green is the only change
		// from the stored state.
		assertEquals("g1 OFF, p1 ON, r1 OFF, y1 ON", savedInclusion());

		// Leaving restarts Main, where Majestic stays chosen on Purple alone, and the route list.
		filter.pause().stop();
		// Stopping the changed filter screen starts two activities: one intent is kept here for
		// RouteList, and the other is built as Main; start() checks the class of each.
		Intent routesAgain = shadowOf(filter.get()).getNextStartedActivity();
		main = next(filter.get(), Main.class).get();
		// With Green off Lalbagh leaves the station list, so it has no other live line.
		assertFalse(Global.stations.contains("Lalbagh"));
		assertEquals("Majestic", ((Spinner) main.findViewById(R.id.sourceSpinner)).getSelectedItem());
		// Majestic's lines are computed again under the new exclusions, leaving only p1, as Main's
		// chooseStation does when it restarts.
		assertEquals(Collections.singletonList("p1"), Global.sline);
		routes = start(routesAgain, RouteList.class).get();
		// Yellow is reached only by changing at RV Road (Green) or at Jayadeva Hospital (Red), and
		// both are off, so only the header row is left.
		assertEquals(Collections.singletonList("Line From To"), rows(routes, R.id.listRoutes, "1", "2", "3"));

		pickMenu(routes, "Filter lines");
		filter = next(routes, FilterLines.class);
		pickMenu(filter.get(), "Reset");
		answerYes();
		// Reset stores every line as ON, Red included, unlike a fresh install.
		assertEquals("g1 ON, p1 ON, r1 ON, y1 ON", savedInclusion());
		filter.pause().stop();
		routesAgain = shadowOf(filter.get()).getNextStartedActivity();
		main = next(filter.get(), Main.class).get();
		assertTrue(Global.stations.contains("Lalbagh"));
		routes = start(routesAgain, RouteList.class).get();
		// With Red on, a second route changes at MG Road and Jayadeva Hospital; both routes take
		// 12 stops, and the one with fewer changes is Route 1.
		assertEquals(Arrays.asList("Line From To",
				"Route 1", "Green Majestic RV Road", "Yellow RV Road Electronic City", "Changes: 1 Stops: 12", "",
				"Route 2", "Purple Majestic MG Road", "Red MG Road Jayadeva Hospital",
				"Yellow Jayadeva Hospital Electronic City", "Changes: 2 Stops: 12", ""),
				rows(routes, R.id.listRoutes, "1", "2", "3"));

		// Leaving with nothing changed restarts nothing.
		pickMenu(routes, "Filter lines");
		filter = next(routes, FilterLines.class);
		filter.pause().stop();
		// Stopping without Save or Reset starts nothing, so Main and the route list are not
		// rebuilt.
		assertNull(shadowOf(filter.get()).getNextStartedActivity());
	}

	@Test
	public void routeFilterHidesRoutesOfUntickedLinesUntilReset() {
		startMain();
		// Red is switched on in memory only, so the route filter lists all four lines.
		switchRedOn();
		ActivityController<RouteList> routes = searchRoutes("RV Road", "MG Road");
		pickMenu(routes.get(), "Filter routes");
		ActivityController<InPlaceFilterLines> filter = next(routes.get(), InPlaceFilterLines.class);
		assertEquals(Arrays.asList("Green", "Purple", "Red", "Yellow"), rows(filter.get(), R.id.listLines, "linename"));

		View green = ((ListView) filter.get().findViewById(R.id.listLines)).getChildAt(0);
		green.findViewById(R.id.checkBox).performClick();  // Green unticked, then ticked again
		// A second tick undoes the first, so Green ends up ticked.
		green.findViewById(R.id.checkBox).performClick();
		// A tap on the row unticks its line just as the checkbox does.
		tap(filter.get(), R.id.listLines, 2);  // Red unticked
		filter.get().finish();
		// RouteList is resumed once the filter has finished, and it redraws its routes under the
		// ticks.
		comeBack(routes);
		// Route 1 (Yellow then Red) is hidden, and the remaining route keeps its number 2.
		assertEquals(Arrays.asList("Line From To",
				"Route 2", "Green RV Road Majestic", "Purple Majestic MG Road", "Changes: 1 Stops: 7", ""),
				rows(routes.get(), R.id.listRoutes, "1", "2", "3"));

		pickMenu(routes.get(), "Filter routes");
		filter = next(routes.get(), InPlaceFilterLines.class);
		pickMenu(filter.get(), "Reset");
		answerYes();
		assertTrue(filter.get().isFinishing());
		comeBack(routes);
		// Both routes are back: the header row plus 5 rows each (number, two legs, changes, blank)
		// gives 1 + 5 + 5 = 11.
		assertEquals(11, rows(routes.get(), R.id.listRoutes, "1").size());
		// Index 2 is Red, third in the Green, Purple, Red, Yellow order shown above.
		assertEquals("ON", Global.linefiltration.get(2).get("include"));
	}
}
