/*
 * Checks Main's station spinners: what they list on a fresh start, the codes and lines that a
 * choice puts in Global, that a search with no stations closes RouteList without a toast, and the
 * typed search in LineDetails that a touch opens while enhanced search is "E".
 */
package com.norlarix.bangaloremetroroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class MainTest extends AppTestBase {

	@Test
	public void startListsLiveStationsOfLinesSwitchedOn() {
		startMain();
		Spinner source = main.findViewById(R.id.sourceSpinner);
		// 36 live stations on Purple, Green and Yellow, after "select"; Red is not in service.
		assertEquals(37, source.getAdapter().getCount());
		assertEquals("select", source.getAdapter().getItem(0));
		assertEquals("BTM Layout", source.getAdapter().getItem(1));
		// Jayadeva Hospital is listed through its live Yellow line; Gottigere lies only on Red.
		assertTrue(Global.stations.contains("Jayadeva Hospital"));
		assertFalse(Global.stations.contains("Gottigere"));
		assertEquals(37, ((Spinner) main.findViewById(R.id.destSpinner)).getAdapter().getCount());
	}

	@Test
	public void choosingStationsAndSearchingOpensTheirRoutes() {
		startMain();
		choose(R.id.sourceSpinner, "Majestic");
		choose(R.id.destSpinner, "Electronic City");
		assertEquals("MJST", Global.sstn);
		// Majestic is an interchange, so sline holds both of its lines.
		assertEquals(Arrays.asList("g1", "p1"), Global.sline);
		assertEquals("ELCT", Global.dstn);
		assertEquals(Collections.singletonList("y1"), Global.dline);

		main.findViewById(R.id.searchButton).performClick();
		RouteList routes = next(main, RouteList.class).get();
		assertEquals("Majestic to Electronic City", routes.getTitle().toString());
	}

	@Test
	public void searchWithoutStationsClosesRouteList() {
		startMain();
		main.findViewById(R.id.searchButton).performClick();
		// Both spinners still show "select", so RouteList finishes at once and shows no toast.
		assertTrue(next(main, RouteList.class).get().isFinishing());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void typedSearchPicksTheSourceInAnyCase() {
		startMain();
		Spinner source = main.findViewById(R.id.sourceSpinner);
		// Main's touch listener acts on ACTION_UP, and freshApp set enhanced search to "E", so the
		// touch opens LineDetails in place of the drop-down.
		source.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		LineDetails picker = next(main, LineDetails.class).get();
		assertEquals("Choose the source", picker.getTitle().toString());

		EditText box = picker.findViewById(R.id.lineEditText);
		box.setText("Majestic");
		idle();
		assertEquals(Collections.singletonList("Majestic"), rows(picker, R.id.lineDetails, "name"));
		box.setText("");
		idle();
		// An empty box brings back the full list, the same 37 entries as the spinner.
		assertEquals(37, rows(picker, R.id.lineDetails, "name").size());
		box.setText("RAJA");
		idle();
		// "RAJA" matches Rajajinagar, so the filter ignores case.
		assertEquals(Collections.singletonList("Rajajinagar"), rows(picker, R.id.lineDetails, "name"));

		tap(picker, R.id.lineDetails, 0);
		assertTrue(picker.isFinishing());
		// Coming back runs Main's onResume, which selects Global.sname in the spinner; the
		// selection listener then fills in the code.
		comeBack(mainController);
		assertEquals("Rajajinagar", source.getSelectedItem());
		assertEquals("RJNR", Global.sstn);

		// With the spinner's own list chosen in the settings, a touch opens no other screen.
		Global.toggleEnhStationSearch = "S";
		source.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// With "S" the listener returns false and leaves the touch to the spinner itself.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
