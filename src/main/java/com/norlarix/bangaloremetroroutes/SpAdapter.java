/*
 * Binds list rows with SimpleAdapter and then restyles them for RouteList and the two line filter
 * screens, which one being read from Global.SpAdapterCallingActivity. A line cell gets its line's
 * colour when its text is a line name in English, Hindi or Kannada. Row 0 is styled as a header
 * except in the filter screens, and other rows are styled by which of the line and fnam texts are
 * empty. In FilterLines each row shows a ToggleButton and in InPlaceFilterLines a CheckBox, each
 * preset from the row's onofftext. Their listeners write changes into Global.lineinclusion and
 * linesExcluded, or into Global.linefiltration and routesLinesExcl. Because row views are reused,
 * getView resets each property it sets.
 */
package com.norlarix.bangaloremetroroutes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.HashMap;
import java.util.List;

public class SpAdapter extends SimpleAdapter {

	private Context myContext;

	/**
	 * Cached on the first call, before any line view has been recoloured, and later used to
	 * restore the default text colour.
	 */
	ColorStateList textCols;

	public SpAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
		super(context, items, resource, from, to);
		this.myContext=context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// SimpleAdapter has already filled the texts, so the checks below read this row's bound
		// values.
		View view =super.getView(position, convertView, parent);

		TextView line1 = view.findViewById(R.id.line);
		TextView fnamView = view.findViewById(R.id.fnam);
		TextView tnamView = view.findViewById(R.id.tnam);

		TextView inclexcltext = view.findViewById(R.id.onofftext);
		ToggleButton inclexcl = view.findViewById(R.id.onoff);
		CheckBox checkBox = view.findViewById(R.id.checkBox);

		// get default text colour for styling for default/non-coloured cases
		if (textCols == null) {
			textCols = line1.getTextColors();
		}

		// Clears any line colour left by the row this reused view showed before.
		line1.setBackgroundColor(Color.TRANSPARENT);

		// white text for all items except the first one in the list
		if (position > 0) {
			line1.setTextColor(this.myContext.getResources().getColor(R.color.white));
		} else {
			line1.setTextColor(textCols);
		}

		fnamView.setBackgroundColor(Color.TRANSPARENT);
		tnamView.setBackgroundColor(Color.TRANSPARENT);

		String linetext = line1.getText().toString();
		String fnamtext = fnamView.getText().toString();

		// Matches the shown text only; any other text keeps the transparent background.
		if (linetext.equals("Red") || linetext.equals("रेड") || linetext.equals("ಕೆಂಪು"))  {
			line1.setBackgroundColor(this.myContext.getResources().getColor(R.color.red));
		}

		if (linetext.equals("Yellow") || linetext.equals("येलो") || linetext.equals("ಹಳದಿ")) {
			line1.setBackgroundColor(this.myContext.getResources().getColor(R.color.yellow));
		}

		if (linetext.equals("Green") || linetext.equals("ग्रीन") || linetext.equals("ಹಸಿರು")) {
			line1.setBackgroundColor(this.myContext.getResources().getColor(R.color.green));
		}

		if (linetext.equals("Purple") || linetext.equals("पर्पल") || linetext.equals("ಕೆನ್ನೇರಳೆ")) {
			line1.setBackgroundColor(this.myContext.getResources().getColor(R.color.purple));
		}

		// style of first item in list except when in FilterLines or InPlaceFilterLines
		if ((position == 0) && !Global.SpAdapterCallingActivity.equals("FilterLines") && !Global.SpAdapterCallingActivity.equals("InPlaceFilterLines")) {
			// setTextAppearance also resets the text colour, so the colour is set again after it;
			// the same order is kept in each branch below.
			line1.setTextAppearance(myContext, android.R.style.TextAppearance_Medium);
			line1.setTextColor(textCols);
		} else {

			// Three row kinds: no line but a from name gets the "back" shading, both present is a
			// route leg on one line, and a line without a from name is a line-only row. If both
			// are empty, none of these styles applies.
			if (linetext.equals("") && !fnamtext.equals("")) {
				line1.setBackgroundColor(this.myContext.getResources().getColor(R.color.back));
				fnamView.setBackgroundColor(this.myContext.getResources().getColor(R.color.back));
				tnamView.setBackgroundColor(this.myContext.getResources().getColor(R.color.back));

				line1.setTextAppearance(myContext, android.R.style.TextAppearance_Medium);
			}

			//style for route in single line
			if (!linetext.equals("") && !fnamtext.equals("")) {
				line1.setTextAppearance(myContext, android.R.style.TextAppearance_Small);
				line1.setTextColor(this.myContext.getResources().getColor(R.color.white));
			}

			if (!linetext.equals("") && fnamtext.equals("")) {
				line1.setTextAppearance(myContext, android.R.style.TextAppearance_Medium);
				line1.setTextColor(this.myContext.getResources().getColor(R.color.white));
			}

		}

