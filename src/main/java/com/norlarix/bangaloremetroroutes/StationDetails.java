/*
 * Shows the lines that serve the station held in Global and can open that station's coordinates in
 * a map app. Each time onStart runs, it rebuilds the list. It closes the screen if no station map
 * is set. It takes the line list from the Global cache or, when that is empty, loads it from the
 * database and caches it. It then adds a header row and one row for each line whose code has a
 * non-empty value in the station map.
 */
package com.norlarix.bangaloremetroroutes;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class StationDetails extends AppCompatActivity {
	/**
	 * The helper is opened and closed only inside onStart, and only when the cached line list is
	 * empty.
	 */
	DBOps db = new DBOps(StationDetails.this);
	Vibrator vibrator;
	ConnectivityManager connectivityManager;
	NetworkInfo networkInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_details);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// A null station map means no station is selected; the activity finishes and returns
		// before any code reads the map.
		if(Global.stationMap==null){
			this.finish();
			return;
		}
		setTitle(String.format(getResources().getString(R.string.SDTitle),
				Global.station));
		ArrayList<HashMap<String, String>> linenames;
		if ((Global.linenames != null) && (Global.linenames.size() > 0)) {
			linenames = Global.linenames;
		} else {
			try {
				db.openDataBase();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
			linenames = db.fetchLines();
			db.close();
			// Only a non-null result is cached, so if the fetch returns null, the next start
			// queries the database again.
			if (linenames != null) {
				Global.linenames = linenames;
			}
		}
		HashMap<String, String> listhead = new HashMap<String, String>(), lineitem;
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

		// The header row fills only key "1" with the formatted title; keys "2" and "3" are absent.
		listhead.put("1", String.format(
				getResources().getString(R.string.SDLines), Global.station));
		items.add(listhead);
		if (linenames != null) {
			int no = linenames.size();
			for (int i = 0; i < no; i++) {
				lineitem = linenames.get(i);
				String lincode = lineitem.get("lincode");
				String name = lineitem.get("name");
				String isStation = Global.stationMap.get(lincode);
				// For example, a line whose code maps to "" in the station map, or has no entry at
				// all, does not serve this station and is skipped.
				if ((isStation!=null)&&(!isStation.equals(""))) {
					lineitem = new HashMap<String, String>();
					lineitem.put("1", name);
					// The two other columns get empty strings, so each line row shows just the
					// line name.
					lineitem.put("2", "");
					lineitem.put("3", "");
					items.add(lineitem);
				}
			}
		}
		SpAdapter adapter = new SpAdapter(this, items, R.layout.liststndet,
				new String[] { "1", "2", "3" }, new int[] { R.id.line, R.id.fnam, R.id.tnam });
		ListView listView=findViewById(R.id.listStationDetails);
		listView.setAdapter(adapter);
	}
	public void googMap(View view) {
		String latitude=Global.stationMap.get("lat");
		String longitude=Global.stationMap.get("lon");
		// Nothing happens when either coordinate is missing from the station map.
		if((latitude!=null)&&(longitude!=null)){
			// With latitude "12.97" and longitude "77.59" this yields "geo:12.97,77.59".
			String uri="geo:"+latitude+","+longitude;
			networkInfo=connectivityManager.getActiveNetworkInfo();
			// Any non-null active network counts as online; the phone vibrates only when the
			// global toggle reads "ON".
			if((networkInfo!=null)){
				if(Global.toggleVibration.equals("ON"))vibrator.vibrate(100);
				Intent googmapIntent= new Intent(Intent.ACTION_VIEW);
				googmapIntent.setData(Uri.parse(uri));
				// The resolveActivity check means the map intent starts only when an installed app
				// can handle it, which avoids ActivityNotFoundException.
				if(googmapIntent.resolveActivity(getPackageManager())!=null){
					startActivity(googmapIntent);
				}
			} else {
				Toast.makeText(getBaseContext(), "Internet OFF, Map cannot be shown", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
