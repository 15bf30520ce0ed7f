package com.norlarix.bangaloremetroroutes;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The first screen: the source and destination choices over Global.stations and the route search.
 * Its menu opens a line's stations, the settings and the terms, and picks the nearest station.
 */
public class Main extends AppCompatActivity {

	/** Menu group of the one entry per line; the item id is the line's index in lineinclusion. */
	private static final int LINES = 1;

	DBOps db = new DBOps(this);

	Spinner sourceSpinner, destSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme that Service saves: light, dark, else the system's.
		String theme = getSharedPreferences("localPreferences", MODE_PRIVATE).getString("theme", "");
		if (theme.equals("light")) {
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		} else if (theme.equals("dark")) {
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
		} else {
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
		}
		// Set before super.onCreate so the screen is first built in the chosen mode.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		try {
			// A failure here is only printed; the open below still runs.
			db.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		openDataBase();

		// Must stay before the language check below, which reads Global.langset.
		db.getUserSettings();

		String language = "en";
		if (Global.langset.equals("हिंदी")) language = "hi";
		if (Global.langset.equals("ಕನ್ನಡ")) language = "kn";
		// Default follows the device when it is set to Hindi or Kannada.
		String device = Locale.getDefault().getLanguage();
		// Default with any other device language stays English.
		if (Global.langset.equals("Default") && (device.equals("hi") || device.equals("kn"))) language = device;

		// Lines are loaded once, and again after a language change so that their names follow it.
		if (Global.lineinclusion.isEmpty() || !language.equals(Global.language)) {
			Global.language = language;
			Global.linesAll.clear();
			db.fetchLineInclusion();
		}

		Global.lineDetailsCallingActivity = "";
		Global.stnlineslist = new ArrayList<>();
		// Runs with no calling mode and before chooseStation, which checks names against
		// Global.stations.
		db.lineDetails();

		// A station chosen before Main was restarted stays chosen, its lines computed again under
		// the current exclusions; one that is no longer listed is cleared.
		chooseStation("S", Global.sname);
		chooseStation("D", Global.dname);

		// Closed once start-up is done; each spinner pick opens and closes it again.
		db.close();

		sourceSpinner = findViewById(R.id.sourceSpinner);
		destSpinner = findViewById(R.id.destSpinner);
		setUpSpinner(sourceSpinner, "S");
		setUpSpinner(destSpinner, "D");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the chosen stations, among them one just picked in LineDetails; the selection
		// listener then computes its lines.
		sourceSpinner.setSelection(Math.max(Global.stations.indexOf(Global.sname), 0));
		destSpinner.setSelection(Math.max(Global.stations.indexOf(Global.dname), 0));
	}

	private void openDataBase() {
		try {
			db.openDataBase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** Needs an open database. */
	private void chooseStation(String spinner, String name) {
		// The placeholder "select" and a name no longer listed both leave the side empty.
		if (!Global.stations.contains(name) || name.equals("select")) {
			name = "";
		}
		// Must be set before spinnerStationSelect, the only sign of which side the name is for.
		Global.spinner = spinner;
		if (spinner.equals("S")) {
			Global.sname = name;
		} else {
			Global.dname = name;
		}
		db.spinnerStationSelect();
	}

	private void setUpSpinner(Spinner spinner, final String which) {
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, Global.stations);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				if (which.equals("S")) {
					Global.sspinnerpos = pos;
				} else {
					Global.dspinnerpos = pos;
				}
				// Opened here because onCreate closed it.
				openDataBase();
				chooseStation(which, Global.stations.get(pos));
				db.close();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// With enhanced search a touch opens the station list with its filter box instead of the
		// spinner's own drop-down.
		spinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the spinner open its own drop-down. Returning true consumes
				// every event, so it never opens, and only the lift of a tap opens the list.
				if (!Global.toggleEnhStationSearch.equals("E")) {
					return false;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Global.spinner = which;
					showStations("MainSpinnerTouch");
				}
				return true;
			}
		});
	}

	/** Fills a fresh Global.stnlineslist for the calling mode and opens LineDetails on it. */
	private void showStations(String callingActivity) {
		Global.lineDetailsCallingActivity = callingActivity;
		Global.stnlineslist = new ArrayList<>();
		openDataBase();
		db.lineDetails();
		db.close();
		startActivity(new Intent(this, LineDetails.class));
	}

	public void searchRoutes(View view) {
		startActivity(new Intent(this, RouteList.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < Global.lineinclusion.size(); i++) {
			HashMap<String, String> line = Global.lineinclusion.get(i);
			// For example "Red (Gottigere -> Nagawara)" from the name and branch of a line.
			menu.add(LINES, i, Menu.NONE, String.format(getResources().getString(R.string.menuLine), line.get("linename"), line.get("branch")));
		}
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Checked before the resource ids, so a line index is never taken for one of them.
		if (item.getGroupId() == LINES) {
			Global.line = Global.lineinclusion.get(id).get("line");
			Global.ascdesc = "";
			showStations("Main");
			return true;
		}

		if (id == R.id.nearby) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				nearbyStation();
			} else {
				// The result is judged on the fine permission alone, whatever the request code.
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
			}
			return true;
		}

		if (id == R.id.settings || id == R.id.terms) {
			Global.webservice = id == R.id.settings ? "settings" : "terms";
			startActivity(new Intent(this, Service.class));
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result, as on a cancelled request, or a denial does nothing.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			nearbyStation();
		}
	}

	/** Makes the live station closest to the last known location the source. */
	private void nearbyStation() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Only a last known fix is used, GPS first and then network; no new fix is requested.
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location == null) {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.noLocation), Toast.LENGTH_SHORT).show();
			// The source stays as it was.
			return;
		}
		Global.lastKnownLat = location.getLatitude();
		Global.lastKnownLon = location.getLongitude();

		openDataBase();
		db.searchStationNearby();
		db.close();

		// A station not in the list selects "select" at position 0.
		sourceSpinner.setSelection(Math.max(Global.stations.indexOf(Global.nearbystation), 0));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (db != null) {
			db.close();
		}
	}
}
