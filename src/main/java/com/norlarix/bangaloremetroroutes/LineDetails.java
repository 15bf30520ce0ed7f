/*
 * Lists stations from Global.stnlineslist through SpLineAdapter in one of two modes, chosen by
 * Global.lineDetailsCallingActivity. From "RouteList" or "Main", it shows a line header colored by
 * the line code, and a tap on a station that has a latitude opens StationDetails. From
 * "MainSpinnerTouch", it shows a search box that filters the adapter. A tap there stores the
 * station as the source or destination name, depending on Global.spinner, and closes the screen.
 * In either mode, a long press opens the station's coordinates in a map app.
 */
package com.norlarix.bangaloremetroroutes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

public class LineDetails extends AppCompatActivity {
	
	DBOps db = new DBOps(this);
	NetworkInfo networkInfo;
	ConnectivityManager connectivityManager;
	Context myContext = this;
    Vibrator vibrator;
    InputMethodManager inputMethodManager;
    SpLineAdapter rAdapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.line_details);
	    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	    
	    // finish() only schedules the close, so the rest of onCreate still runs on the empty list.
	    if(Global.stnlineslist.isEmpty()) {
			Log.i(getClass().getSimpleName(), "Global.stnlineslist is empty, closing LineDetails activity to avoid crashes");
			finish();
		}

	    if(Global.lineDetailsCallingActivity.equals("RouteList"))
	          setTitle(String.format(getResources().getString(R.string.LDTitle), Global.stnrfnam, Global.stnrtnam)); 
	  
      	  TextView lineHeader = findViewById(R.id.lineHeader);
	      final EditText lineEditText = findViewById(R.id.lineEditText);
	      inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	      
	      if(Global.lineDetailsCallingActivity.equals("RouteList") || Global.lineDetailsCallingActivity.equals("Main")) {
	    	  lineHeader.setVisibility(View.VISIBLE);    
	    	  lineEditText.setVisibility(View.GONE);  
	  	      lineHeader.setText(Global.linenam);
	  	      lineHeader.setTextColor(Color.WHITE);
	  	      // The header color comes from the first character of Global.line, and any other
	  	      // letter keeps white. For a line code starting with "y", the header is set to the
	  	      // yellow resource color.
	  	      String linecol = Global.line.substring(0, 1);
	  	      int lineColor = Color.WHITE;
	  	      if(linecol.equals("g"))
	  	      lineColor = getResources().getColor(R.color.green);
	  	      if(linecol.equals("p"))
	  	      lineColor = getResources().getColor(R.color.purple);
	  	      if(linecol.equals("r"))
	  	      lineColor = getResources().getColor(R.color.red);
	  	      if(linecol.equals("y"))
	  	      lineColor = getResources().getColor(R.color.yellow);
	  	      lineHeader.setBackgroundColor(lineColor);
	        }
	      
	      if(Global.lineDetailsCallingActivity.equals("MainSpinnerTouch")) {
	    	  lineHeader.setVisibility(View.GONE);    
	    	  lineEditText.setVisibility(View.VISIBLE);  
	    	  // Global.spinner is "S" for the source picker and "D" for the destination picker.
	    	  // These set the matching title and search hint.
	    	  if(Global.spinner.equals("S")) {
	    		  setTitle(getResources().getString(R.string.MainTypeSelectS));
	    		  lineEditText.setHint(getResources().getString(R.string.MainTypeS));
	    	  }
	    	  if(Global.spinner.equals("D")) {
	    		  setTitle(getResources().getString(R.string.MainTypeSelectD));
	    		  lineEditText.setHint(getResources().getString(R.string.MainTypeD));
	    	  }
	      }
	    
	    final ListView list = findViewById(R.id.lineDetails);
	    
		SpLineAdapter adapter = new SpLineAdapter(this, Global.stnlineslist, R.layout.listrowd,
	    		new String[] {"name", "G", "P", "R", "Y"},
				   new int[] {R.id.nam, R.id.G, R.id.P, R.id.R, R.id.Y});
		
		list.setAdapter(adapter);
		this.rAdapter = adapter;
		
		if(Global.lineDetailsCallingActivity.equals("MainSpinnerTouch")) {
			// The list is scrolled only when the stored spinner position is above 1, and it lands
			// one row earlier. A stored source position of 5 selects row 4.
			if(Global.spinner.equals("S") && Global.sspinnerpos>1)
					list.setSelection(Global.sspinnerpos-1);
			if(Global.spinner.equals("D") && Global.dspinnerpos>1)
				list.setSelection(Global.dspinnerpos-1);
		}
      	
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      	    
      	list.setOnItemLongClickListener(new OnItemLongClickListener() {
      	    	
      	         @SuppressWarnings("unused")
      	    	@Override
      	         public boolean onItemLongClick(AdapterView<?> parent, View item, int position, long id) {
      	        	
      		    	 // Each row is the HashMap from stnlineslist, read here for its "lat" and
      		    	 // "lon" values.
      		    	 HashMap<String, String> mapStation = (HashMap<String, String>) list.getItemAtPosition(position);
      		    	 String stnlat = mapStation.get("lat");
               		 String stnlong = mapStation.get("lon");
               		 
               		 networkInfo = connectivityManager.getActiveNetworkInfo();
           			 
           			 if(Global.toggleVibration.equals("ON"))
                      	 vibrator.vibrate(100);
           			 
           			 // An empty latitude or no active network gives the toast instead of a map.
           			 // Otherwise, the geo URI is launched only if some installed app can resolve
           			 // it. The listener returns false, leaving the long press unconsumed.
           			 if(stnlat.equals("") || networkInfo == null) {
           				 Toast.makeText(getBaseContext(), "Internet OFF, Map cannot be shown", Toast.LENGTH_SHORT).show();
         		     }
           			 else{
                       Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + stnlat + "," + stnlong));
                         if (mapIntent.resolveActivity(getPackageManager()) != null) {
                         startActivity(mapIntent);
                   }
         		   }
      	             return false;
      	         }
      	    });
	    
	    list.setOnItemClickListener(new OnItemClickListener() {

		    	 @Override
			      public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		    		 
		    		 // The tapped row and its name are stored in Global before any navigation, in
		    		 // every mode.
		    		 Global.stationMap = (HashMap<String, String>) list.getItemAtPosition(position);
		    		 String stationLat = Global.stationMap.get("lat");
		    		 Global.station = Global.stationMap.get("name");
		    		 if((Global.lineDetailsCallingActivity.equals("RouteList") || Global.lineDetailsCallingActivity.equals("Main")) && (stationLat != null && !stationLat.equals(""))) {
		    		    Intent sintent = new Intent(myContext, StationDetails.class);
			   		    startActivity(sintent);
		    		 }
		    		 // In picker mode, an empty station name is ignored. Otherwise, the name goes
		    		 // to sname or dname according to Global.spinner, and the screen closes.
		    		 if(Global.lineDetailsCallingActivity.equals("MainSpinnerTouch") && !Global.station.equals("")) {
		    			 if(Global.spinner.equals("S"))
		    			 Global.sname = Global.station;
		    			 if(Global.spinner.equals("D")) 
		    			 Global.dname = Global.station;
		    			 finish();
		    		 }
		    	 }
		    	  
			    });
	    
	    // The text watcher and scroll listener are attached only in picker mode, because the
	    // search box is visible only then. Each edit reruns the adapter's filter on the full text.
	    if(lineEditText.getVisibility() == View.VISIBLE) {
	    
	    lineEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// when Edit Text changes, run a filter to get at the matching stations from ListView
		    	rAdapter.getFilter().filter(s);	
			}
		});
}
	    
	    if(lineEditText.getVisibility() == View.VISIBLE){
		    
	    list.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change hides the soft keyboard so it does not cover the list.
				inputMethodManager.hideSoftInputFromWindow(lineEditText.getWindowToken(), 0);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		}


	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so the action bar shows only the home button
		// handled below.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		  
	      int id = item.getItemId();
	     
	      if(id == android.R.id.home) {
				finish();
			return true;
			}
	      return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// db is closed here only if it is not null.
		super.onDestroy();
		if(db != null)
			db.close();
	}
	
}
