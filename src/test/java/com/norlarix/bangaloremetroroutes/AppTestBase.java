package com.norlarix.bangaloremetroroutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Starts the app's screens as they start one another, on a fresh install. Global's state lives as
 * long as the test JVM, so each test begins with it as a newly started app has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	ActivityController<Main> mainController;
	Main main;

	@Before
	public void freshApp() {
		// Every field a screen reads is reset here, else a value left by an earlier test would
		// carry over.
		Global.sname = "";
		Global.dname = "";
		Global.sstn = "";
		Global.dstn = "";
		Global.sline = new ArrayList<>();
		Global.dline = new ArrayList<>();
		Global.line = "  ";
		Global.ascdesc = "";
		Global.language = "en";
		Global.langset = "Default";
		Global.toggleVibration = "OFF";
		Global.toggleToast = "ON";
		// "E" makes a spinner touch open LineDetails, as the tests expect.
		Global.toggleEnhStationSearch = "E";
		Global.lineinclusion = new ArrayList<>();
		Global.linesExcluded = new ArrayList<>();
		Global.linesAll = new ArrayList<>();
		Global.linenames = new ArrayList<>();
		Global.linefiltration = new ArrayList<>();
		Global.routesLines = new ArrayList<>();
		Global.routesLinesExcl = new ArrayList<>();
		Global.toastFilterOnce = "";
		Global.FilterLineCallingActivity = "";
		Global.nearbystation = "";
	}

	Main startMain() {
		// setup() runs create, start and resume.
		mainController = Robolectric.buildActivity(Main.class).setup();
		return main = mainController.get();
	}

	void choose(int spinnerId, String station) {
		Spinner spinner = main.findViewById(spinnerId);
		// idle() lets the selection listener run, which fills sstn and sline.
		spinner.setSelection(Global.stations.indexOf(station));
		idle();
	}

	ActivityController<RouteList> searchRoutes(String from, String to) {
		choose(R.id.sourceSpinner, from);
		choose(R.id.destSpinner, to);
		main.findViewById(R.id.searchButton).performClick();
		return next(main, RouteList.class);
	}

	/** The Red line, not yet in service, switched on as a toggle in FilterLines does it. */
	static void switchRedOn() {
		Global.linesExcluded.remove("r1");
		// Index 2 is Red in lineinclusion, after Green and Purple. Both the exclusion list and the
		// row's flag change, as a toggle changes them.
		Global.lineinclusion.get(2).put("include", "ON");
	}

	/** Builds the activity that the given one started last, as Android would start it. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		return start(shadowOf(from).getNextStartedActivity(), type);
	}

	static <T extends Activity> ActivityController<T> start(Intent intent, Class<T> type) {
		// Fails at once if the last started screen is a different one.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Picks the options menu entry with this title, as a tap on it would. */
	static void pickMenu(Activity activity, String title) {
		RoboMenu menu = new RoboMenu(activity);
		// The menu is built as the activity builds it. A title that is not found gives a null
		// item.
		activity.onCreateOptionsMenu(menu);
		MenuItem item = menu.findMenuItem(title);
		activity.onOptionsItemSelected(item);
		idle();
	}

	static void tap(Activity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		shadowOf(list).performItemClick(position);
		idle();
	}

	/** The rows of a list as text: the non-empty values of the given keys, joined by spaces. */
	@SuppressWarnings("unchecked")
	static List<String> rows(Activity activity, int listId, String... keys) {
		Adapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			HashMap<String, String> row = (HashMap<String, String>) adapter.getItem(i);
			List<String> texts = new ArrayList<>();
			for (String key : keys) {
				// Null and empty values are skipped, so a row with none gives "", like the blank
				// after each route.
				if (row.get(key) != null && !row.get(key).equals("")) {
					texts.add(row.get(key));
				}
			}
			rows.add(String.join(" ", texts));
		}
		return rows;
	}

	/** Runs what is due on every looper, the list filter's among them, then on the main one. */
	static void idle() {
		// Every looper first, because the list filter runs off the main one. Then the main one
		// again, for results posted back to it.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Brings back an activity that another covered, once that one has finished. */
	static void comeBack(ActivityController<?> controller) {
		// The steps an activity goes through when the screen above it finishes.
		controller.pause().stop().restart().start().resume();
		idle();
	}
}
