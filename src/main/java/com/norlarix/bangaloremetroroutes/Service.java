/*
 * Serves two screens, chosen in onStart by Global.webservice: a settings panel ("settings") or the
 * terms page from the app assets ("terms"). onCreate shows the stored theme, loads user settings
 * from the database and preselects the language spinner from Global.langset. The toggle handlers
 * and the spinner write only to Global, and onPause writes those values back to the database while
 * in settings mode. Changing the language or the station search toggle sets restartMain, and
 * onStop then brings Main back to the top. changeTheme stores the choice in shared preferences,
 * applies the night mode and recreates the activity.
 */
package com.norlarix.bangaloremetroroutes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class Service extends AppCompatActivity {

	DBOps db = new DBOps(this);

	/**
	 * "Y" once a change needs Main restarted; checked in onStop and never reset.
	 */
	String restartMain = "";

	SharedPreferences defaultSettings;

	TextView themeLabel;

	Spinner langSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.service);

		// Private preferences whose "theme" key holds "light" or "dark", or is absent for the
		// system default.
		defaultSettings = getSharedPreferences("localPreferences", MODE_PRIVATE);

		themeLabel = findViewById(R.id.themeLabel);

		String currentTheme = defaultSettings.getString("theme", "");

		// A missing, empty or unknown value shows the default theme label.
		if (currentTheme != null && !currentTheme.equals("")) {
			switch (currentTheme) {
				case "light":
					themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeLight)));
					break;
				case "dark":
					themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDark)));
					break;
				default:
					themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDef)));
					break;
			}
		} else {
			themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDef)));
		}

		// createDataBase runs before openDataBase; failures of either are only printed.
		try {
			db.createDataBase();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			db.openDataBase();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		// The spinner preselection below reads Global.langset after this call.
		db.getUserSettings();

		db.close();

		langSpinner = findViewById(R.id.langSpinner);

		// Spinner positions 0 to 3 must follow the order of the spinner's entries. A value
		// matching none of the four leaves the spinner's own starting selection.
		if (Global.langset.equals("Default")) {
			langSpinner.setSelection(0);
		}

		if (Global.langset.equals("English")) {
			langSpinner.setSelection(1);
		}

		if (Global.langset.equals("हिंदी")) {
			langSpinner.setSelection(2);
		}

		if (Global.langset.equals("ಕನ್ನಡ")) {
			langSpinner.setSelection(3);
		}

		langSpinner.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener() {

			// Captured when the listener is made, so the call the spinner makes for its initial
			// selection matches it and changes nothing.
			String langtemp = Global.langset;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				Global.langset = langSpinner.getSelectedItem().toString();

				if (!langtemp.equals(Global.langset)) {
					Global.tooltip = 1;

					Toast.makeText(getBaseContext(), String.format(getResources().getString(R.string.langmess), Global.langset), Toast.LENGTH_SHORT).show();

					// cause line names to be loaded again when language changed
					Global.linenames = new ArrayList<>();

					// Main is restarted in onStop so it is rebuilt in the new language.
					restartMain = "Y";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// in case of non selection
			}
		} );
	}

	@Override
	protected void onStart() {
		super.onStart();

		WebView webview = findViewById(R.id.webview);
		final WebView mapview = findViewById(R.id.mapview);
		RelativeLayout settingsLayout = findViewById(R.id.RLsettings);

		// A plain WebViewClient keeps pages loading inside the view. JavaScript is enabled only on
		// mapview, which both branches below hide.
		webview.setWebViewClient(new WebViewClient());
		mapview.getSettings().setJavaScriptEnabled(true);

		// Any other value runs neither branch, so the views keep their layout visibility.
		if (Global.webservice.equals("settings")) {
			this.setTitle(getResources().getString(R.string.ServTitleSettings));

			mapview.setVisibility(View.GONE);
			webview.setVisibility(View.GONE);
			settingsLayout.setVisibility(View.VISIBLE);

			ToggleButton vibToggle = findViewById(R.id.toggleVibration);
			ToggleButton toastToggle = findViewById(R.id.toggleToast);
			ToggleButton stnsearchToggle = findViewById(R.id.toggleStnSearch);

			// Toggles start from the Global values, which only "ON" or "E" check.
			if (Global.toggleVibration.equals("ON")) { vibToggle.setChecked(true); } else { vibToggle.setChecked(false); };

			if (Global.toggleToast.equals("ON")) { toastToggle.setChecked(true); } else { toastToggle.setChecked(false); };

			if (Global.toggleEnhStationSearch.equals("E")) { stnsearchToggle.setChecked(true); } else { stnsearchToggle.setChecked(false); };

		}

		if (Global.webservice.equals("terms")) {
			this.setTitle(getResources().getString(R.string.ServTitleTerms));

			webview.setVisibility(View.VISIBLE);
			mapview.setVisibility(View.GONE);
			settingsLayout.setVisibility(View.GONE);
			webview.loadUrl("file:///android_asset/eula.html");
		}

	}

	public void changeTheme(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.changeTheme));
		builder.setItems(new CharSequence[]
						{getResources().getString(R.string.themeLight), getResources().getString(R.string.themeDark), getResources().getString(R.string.themeDef)},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						SharedPreferences.Editor edit;

						// which follows the item order: 0 light, 1 dark, 2 default. recreate()
						// redraws the screen in the new mode. Removing the key in case 2 makes
						// onCreate show the default label.
						switch (which) {
							case 0:
								edit = defaultSettings.edit();
								edit.putString("theme", "light").apply();
								themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeLight)));
								AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
								recreate();
								break;
							case 1:
								edit = defaultSettings.edit();
								edit.putString("theme", "dark").apply();
								themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDark)));
								AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
								recreate();
								break;
							case 2:
								edit = defaultSettings.edit();
								edit.remove("theme").apply();
								themeLabel.setText(String.format(getResources().getString(R.string.themeLabel), getResources().getString(R.string.themeDef)));
								AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
								recreate();
								break;
						}
					}
				});
		builder.show();
	}


	/**
	 * v is the clicked ToggleButton. The value lives only in Global until onPause saves it.
	 */
	public void toggleVibration(View v) {
		boolean on = ((ToggleButton) v).isChecked();

		if (on) {
			Global.toggleVibration = "ON";
		} else {
			Global.toggleVibration = "OFF";
		}

	}

	public void toggleToast(View v) {
		boolean on = ((ToggleButton) v).isChecked();

		if (on) {
			Global.toggleToast = "ON";
		} else {
			Global.toggleToast = "OFF";
		}
	}

	public void toggleStnSearch(View v) {
		boolean on = ((ToggleButton) v).isChecked();

		if (on) {
			Global.toggleEnhStationSearch = "E";
		} else {
			Global.toggleEnhStationSearch = "S";
		}

		// Set on any press, even one that turns the toggle back to its starting state.
		restartMain = "Y";

	}


	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause in settings mode, so each trip away from the screen saves the
		// current Global values.
		if (Global.webservice.equals("settings")) {

			try {
				db.openDataBase();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			db.saveUserSettings();

			db.close();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so only the home button is handled.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Also fires when the app merely goes to the background after a change. CLEAR_TOP finishes
		// any activities above Main in the task.
		if (restartMain.equals("Y")) {
			Intent i = new Intent(getApplicationContext(), Main.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}

	}

}
