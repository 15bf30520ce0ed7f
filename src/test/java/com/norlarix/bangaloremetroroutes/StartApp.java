package com.norlarix.bangaloremetroroutes;

import android.content.Intent;
import android.view.Menu;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * The README's start command: launches Main under Robolectric as Android's launcher would and
 * prints what its first screen shows. Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() runs create, start and resume, so the layout and spinner adapter exist before
		// anything is read.
		Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
		System.out.println("Title: " + main.getTitle());
		Spinner source = main.findViewById(R.id.sourceSpinner);
		System.out.println("Station choices (From and To):");
		for (int i = 0; i < source.getAdapter().getCount(); i++) {
			System.out.println("  " + source.getAdapter().getItem(i));
		}
		System.out.println("Button: " + main.getString(R.string.search));
		Menu menu = new RoboMenu(main);
		// The options menu is filled by calling onCreateOptionsMenu directly on a RoboMenu, so its
		// item titles can be printed.
		main.onCreateOptionsMenu(menu);
		System.out.println("Menu:");
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("  " + menu.getItem(i).getTitle());
		}
	}
}