		// Bound from the row data. Any value other than "OFF", including empty, shows as checked.
		String onoff = inclexcltext.getText().toString();

		if (Global.SpAdapterCallingActivity.equals("FilterLines")) {
			inclexcl.setVisibility(View.VISIBLE);
			checkBox.setVisibility(View.GONE);

			if (onoff.equals("OFF")) { inclexcl.setChecked(false);} else { inclexcl.setChecked(true); };

		}

		if (Global.SpAdapterCallingActivity.equals("InPlaceFilterLines")) {
			inclexcl.setVisibility(View.GONE);
			checkBox.setVisibility(View.VISIBLE);

			if (onoff.equals("OFF")) { checkBox.setChecked(false);} else { checkBox.setChecked(true); };
		}


		// Every bind attaches new listeners, replacing those set for an earlier position of this
		// view.
		inclexcl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				String currentonoff = "";

				String wasonoff = "";

				if (buttonView.isChecked()){
					currentonoff = "ON";
				} else {
					currentonoff = "OFF";
				}

				// Assumes the control sits directly in the row layout that also holds fnam, which
				// gives the line code, and onofftext.
				View v = (View) buttonView.getParent();

				TextView codeView = v.findViewById(R.id.fnam);
				String linecode = codeView.getText().toString();

				TextView stateView = v.findViewById(R.id.onofftext);
				wasonoff = stateView.getText().toString();

				// Nothing is changed when the new state equals the stored text. This filters out
				// calls made only by rebinding. A real change is stored in the text at once, so the
				// next change is compared against it.
				if (!currentonoff.equals(wasonoff)) {
					stateView.setText(currentonoff);

					// Only entries whose "line" equals the code change; "changed" marks them as
					// edited.
					if ((Global.lineinclusion!=null) && (Global.lineinclusion.size()>0)) {
						for (int j = 0; j<Global.lineinclusion.size(); j++) {
							HashMap<String, String> map = Global.lineinclusion.get(j);

							String thislinecode = map.get("line");

							if (thislinecode.equals(linecode)) {

								// update entry in global lineinclusion list and linesExcluded
								map.put("include", currentonoff);
								map.put("changed", "Y");

								if (currentonoff.equals("OFF")) {
									// The contains check keeps the list free of duplicates, so one
									// remove is enough to include the line again.
									if (!Global.linesExcluded.contains(linecode)) { Global.linesExcluded.add(linecode); };
								}

								if (currentonoff.equals("ON")) {
									if (Global.linesExcluded.contains(linecode)) { Global.linesExcluded.remove(linecode); };
								}
							}
						}

					}

					if (Global.toggleToast.equals("ON")) {
						// Shown once; the hint is skipped while toastFilterOnce is not empty.
						if (Global.toastFilterOnce.equals("")) {
							String mess1 = myContext.getResources().getString(R.string.filterToast1);
							String mess2 = myContext.getResources().getString(R.string.filterToast2);
							String mess3 = myContext.getResources().getString(R.string.filterSave);
							String toastmess = mess1+String.format(mess2, mess3);
							Toast.makeText(myContext, toastmess, Toast.LENGTH_SHORT).show();
							Global.toastFilterOnce = "done";
						}
					}

				}

			}

		});

		// Same flow as the toggle above, but for InPlaceFilterLines: it updates linefiltration and
		// routesLinesExcl, which RouteList reads in onStart, and it shows no hint.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				String currentonoff = "";

				String wasonoff = "";

				if (buttonView.isChecked()){
					currentonoff = "ON";
				} else {
					currentonoff = "OFF";
				}

				View v = (View) buttonView.getParent();

				final TextView codeView = v.findViewById(R.id.fnam);
				final String linecode = codeView.getText().toString();

				final TextView stateView = v.findViewById(R.id.onofftext);
				wasonoff = stateView.getText().toString();

				if (!currentonoff.equals(wasonoff)) {
					stateView.setText(currentonoff);

					if ((Global.linefiltration!=null) && (Global.linefiltration.size()>0)) {
						for (int j = 0; j<Global.linefiltration.size(); j++) {
							HashMap<String, String> map = Global.linefiltration.get(j);

							String thislinecode = map.get("line");

							if (thislinecode.equals(linecode)) {

								// update entry in global linefiltration list and routesLinesExcl
								map.put("include", currentonoff);
								map.put("changed", "Y");

								if (currentonoff.equals("OFF")) {
									// A line switched off is added at most once; switching it on
									// removes it, and RouteList then shows its routes again.
									if (!Global.routesLinesExcl.contains(linecode)) { Global.routesLinesExcl.add(linecode); };
								}

								if (currentonoff.equals("ON")) {
									if (Global.routesLinesExcl.contains(linecode)) { Global.routesLinesExcl.remove(linecode); };
								}

							}
						}

					}

				}

			}

		});

		return view;
	}

}
