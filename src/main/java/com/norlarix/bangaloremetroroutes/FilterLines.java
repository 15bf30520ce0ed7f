/*
 * Lets the user switch whole groups of metro lines on or off across the app, working on the shared
 * Global.lineinclusion list and the Global.linesExcluded code list. onStart fills lineinclusion
 * from the database through DBOps when it is empty, then binds it to the ListView through
 * SpAdapter. A long press flips every entry whose line code starts with the same letter as the
 * pressed row. Save writes the flags back with updLineOnOff, and reset turns every line on. When
 * the activity stops with a changed exclusion list, it restarts Main and, if needed, RouteList.
 */
package com.norlarix.bangaloremetroroutes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterLines extends AppCompatActivity {
	
	DBOps db = new DBOps(this);
	private final Context myContext = this;
	/**
	 * Copied when the activity object is built, before any toggle, so onStop can tell whether this
	 * visit changed the exclusions. The List.equals check there is order-sensitive, so removing a
	 * code and adding it back in another position still counts as a change.
	 */
	List<String> linesExcludedBeforeActivity = new ArrayList<String>(Global.linesExcluded);

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.filter_lines);
	    TextView filterHeader = findViewById(R.id.filterHeader);
	    filterHeader.setText(getResources().getString(R.string.filterHeader));
	    filterHeader.setBackgroundColor(getResources().getColor(R.color.whiteBack));
	      
	    final ListView list = findViewById(R.id.listLines);
	    
	    list.setOnItemLongClickListener(new OnItemLongClickListener() {
	    	
	         @SuppressWarnings("unused")
	    	@Override
	         public boolean onItemLongClick(AdapterView<?> parent, View item, int position, long id) {
	        	 
	             TextView fnam = item.findViewById(R.id.fnam);
	             ToggleButton t = item.findViewById(R.id.onoff);
	             String linecodestr = fnam.getText().toString();
	             // The key is only the first character of the row's fnam text, which the adapter
	             // in onStart fills from the "line" key. A row whose line code starts with "g"
	             // therefore flips every lineinclusion entry whose code also starts with "g".
	             String linecode = linecodestr.substring(0, 1);
	             
	             // The new value is the opposite of the toggle's current checked state. The toggle
	             // itself is not set here; it follows the map when the list is redrawn.
	             String toggleValue = "OFF";
	             if(t.isChecked()) 
	            	 toggleValue = "ON";
	              
	             String newToggleValue = "";
	             if(toggleValue.equals("ON")) 
	            	 newToggleValue = "OFF";
	             else
	            	 newToggleValue = "ON";
	             
	             // when test passes here, we have line inclusion loaded already
	             if(Global.lineinclusion != null && Global.lineinclusion.size()>0) {
					int lineinclsize = Global.lineinclusion.size();
					for (int lineinclcntr = 0; lineinclcntr < lineinclsize; lineinclcntr++){
						HashMap<String, String> linemap = Global.lineinclusion.get(lineinclcntr);
		            	String linecode1 = linemap.get("line");
	            		String matchcode = linecode1.substring(0, 1);
			            if(matchcode.equals(linecode)) {
			            	// Each matching entry gets the new include value and changed="Y".
			            	// updateLineInclusion later writes these entries to the database.
			            	linemap.put("include", newToggleValue);
			            	linemap.put("changed", "Y");
			            	if(newToggleValue.equals("OFF")) {
			            		// The contains checks keep each code in linesExcluded at most
			            		// once, so a single remove clears it and onStop compares clean
			            		// lists.
			            		if(!Global.linesExcluded.contains(linecode1))
			            			Global.linesExcluded.add(linecode1);
			            	}
			            	if(newToggleValue.equals("ON")) {
			            		if(Global.linesExcluded.contains(linecode1))
			            			Global.linesExcluded.remove(linecode1);
			            	}
			            }
	               }
	            }
	             
	          // enable toast, shown first time of execution of onLongClick of listview
	             if(Global.toggleToast.equals("ON") && Global.toastFilterOnce.equals("")){
	            	 
	                      final String string1 = getResources().getString(R.string.filterToast1);
	                      String string2 = myContext.getResources().getString(R.string.filterToast2);
	                      String string21 = myContext.getResources().getString(R.string.filterSave);
	                      Toast.makeText(myContext, string1 + String.format(string2, string21),
	                   			Toast.LENGTH_SHORT).show();
	                      Global.toastFilterOnce="done";
	             }	
	             
	             // Redraws the visible rows so they read the updated include values from the maps.
	             list.invalidateViews();
	             return true;
	         }
	    });

	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onStart() {
		super.onStart();
		
		// The database is read only when the shared list is empty, so toggles that were not saved
		// stay in memory across visits. A failure to open the database is only printed, and the
		// fetch and close still run.
		if(Global.lineinclusion == null || Global.lineinclusion.size() <=0){
			try {
				db.openDataBase();
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
			db.fetchLineInclusion();
			db.close();
		}
		
	    ListView list = findViewById(R.id.listLines);
	    
	    // Set on every onStart because InPlaceFilterLines writes the same shared value before
	    // binding its own adapter.
	    Global.SpAdapterCallingActivity = "FilterLines";
	    SpAdapter adapter = new SpAdapter(this, Global.lineinclusion,
				      R.layout.listlinesforfilter,
				      new String[] {"linename", "line", "branch", "include"},
				      new int[] {R.id.line, R.id.fnam, R.id.tnam, R.id.onofftext});
	    
	    list.setAdapter(adapter);
	}
	
	@Override
	public void onStop(){
		super.onStop();
		
		  // This check runs on every stop, including the stop that follows finish() from Save or
		  // Reset. Main is started with CLEAR_TOP. RouteList is stacked on top only when it was
		  // the caller, and the caller value is reset first so this happens once.
		  if(!linesExcludedBeforeActivity.equals(Global.linesExcluded)) {
	           
	           // LineDetails closes itself when this list is empty, so it cannot show stations
	           // from before the exclusions changed.
	           Global.stnlineslist.clear();
               Intent i = new Intent(getApplicationContext(), Main.class);
               i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               startActivity(i);
               if(Global.FilterLineCallingActivity.equals("RouteList")){
               Global.FilterLineCallingActivity = "";
               Intent i2 = new Intent(this, RouteList.class);
               startActivity(i2);
             }
	       }
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.filter_lines, menu);
		return true;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 
		switch (item.getItemId()){
		case(android.R.id.home):
			finish();
			return true;

		// Save persists the flags and then finishes, which leads into onStop's change check.
		case(R.id.filterSav):
			updLineOnOff();
			finish();
		  
		return true;

		case(R.id.filterRes):
			AlertDialog.Builder alert1 = new AlertDialog.Builder(this);
				alert1.setTitle(getResources().getString(R.string.filterReset));
				alert1.setMessage(getResources().getString(R.string.messageReset));
				alert1.setPositiveButton(getResources().getString(R.string.yesButton), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {

				// Reset marks every OFF entry ON and changed, persists them, and then empties
				// linesExcluded. An entry that was already ON is left unmarked.
				if(Global.lineinclusion != null && Global.lineinclusion.size()>0) {
				int lineinclsize = Global.lineinclusion.size();
				for (int lineinclcntr = 0; lineinclcntr < lineinclsize; lineinclcntr++){
		            HashMap<String, String> linemap = Global.lineinclusion.get(lineinclcntr);
		            String toggleValue = linemap.get("include");
		            if(toggleValue.equals("OFF")) {
		            	linemap.put("include", "ON");
		            	linemap.put("changed", "Y");
		            }
		          }
				}
				updLineOnOff();
				Global.linesExcluded.clear();
				ListView list = findViewById(R.id.listLines);  
				list.invalidateViews();
		        finish();
		
			}

		});

			alert1.setNegativeButton(getResources().getString(R.string.cancelButton), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				dialog.cancel();
		}
		});
				alert1.show();
		return true;

		default:
			return super.onOptionsItemSelected(item);
		}
		
	}
	
	/**
	 * Opens the database, writes the include flags through updateLineInclusion, and closes it. An
	 * open failure is only printed, and the update is still attempted. A confirmation toast is
	 * shown only while toasts are enabled.
	 */
	private void updLineOnOff() {
		try {
			db.openDataBase();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		db.updateLineInclusion();
        db.close();
        if(Global.toggleToast.equals("ON")) {
		     Toast.makeText(getBaseContext(), getResources().getString(R.string.filterToast3), Toast.LENGTH_SHORT).show();
        }
	}

}
