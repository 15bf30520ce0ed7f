package com.norlarix.bangaloremetroroutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void startListsLiveStationsOfLinesSwitchedOn() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Spinner source = main.findViewById(R.id.sourceSpinner);
		assertEquals(37, source.getAdapter().getCount());
		assertEquals("select", source.getAdapter().getItem(0));
		assertTrue(Global.stations.contains("Majestic"));
		assertFalse(Global.stations.contains("Gottigere"));
	}
}
