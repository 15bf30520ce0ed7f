/*
 * Shows a filterable list of line rows, each with a name and four short columns keyed "G", "P",
 * "R" and "Y". The constructor points both the original and the filtered list at the same data.
 * getCount, getItem and getView read only the filtered list. The filter builds a new list of rows
 * whose name contains the query, ignoring case. publishResults then swaps that list in and
 * refreshes the view.
 */
package com.norlarix.bangaloremetroroutes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpLineAdapter extends SimpleAdapter implements Filterable {
	private Context myContext;
	private LayoutInflater mInflater;
	/**
	 * Holds the name view's default text colors, taken from the first row bound, so a recycled row
	 * that was greyed out can be put back to normal.
	 */
	ColorStateList textCols;
	@SuppressWarnings("unchecked")
	private ArrayList<HashMap<String, String>> FilteredList, OriginalList;

	@SuppressWarnings("unchecked")
	public SpLineAdapter(Context context,
						 ArrayList<HashMap<String, String>> data, int resource,
						 String[] from, int[] to) {
		super(context, data, resource, from, to);

		this.myContext = context;
		this.OriginalList = data;
		// Both fields start as the same list reference; filtering only ever replaces FilteredList
		// and never changes OriginalList.
		this.FilteredList = data;
		this.mInflater = LayoutInflater.from(this.myContext);
	}

	@Override
	public int getCount() {
		return FilteredList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.FilteredList.get(position);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View line_item;
		if (convertView == null) {
			line_item = this.mInflater.inflate(R.layout.listrowd, null);
		} else {
			line_item = convertView;
		}
		TextView textView = line_item.findViewById(R.id.nam);
		TextView textView_G = line_item.findViewById(R.id.G);
		TextView textView_P = line_item.findViewById(R.id.P);
		TextView textView_R = line_item.findViewById(R.id.R);
		TextView textView_Y = line_item.findViewById(R.id.Y);
		HashMap<String, String> row = this.FilteredList.get(position);
		textView.setText(row.get("name"));
		textView_G.setText(row.get("G"));
		textView_P.setText(row.get("P"));
		textView_R.setText(row.get("R"));
		textView_Y.setText(row.get("Y"));
		// The default colors must be restored on every bind, before the live check, because a
		// recycled convertView may still be light grey from an earlier row.
		if (this.textCols == null)
			this.textCols = textView.getTextColors();
		textView.setTextColor(this.textCols);
		String live = row.get("live");
		// Only a "live" value of exactly "N" greys the name; a missing key or any other value
		// keeps the default colors.
		if ((live != null)&&live.equals("N")) {
			textView.setTextColor(Color.LTGRAY);
		}
		return (line_item);
	}

	public Filter getFilter() {
		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				final FilterResults oReturn = new FilterResults();
				final ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();

				// A null or empty query returns the whole original list, so clearing the search
				// box shows every row again.
				if ((constraint != null) && (constraint.length() != 0)) {
					final int count = OriginalList.size();
					for (int i = 0; i < count; i++) {
						HashMap<String, String> row = OriginalList.get(i);

						// The row's name and the query text are both lowercased before the substring
						// check, so the match ignores case.
						if (row.get("name").toLowerCase()
								.contains(constraint.toString().toLowerCase()))
							results.add(row);
					}
					oReturn.values = results;
					oReturn.count = results.size();

				} else {
					oReturn.values = OriginalList;
					oReturn.count = OriginalList.size();

				}
				return oReturn;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
										  FilterResults results) {
				// The results replace FilteredList, and notifyDataSetChanged makes the list ask
				// getCount again, which now returns the filtered size.
				FilteredList = (ArrayList<HashMap<String, String>>) results.values;
				notifyDataSetChanged();

			}

		};
		return filter;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the current filtered list, so the same row can get a different
		// id after each filter.
		return position;
	}
}
