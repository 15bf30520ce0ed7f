/*
 * Narrows the metro lines used for the current route without touching the saved settings. onStart
 * builds Global.linefiltration from the lineinclusion entries whose codes appear in
 * Global.routesLines. A tap flips one row, and a long press flips every row whose code shares the
 * pressed row's first letter. Both actions keep Global.routesLinesExcl in step with the rows set
 * OFF. Reset empties that list and turns every row back on. Nothing is written to the database.
 */
package com.norlarix.bangaloremetroroutes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class InPlaceFilterLines extends AppCompatActivity {
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.inplacefilter_lines);
	    
	    TextView filterHeader = findViewById(R.id.filterHeader); 
	    filterHeader.setText(getResources().getString(R.string.inPlacefilterHeader)); 
	    filterHeader.setBackgroundColor(getResources().getColor(R.color.whiteBack)); 
	      
	    final ListView list = findViewById(R.id.listLines);
	    
	    list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item,
					int position, long id) {
				
				HashMap<String, String> linemap;

				CheckBox checkbox = item.findViewById(R.id.checkBox);

				// The new value is the opposite of the checkbox's current state: a checked box
				// becomes OFF and an unchecked one becomes ON.
				boolean cbveredict = checkbox.isChecked();

				String toggleValue = "ON";
				if(cbveredict) {    // checked, here means switch to uncheck
					toggleValue = "OFF";
				}

				
                // when test passes here, we have line inclusion loaded already
                if(Global.linefiltration != null && Global.linefiltration.size()>0) {
            		// The tapped position indexes linefiltration directly, because the adapter in
            		// onStart is built on that same list.
            		linemap = Global.linefiltration.get(position);
            		linemap.put("include", toggleValue);

            		String linecode = linemap.get("line");
            		String matchcode = linecode.substring(0, 1);
            		
            		// The add and remove guards keep routesLinesExcl free of duplicates, so a
            		// later ON needs only one remove.
            		if(toggleValue.equals("OFF")) {
                		if(!Global.routesLinesExcl.contains(linecode))
                			Global.routesLinesExcl.add(linecode);
                	}
                	if(toggleValue.equals("ON")) {
                		if(Global.routesLinesExcl.contains(linecode))
                			Global.routesLinesExcl.remove(linecode);
                	}
            		// Redraws the rows so each checkbox follows its entry's include value.
            		list.invalidateViews();
                }  
			}
		});
	    
	    list.setOnItemLongClickListener(new OnItemLongClickListener() {
	    	
	         @SuppressWarnings("unused")
	    	@Override
	         public boolean onItemLongClick(AdapterView<?> parent, View item, int position, long id) {
	        	 
	             TextView fnam = item.findViewById(R.id.fnam);
	             CheckBox checkbox = item.findViewById(R.id.checkBox);
	             String linecodestr = fnam.getText().toString();
	             // Unlike a tap, a long press works by the first character of the row's line code.
	             // A row starting with "r" flips every filtration entry whose code starts with
	             // "r".
	             String linecode = linecodestr.substring(0, 1);
	             
	             boolean cbveredict = checkbox.isChecked();
	             
	             // The target state is again the opposite of the pressed row's checkbox. All
	             // matching rows get that same value, even rows whose own state differed.
	             String toggleValue = "OFF";
	             if(cbveredict) 
	            	 toggleValue = "ON";
	              
	             String newToggleValue = "";
	             if(toggleValue.equals("ON")) 
	            	 newToggleValue = "OFF";
	             else
	            	 newToggleValue = "ON";
	             
	             // when test passes here, we have line inclusion loaded already
	             if(Global.linefiltration != null && Global.linefiltration.size()>0) {
					int lineinclsize = Global.linefiltration.size();
					for (int lineinclcntr = 0; lineinclcntr < lineinclsize; lineinclcntr++){
						HashMap<String, String> linemap = Global.linefiltration.get(lineinclcntr);
		            	String linecode1 = linemap.get("line");
	            		String matchcode = linecode1.substring(0, 1);
			            if(matchcode.equals(linecode)) {
			            	linemap.put("include", newToggleValue);
			            	if(newToggleValue.equals("OFF")) {
			            		if(!Global.routesLinesExcl.contains(linecode1))
			            			Global.routesLinesExcl.add(linecode1);
			            	}
			            	if(newToggleValue.equals("ON")) {
			            		if(Global.routesLinesExcl.contains(linecode1))
			            			Global.routesLinesExcl.remove(linecode1);
			            	}
			            }
	               }
	            }

	             // Returning true consumes the long press after the rows are redrawn.
	             list.invalidateViews();
	             return true;
	         }
	    });
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onStart() {
		super.onStart();

        // copies lines from 'routes lines' present in Global class, into filtration array for further use
		if(Global.linefiltration.size() == 0 && Global.routesLines != null && Global.routesLines.size()>0) {
			// A new list is assigned to the shared field. Each entry is a new map, so include
			// changes here never reach lineinclusion or the database.
			Global.linefiltration = new ArrayList<HashMap<String, String>>();
			int lineinclsize = Global.lineinclusion.size();
			for (int lineinclcntr = 0; lineinclcntr < lineinclsize; lineinclcntr++){
				HashMap<String, String> linemap = Global.lineinclusion.get(lineinclcntr);   //route line map
				HashMap<String, String> linemap2 = new HashMap<String, String>();
				String linecode = linemap.get("line");
				if(Global.routesLines.contains(linecode)) {
					linemap2.put("line", linecode);
					linemap2.put("linename", linemap.get("linename"));
					linemap2.put("branch", linemap.get("branch"));
					// Each row starts from the line's saved setting, so a line switched off in
					// FilterLines starts off here as well.
					linemap2.put("include", linemap.get("include"));
					Global.linefiltration.add(linemap2);
				}
			}
		}

	    ListView list = findViewById(R.id.listLines);
	    
	    // Tells SpAdapter which screen is binding it; FilterLines sets its own value when it
	    // binds.
	    Global.SpAdapterCallingActivity = "InPlaceFilterLines";
	    SpAdapter adapter = new SpAdapter(this, Global.linefiltration,
				      R.layout.listlinesforfilter,
				      new String[] {"linename", "line", "branch", "include"},
				      new int[] {R.id.line, R.id.fnam, R.id.tnam, R.id.onofftext});
	    
	    list.setAdapter(adapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.inplacefilter_lines, menu);
		return true;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 
		switch (item.getItemId()){
		case(android.R.id.home):
			finish();
			return true;

		case(R.id.filterRes):
			AlertDialog.Builder alert1 = new AlertDialog.Builder(this);
				alert1.setTitle(getResources().getString(R.string.filterReset));
				alert1.setMessage(getResources().getString(R.string.messageReset));
				alert1.setPositiveButton(getResources().getString(R.string.yesButton), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {

					// Reset empties the route exclusions and sets every OFF row to ON, without the
					// changed flag or any database write, then closes the screen.
					Global.routesLinesExcl.clear();
					int lineinclsize = Global.linefiltration.size();
					for (int lineinclcntr = 0; lineinclcntr < lineinclsize; lineinclcntr++){
					HashMap<String, String> linemap = Global.linefiltration.get(lineinclcntr);
					String toggleValue = linemap.get("include");
					if(toggleValue.equals("OFF")) {
						linemap.put("include", "ON");
					}
				}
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

}
