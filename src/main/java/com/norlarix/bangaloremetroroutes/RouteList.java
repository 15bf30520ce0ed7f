/*
 * Shows the metro routes between the stations held in Global.sstn and Global.dstn and lets the
 * user open the line details of one leg. onCreate queries the routes once into mylist, and onStart
 * rebuilds the shown list each time the screen becomes visible, hiding routes whose "rL" value
 * contains any code in Global.routesLinesExcl, then binds it through SpAdapter. Tapping a row sets
 * the station and direction fields in Global, runs db.lineDetails and starts LineDetails. The menu
 * opens FilterLines or InPlaceFilterLines, whose changes to the Global lists take effect when
 * onStart runs again on return.
 */
package com.norlarix.bangaloremetroroutes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class RouteList extends AppCompatActivity {

	/**
	 * Opened and closed around each batch of queries, in onCreate and again for each tap.
	 */
	DBOps db = new DBOps(this);

	private final Context myContext = this;

	/**
	 * Full query result, fetched only in onCreate; onStart filters from it, so routes hidden
	 * earlier come back when their exclusion is removed.
	 */
	ArrayList<HashMap<String, String>> mylist = new ArrayList<>();
	/**
	 * Rows given to the adapter: either a filtered copy or the same object as mylist.
	 */
	ArrayList<HashMap<String, String>> inplaceFilteredList = new ArrayList<>();

	Vibrator Vib;

	/**
	 * First visible row, recorded on a tap and restored in onStart so that returning from
	 * LineDetails keeps the scroll position.
	 */
	int topScrollPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_list);

		Vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

		// close if source or destination station is not set
		if (Global.sstn.equals("") || Global.dstn.equals("")) {
			Log.i(this.getClass().getSimpleName(), "Global.sstn/dstn are empty, closing RouteList activity to avoid crashes");
			finish();
			// finish() does not end onCreate, so the return is needed to skip the queries below.
			return;
		}

		// A failed open is only printed, and the queries below still run.
		try {
			db.openDataBase();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		// creates temp routes tables in the databases
		db.createEmptyRoutetables();

		// Fetched once; later visits to this screen only refilter this list in onStart.
		mylist = db.searchRoutes();

		db.close();

		if (Global.toggleToast.equals("ON")) {
			Toast.makeText(getBaseContext(), String.format(getResources().getString(R.string.RLShowingToast), Global.counter, Global.sname, Global.dname), Toast.LENGTH_LONG).show();
		}

		setTitle(String.format(getResources().getString(R.string.RLTitle), Global.sname, Global.dname));

		final ListView list= findViewById(R.id.listRoutes);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
				// Stored before leaving, so that onStart can call setSelection with it when the
				// user comes back.
				topScrollPos = list.getFirstVisiblePosition();

				HashMap<String, String> map = (HashMap<String, String>) list.getItemAtPosition(pos);

				// To get location/line of pressed item
				Global.line = map.get("6");

				// Row 0 never opens details, and neither does a row whose "6" value is empty.
				if (pos > 0) {
					if (!Global.line.equals("")) {
						if (Global.toggleVibration.equals("ON")) {
							Vib.vibrate(50);
						}

						String sstnr = map.get("4");
						String dstnr = map.get("5");

						// swap "from" and "to" stations for line details depending on route from A to B or B to A
						if (Integer.parseInt(sstnr)<Integer.parseInt(dstnr)) {
							Global.stnrf = sstnr;
							Global.stnrt = dstnr;
							Global.ascdesc = "ASC";
						} else {
							Global.stnrf = dstnr;
							Global.stnrt = sstnr;
							Global.ascdesc = "DESC";
						}

						Global.stnrfnam = map.get("2");
						Global.stnrtnam = map.get("3");

						try {
							db.openDataBase();
						} catch (SQLException e) {
							e.printStackTrace();
						}

						// Both fields are set before db.lineDetails() runs, with the list reset to
						// empty.
						Global.lineDetailsCallingActivity = "RouteList";
						Global.stnlineslist = new ArrayList<>();

						db.lineDetails();

						db.close();

						Intent intent = new Intent(myContext, LineDetails.class);
						startActivity(intent);
					}
				}
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();

		final ListView list= findViewById(R.id.listRoutes);

		// re-filter the routes by the excluded lines and set the list again
		if ((Global.routesLinesExcl != null) && (Global.routesLinesExcl.size() > 0)) {

			// A new list on each pass keeps results from an earlier filter from piling up.
			inplaceFilteredList = new ArrayList<>();

			for (int i = 0; i<mylist.size(); i++) {
				HashMap<String, String> map = mylist.get(i);

				String rL = map.get("rL");

				String hidden = "";

				for (int j = 0; j<Global.routesLinesExcl.size(); j++) {
					String currentexcl = Global.routesLinesExcl.get(j);

					if (rL != null) {
						// contains is a substring test, so a code matches anywhere inside rL. Rows
						// with no "rL" value are never hidden.
						if (rL.contains(currentexcl)) {
							hidden = "X";
						}
					}
				}

				if (!hidden.equals("X")) {
					inplaceFilteredList.add(map);
				}

			}

		} else {
			inplaceFilteredList = mylist;
		}

		// SpAdapter reads this field in getView, so it must be set before setAdapter.
		Global.SpAdapterCallingActivity = "RouteList";

		// Set the adapter
		list.setAdapter(new SpAdapter(this, inplaceFilteredList, R.layout.listrows, new String[] {"1", "2", "3"}, new int[] {R.id.line, R.id.fnam, R.id.tnam}));

		list.setSelection(topScrollPos);

		// Makes onPrepareOptionsMenu run again, so the icons follow any exclusions changed in the
		// filter screens.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.route_list, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem filterLinesItem = menu.findItem(R.id.filterLin);

		// The filled icon marks a non-empty list: linesExcluded for this item, and routesLinesExcl
		// for the next one.
		if (Global.linesExcluded!=null && Global.linesExcluded.size()>0) {
			filterLinesItem.setIcon(R.drawable.geared);
		} else {
			filterLinesItem.setIcon(R.drawable.gear);
		}

		MenuItem inPlaceFiltExcl = menu.findItem(R.id.filterRoutesLin);

		if (Global.routesLinesExcl!=null && Global.routesLinesExcl.size()>0) {
			inPlaceFiltExcl.setIcon(R.drawable.filtered);
		} else {
			inPlaceFiltExcl.setIcon(R.drawable.filter);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		if (id == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}

		if (id == R.id.filterLin) {
			Intent intent;
			Global.FilterLineCallingActivity = "RouteList";

			intent = new Intent(this, FilterLines.class);
			startActivity(intent);

			return true;
		}

		if (id == R.id.filterRoutesLin) {
			Intent intent;
			Global.FilterLineCallingActivity = "RouteList";

			intent = new Intent(this, InPlaceFilterLines.class);
			startActivity(intent);

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy () {
		super.onDestroy();

		if (db != null) {
			db.close();
		}
	}


}
