/*
 * Copies a prebuilt SQLite database from the app's assets into the app's database directory and
 * then answers the app's metro queries against it: station lookup, route search, line listings,
 * nearest station, user settings and line inclusion. Callers run createDataBase, then
 * openDataBase, then fetchLineInclusion, which fills Global.linesAll, Global.linesExcluded and
 * Global.shortnameMap that later lookups rely on. A route search needs spinnerStationSelect for
 * source and destination, then createEmptyRoutetables, then searchRoutes. searchRoutes calls
 * directRoute and indirectRoute, which write each route through updateRouteListDet and
 * updateRouteListHeader into temporary tables that searchRoutes finally reads back sorted. Inputs
 * and results pass mostly through static fields of Global rather than through parameters.
 */
package com.norlarix.bangaloremetroroutes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Keeps its own open connection in DB for all queries; the helper's getWritableDatabase is used
 * only in createDataBase, so the framework can create the file or run onUpgrade.
 */
public class DBOps extends SQLiteOpenHelper {

	/**
	 * The starting value is not used as it stands: checkDataBase, copyDataBase and openDataBase
	 * each reset it from getDatabasePath before opening a file.
	 */
	private static String DB_PATH = "/data/data/com.norlarix.bangaloremetroroutes/databases/";
  
	/**
	 * Serves both as the asset file name read by copyDataBase and as the on-device database file
	 * name.
	 */
	private static String DB_NAME = "bangalore2";
	/**
	 * Raising this makes getWritableDatabase in createDataBase call onUpgrade, which deletes the
	 * installed file and copies the asset again.
	 */
	private static int DB_VERSION = 1;
	/**
	 * Set only by openDataBase; every query method dereferences it, so openDataBase must have run
	 * first.
	 */
	private SQLiteDatabase DB;

	/**
	 * Scratch state for the route search: searchRoutes sets dirline before each directRoute call
	 * and fline/tline before each indirectRoute call. indirectRoute declares locals named flinnam,
	 * tlinnam, constn and constnname, so it leaves these fields untouched.
	 */
	String dirlinnam = "", fline = "", tline = "",flinnam = "", tlinnam = "";
	/**
	 * sstnr and dstnr hold the positions directRoute reads for the source and destination on
	 * dirline.
	 */
	String dirline = "", constnname = "", constn = "", sstnr = "", dstnr = "";
	String sname = "", dname = "";
	/**
	 * While routes are generated, counter numbers each one and is the key that joins routelist
	 * rows to routelistdet rows; searchRoutes then resets it and reuses it to count the routes it
	 * reads back.
	 */
	int counter = 0, stops = 0, changes = 0;
	/**
	 * Keys of routes already written. A direct route is keyed by the first character of its line,
	 * a one-change route by the first characters of both lines plus the connection code, and a
	 * two-change route by the three first characters with both connection codes between them;
	 * lines sharing a first character therefore give only one route per key.
	 */
	List<String> dupCheck = new ArrayList<String>();
	private final Context myContext;
	/**
	 * map is the row being built and mylist2 the list searchRoutes returns; rows use keys "1" to
	 * "6" for display columns and "rL" for the route's line codes.
	 */
	HashMap<String, String> map;
	ArrayList<HashMap<String, String>> mylist2;
	/**
	 * Collects the line code of each leg of the route being written, prepended by
	 * updateRouteListDet, then stored and cleared by updateRouteListHeader; legs on A then B give
	 * "B,A,".
	 */
	String routeLines = "";

	/**  myContext - Context of the application or service - to enable access to application specific resources and classes, 
	 * Name - name of database file, 
	 * factory - used if you want to pass a CursorFactory
	 * Version - Database version, int
	 */
	public DBOps(Context context) {
		// A null factory means the default cursor factory; name and version decide which file the
		// helper manages and when onUpgrade fires.
		super(context, DB_NAME, null, DB_VERSION);
		this.myContext = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The database is copied from the assets, nothing to create here
	}
	
	/**
	 * Runs inside getWritableDatabase when the file's stored version is below DB_VERSION.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  // Called only when DB Version has increased.		
		Log.i(getClass().getSimpleName(), "Inside OnUpgrade");  
		
		myContext.deleteDatabase(DB_NAME); // The earlier version is deleted before copying the new one
		Log.i(getClass().getSimpleName(), "Existing Database Deleted");           
		try {
			Log.i(DBOps.class.getName(),
				"Upgrading database from version " + oldVersion + " to "+ newVersion );
			Log.i(getClass().getSimpleName(), "Copy Database Method called from onUpgrade");	
			copyDataBase();
		} catch (IOException io) {
			// The IOException becomes an unchecked Error, so a failed copy stops the app instead
			// of being ignored by callers.
			throw new Error("Error copying database");
		}
	}


	/**
	 * Callers run this before openDataBase. When the file exists, getWritableDatabase lets the
	 * helper compare versions and recopy through onUpgrade; when it does not, getWritableDatabase
	 * creates an empty file (onCreate does nothing), close releases it, and copyDataBase writes
	 * the asset over it.
	 */
	public void createDataBase() throws IOException {
		Log.i(getClass().getSimpleName(), "Check if DB already exists");			
		boolean dbExist = checkDataBase();
		if (dbExist) {
			Log.i(getClass().getSimpleName(), "DB Already exists" );
			Log.i(getClass().getSimpleName(), "Get Writable Database called to check if DBVERSION has increased and if DB needs copying");
			this.getWritableDatabase(); // If DB Version has been changed, this will call onUpgrade.

		} else {
			Log.i(getClass().getSimpleName(), "DB Does not Exist, to be created");
			Log.i(getClass().getSimpleName(), "Get Writable Database being called to create empty DB file" ); // If Db does not exist execution comes here, this.getWritableDatabase calls onCreate. 
			// Creating the empty database first also creates the databases directory, which
			// FileOutputStream in copyDataBase needs in place.
			this.getWritableDatabase(); 
			// Closing before the copy leaves no open connection on the file that is about to be
			// overwritten.
			this.close();
			try {
				Log.i(getClass().getSimpleName(), "Copy Database being called from createDB" );
				copyDataBase();
			} catch (IOException e) {
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Reports whether the file opens read-only; any SQLiteException, such as for a missing file,
	 * counts as absent, and a successful open is closed at once.
	 */
	private boolean checkDataBase(){	
		DB_PATH = myContext.getDatabasePath(DB_NAME).getPath(); 
		SQLiteDatabase checkDB = null;
		try{
			checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
		}catch(SQLiteException e){ // Will come here if DB does not exist in the default location

		}
		if(checkDB != null){
			checkDB.close();
		}
		return checkDB != null;
	}

	/**
	 * Streams the asset into the database file 1024 bytes at a time; a 2500-byte asset is written
	 * as 1024, 1024 and 452 bytes before read returns -1. Any existing file at the path is
	 * replaced.
	 */
	private void copyDataBase() throws IOException {	
		Log.i(getClass().getSimpleName(), "Inside copyDatabase");
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();  // /data/data/appname/databases/DBNAME
		OutputStream myOutput = new FileOutputStream(DB_PATH);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer))>0){   // Reads some more bytes from the assets. Once done, length = -1, loop ends and closed.
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();  
		Log.i(getClass().getSimpleName(), "Copy Database completed");	
	}

	/**
	 * Opened read-write because the class creates temporary tables, writes userparams and updates
	 * lines.include.
	 */
	public void openDataBase() throws SQLException{	
		Log.i(getClass().getSimpleName(), "Inside openDatabse DB being opened");
		DB_PATH = myContext.getDatabasePath(DB_NAME).getPath(); // /data/data/appname/databases/DBNAME
		DB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE); // there could be others like create if it does not exist...
		Log.i(getClass().getSimpleName(), "DB opened");
	}

	/**
	 * Closes the connection from openDataBase and then lets the helper close its own, since the
	 * two are separate objects.
	 */
	@Override
	public synchronized void close() {
		Log.i(getClass().getSimpleName(), "Inside close, DB being closed");
		if(DB != null){
			DB.close();
		}
		super.close();
		Log.i(getClass().getSimpleName(), "Database Closed");
	}


	/**
	 * Looks up the station picked for source ("S") or destination ("D"), matching the name in any
	 * of its three name columns. A station is on a line when its column named by that line code is
	 * non-empty, the value being its position on the line; lines in Global.linesExcluded are
	 * dropped. Results go to the s* or d* Global fields; with no matching row, code and
	 * coordinates become empty and the line list is empty. Needs Global.linesAll from
	 * fetchLineInclusion.
	 */
	public void spinnerStationSelect() {
		List<String> listlines = new ArrayList<String>();
		String stncode = "", stnname = "", query;
		String latitude = "", longitude = "", zone = "", xcoord = "", ycoord = "";
		if (Global.spinner.equals("S")) stnname = Global.sname;
		if (Global.spinner.equals("D")) stnname = Global.dname;
		query = "SELECT * FROM stations where name = ?"
				+ " OR namehi = ?"
				+ " OR namekn = ?";

		String stnarg = String.valueOf(stnname);
		Cursor c = DB.rawQuery(query, new String[] {stnarg, stnarg, stnarg});
		if(c != null) {
			// Only the first matching row is used when several stations share a name.
			if(c.moveToFirst()){
				stncode = c.getString(c.getColumnIndex("stn"));
				latitude = c.getString(c.getColumnIndex("latitude"));
				longitude = c.getString(c.getColumnIndex("longitude"));
				zone = c.getString(c.getColumnIndex("zone"));
				xcoord = c.getString(c.getColumnIndex("x"));
				ycoord = c.getString(c.getColumnIndex("y"));
				int all = Global.linesAll.size();
				// Walks line codes in Global.linesAll order, so Global.sline and Global.dline keep
				// that order.
				for (int l = 0; l < all; l++) {
					String linecode = Global.linesAll.get(l);
					if (!c.getString(c.getColumnIndex(linecode)).equals("")) {
						if (!Global.linesExcluded.contains(linecode)) {
							listlines.add(linecode);
						}
					}
				}
			}
			else {
				stncode = "";
				latitude = "";
				longitude = "";
				zone = "";
				xcoord = "";
				ycoord = "";
			}
			c.close();
		}

		else {
			stncode = "";
			latitude = "";
			longitude = "";
			zone = "";
			xcoord = "";
			ycoord = "";
		}

		// With a Global.spinner value other than "S" or "D" the lookup result is not stored
		// anywhere.
		if (Global.spinner.equals("S")) {
			Global.sstn = stncode;
			Global.sline = listlines;
			Global.slat = latitude;
			Global.slon = longitude;
			Global.szone = zone;
			Global.sx = xcoord;
			Global.sy = ycoord;
		}

		if (Global.spinner.equals("D")) {
			Global.dstn = stncode;
			Global.dline = listlines;
			Global.dlat = latitude;
			Global.dlon = longitude;
			Global.dzone = zone;
			Global.dx = xcoord;
			Global.dy = ycoord;
		}
	} // end spinnerStationSelect

	/**
	 * Builds every route between Global.sstn and Global.dstn and returns them as display rows.
	 * Needs createEmptyRoutetables and spinnerStationSelect for both ends beforehand. Creates
	 * fconnections and tconnections, writes direct routes for lines both stations share and
	 * indirect routes for each pair of differing lines, then reads routelist sorted and limited
	 * and expands each route with its legs from routelistdet. Global.routesLines is reset here and
	 * filled by updateRouteListDet.
	 */
	public ArrayList<HashMap<String, String>> searchRoutes() {
		mylist2 = new ArrayList<HashMap<String, String>>();

		int counts = 0, countd = 0;
		List<String> tmpsline = new ArrayList<String>();
		List<String> tmpdline = new ArrayList<String>();
		Global.routesLines = new ArrayList<String>();
		Global.routesLinesExcl = new ArrayList<String>();
		Global.linefiltration = new ArrayList<HashMap<String, String>>();

		// A null line list is treated as empty, so the loops below run zero times for that side.
		if (Global.sline != null) tmpsline = Global.sline;
		counts = tmpsline.size();
		if (Global.dline != null) tmpdline = Global.dline;
		countd = tmpdline.size();

		// Turns the list's toString into an SQL IN list: [x1, x2] becomes "[x1, x2]", then "('x1,
		// x2')", then "('x1','  x2')", and removing spaces leaves "('x1','x2')". An empty list
		// gives "[]" and so "('')".
		String excl = Global.linesExcluded.toString();
		if (excl == null || excl.equals("")) {
			excl = "(' ')";
		} else {
			excl = excl.replace("[", "('");
			excl = excl.replace("]", "')");
			excl = excl.replace(",", "',' ");
			excl = excl.replace(" ", "");
		}

		String source = tmpsline.toString();
		if (source == null || source.equals("")) {
			source = "(' ')";
		} else {
			source = source.replace("[", "('");
			source = source.replace("]", "')");
			source = source.replace(",", "',' ");
			source = source.replace(" ", "");
		}

		// Keeps connections leaving any of the source's lines where neither side is excluded;
		// indirectRoute joins it with tconnections for two-change routes. It is created without IF
		// NOT EXISTS, so the table must not already exist on this connection.
		String createtmp1 = "CREATE TEMPORARY TABLE fconnections AS " +
				"SELECT * FROM connections " +
				"WHERE fline in " + source +
				" AND fline NOT IN " + excl +
				" AND tline NOT IN " + excl ;
		DB.execSQL(createtmp1);

		String dest = tmpdline.toString();
		if (dest == null || dest.equals("")) {
			dest = "(' ')";
		} else {
			dest = dest.replace("[", "('");
			dest = dest.replace("]", "')");
			dest = dest.replace(",", "',' ");
			dest = dest.replace(" ", "");
		}

		// The same filter for connections arriving on any of the destination's lines.
		String createtmp2 = "CREATE TEMPORARY TABLE tconnections AS " +
				"SELECT * FROM connections " +
				"WHERE tline in " + dest +
				" AND fline NOT IN " + excl +
				" AND tline NOT IN " + excl ;
		DB.execSQL(createtmp2);

		// Every line shared by both stations is offered to directRoute, which drops repeats by
		// first character.
		dirline = "";
		for (int s = 0; s < counts; s++) {
			if (tmpsline.get(s) == null) continue;
			if (tmpsline.get(s).equals("")) continue;
			for (int d = 0; d < countd; d++) {
				if (tmpdline.get(d) == null) continue;
				if (tmpdline.get(d).equals("")) continue;
				if (tmpsline.get(s).equals(tmpdline.get(d))) {
					dirline = tmpsline.get(s);
					if (Global.log == 1) Log.i(getClass().getSimpleName(), "line: " + dirline);
					directRoute();
				}
			}
		}

		// Every pair of different lines, one from each station, goes to indirectRoute even when a
		// direct route was found, so longer alternatives are listed as well.
		for (int s = 0; s < counts; s++) {
			if (tmpsline.get(s) == null) continue;
			if (tmpsline.get(s).equals("")) continue;
			for (int d = 0; d < countd; d++) {
				if (tmpdline.get(d) == null) continue;
				if (tmpdline.get(d).equals("")) continue;
				fline = "";
				tline = "";
				if (!tmpsline.get(s).equals(tmpdline.get(d))) {
					fline = tmpsline.get(s);
					tline = tmpdline.get(d);
					if (Global.log == 1) {
						Log.i(getClass().getSimpleName(), "Fline: " + fline + " Tline: " + tline);
					}
					indirectRoute();
				}
			}
		}


		// Header row with the column titles; it always comes first in the returned list.
		map = new HashMap<String, String>();
		map.put("1", myContext.getResources().getString(R.string.sRline));
		map.put("2", myContext.getResources().getString(R.string.sRfrom));
		map.put("3", myContext.getResources().getString(R.string.sRto));
		map.put("4", "");
		map.put("5", "");
		map.put("6", "");
		map.put("rL", "");
		mylist2.add(map);

		String qry = "";
		counter = 0;


		// Both columns hold text, so CAST makes "10" sort after "9". If both flags are "Y" the
		// second assignment wins and changes come first. Global.limit caps how many routes are
		// read.
		if (Global.sortByStops.equals("Y")) {
			qry = "SELECT * FROM routelist ORDER BY CAST(stops AS INTEGER), CAST(changes AS INTEGER) LIMIT " + Global.limit + "";
		}
		if (Global.sortByChanges.equals("Y")) {
			qry = "SELECT * FROM routelist ORDER BY CAST(changes AS INTEGER), CAST(stops AS INTEGER) LIMIT " + Global.limit + "";
		}
		if (Global.log == 1) {
			Log.i(getClass().getSimpleName(), "Start read Routes from Temp table");
		}
		Cursor c1 = DB.rawQuery(qry, null);
		if(c1 != null) {
			// Each route adds a title row numbered by counter, one row per leg, a changes/stops
			// summary row and a blank separator, each carrying the route's line codes under "rL".
			while (c1.moveToNext()) {
				counter = counter + 1;
				String ct = c1.getString(c1.getColumnIndex("counter"));
				String ch = c1.getString(c1.getColumnIndex("changes"));
				String st = c1.getString(c1.getColumnIndex("stops"));
				String rLines = c1.getString(c1.getColumnIndex("routeLines"));
				// Parses the text written by updateRouteListHeader, which formats int values, so
				// these hold integer strings.
				int intch = Integer.parseInt(ch);
				int intst = Integer.parseInt(st);

				map = new HashMap<String, String>();
				map.put("1", "");
				map.put("2", String.format(myContext.getResources().getString(R.string.sRCounter), counter));
				map.put("3", "");
				map.put("4", "");
				map.put("5", "");
				map.put("6", "");
				map.put("rL", rLines);
				mylist2.add(map);

				// Fetches this route's legs through its counter key, as written by
				// updateRouteListDet.
				Cursor c2 = DB.rawQuery("SELECT * FROM routelistdet WHERE counter = '" + ct + "'", null);
				if(c2 != null) {
					while (c2.moveToNext()) {
						String linnam = c2.getString(c2.getColumnIndex("linnam"));
						String sstnname = c2.getString(c2.getColumnIndex("sname"));
						String dstnname = c2.getString(c2.getColumnIndex("dname"));
						String sstnrdet = c2.getString(c2.getColumnIndex("sstnr"));
						String dstnrdet = c2.getString(c2.getColumnIndex("dstnr"));
						String line = c2.getString(c2.getColumnIndex("line"));

						map = new HashMap<String, String>();
						map.put("1", linnam);
						map.put("2", sstnname);
						map.put("3", dstnname);
						map.put("4", sstnrdet);
						map.put("5", dstnrdet);
						map.put("6", line);
						map.put("rL", rLines);
						mylist2.add(map);

					}
					c2.close();
				}

				map = new HashMap<String, String>();
				map.put("1", "");
				map.put("2", String.format(myContext.getResources().getString(R.string.sRChanges), intch));
				map.put("3", String.format(myContext.getResources().getString(R.string.sRStops), intst));
				map.put("4", "");
				map.put("5", "");
				map.put("6", "");
				map.put("rL", rLines);
				mylist2.add(map);

				map = new HashMap<String, String>();
				map.put("1", "");
				map.put("2", "");
				map.put("3", "");
				map.put("4", "");
				map.put("5", "");
				map.put("6", "");
				map.put("rL", rLines);
				mylist2.add(map);

			}
			c1.close();
		}
		if (Global.log == 1) {
			Log.i(getClass().getSimpleName(), "End of reading Routes from Temp table");
		}
		// Ends as the number of routes read back, at most Global.limit.
		Global.counter  = Integer.toString(counter);
		return mylist2;
	}   // end searchRoutes

	/**
	 * Writes one-change routes from fline to tline and, unless enough routes exist, two-change
	 * routes through a middle line. Positions come from station columns named by line code: sindx
	 * is the source's position on fline, tindx its position on tline (empty if not on it), indx
	 * the destination's position on tline and dindx its position on fline. Candidates that pass
	 * the source or destination on the way, or repeat a dupCheck key, are skipped; each kept route
	 * gets a new counter, its legs and a header with changes and stops.
	 */
	private void indirectRoute() {
		if (Global.log == 1) {Log.i(getClass().getSimpleName(), "Start Indirect Route class");}
		String sindx = "", tindx = "", dindx = "", indx = "", fconstnFNr = "", tconstnFNr = "";
		String fconstnName = "", tconstnName = "", fconstnFtNr = "", tconstnFtNr = "";
		String ftlineName = "";
		String ftsindx = "", ftdindx = "";
		String flinnam = "", tlinnam = "";
		String constn = "", constnname = "", constnFNr = "", constnFtNr = "";
		String sameconstn = "";

		// One query fetches both end stations; rows are told apart by their stn code.
		Cursor c = DB.rawQuery("SELECT * FROM stations where stn = '" + Global.sstn + "' OR stn = '" + Global.dstn + "'", null);
		if(c != null) {
			sindx = "";
			dindx = "";
			tindx = "";
			indx = "";
			while (c.moveToNext()) {
				String stnCode = c.getString(c.getColumnIndex("stn"));
				if (stnCode.equals(Global.sstn)) {
					sindx = c.getString(c.getColumnIndex(fline));
					tindx = c.getString(c.getColumnIndex(tline));
				}
				if (stnCode.equals(Global.dstn)) {
					indx = c.getString(c.getColumnIndex(tline));
					dindx = c.getString(c.getColumnIndex(fline));
				}
			}
			c.close();
		}

		// Line names follow Global.language: "hi" and "kn" pick namehi and namekn, any other value
		// keeps name.
		c = DB.rawQuery("SELECT * FROM lines where line = '" + fline + "' or line = '" + tline + "'", null);
		if(c != null) {
			flinnam = "";
			tlinnam = "";
			while (c.moveToNext()) {
				String linCode = c.getString(c.getColumnIndex("line"));
				if (linCode.equals(fline)) {
					flinnam = c.getString(c.getColumnIndex("name"));
					if (Global.language.equals("hi")) {
						flinnam = c.getString(c.getColumnIndex("namehi"));
					}
					if (Global.language.equals("kn")) {
						flinnam = c.getString(c.getColumnIndex("namekn"));
					}
				}
				if (linCode.equals(tline)) {
					tlinnam = c.getString(c.getColumnIndex("name"));
					if (Global.language.equals("hi")) tlinnam = c.getString(c.getColumnIndex("namehi"));
					if (Global.language.equals("kn")) tlinnam = c.getString(c.getColumnIndex("namekn"));
					}
			}
			c.close();
		}

		if (Global.log == 1) {Log.i(getClass().getSimpleName(), "Reading One Change Connection");}
		String excl = Global.linesExcluded.toString();
		if (excl == null || excl.equals("")) {
			excl = "(' ')";
		} else {
			excl = excl.replace("[", "('");
			excl = excl.replace("]", "')");
			excl = excl.replace(",", "',' ");
			excl = excl.replace(" ", "");
		}
		// Each row is a station constn where fline and tline meet.
		c = DB.rawQuery("SELECT * FROM connections where fline = '" + fline + "' AND tline ='" + tline + "' " +
				"AND fline NOT IN " + excl + " AND tline NOT IN " + excl  ,null);
		if (c != null) {

			while (c.moveToNext()) {
				constn = c.getString(c.getColumnIndex("constn"));
				// If connection same as source or destination then do not consider it, else duplicate routes might be generated
				if (constn.equals(Global.sstn) || constn.equals(Global.dstn)) {
					if (Global.log == 1) {
						Log.i(getClass().getSimpleName(), "Skipped: connection same as source/dest: " + fline + tline + constn);
					}
					continue;
				}
				// Reads the connection's localized name and its positions on fline (constnFNr) and
				// on tline (constnFtNr).
				Cursor c1 = DB.rawQuery("SELECT * FROM stations where stn = '" + constn + "'", null);
				if(c1 != null) {
					if (c1.moveToFirst()) {
						constnname = c1.getString(c1.getColumnIndex("name"));
						if (Global.language.equals("hi")) constnname = c1.getString(c1.getColumnIndex("namehi"));
						if (Global.language.equals("kn")) constnname = c1.getString(c1.getColumnIndex("namekn"));

						constnFNr = c1.getString(c1.getColumnIndex(fline));
						constnFtNr = c1.getString(c1.getColumnIndex(tline));
					}
					c1.close();
				}
				// verify if there is no beyond loop
				if (!dindx.equals("")) {
					// If the destination is also on fline and lies strictly between source and
					// connection, the trip passes it before changing: with sindx 3, constnFNr 10
					// and dindx 6 the route is skipped, as riding fline alone reaches the
					// destination.
					int intfrmstnr = Integer.parseInt(sindx);
					int intindx = Integer.parseInt(dindx);
					int intconstnr = Integer.parseInt(constnFNr);
					if ((intindx > intfrmstnr && intindx < intconstnr)
							|| (intindx > intconstnr && intindx < intfrmstnr)) {
						if (Global.log == 1) {
							Log.i(getClass().getSimpleName(), "Skip: " + fline + " - " + tline);
						}
						continue;
					}
				}
				// Likewise on tline: with constnFtNr 2, indx 8 and the source at tindx 5, the
				// second leg would pass back through the source, so the route is skipped.
				if (!tindx.equals("")) {
					int intsindx = Integer.parseInt(tindx);
					int intdindx= Integer.parseInt(indx);
					int intcindx = Integer.parseInt(constnFtNr);
					if ((intsindx > intcindx && intsindx < intdindx)
							|| (intsindx > intdindx && intsindx < intcindx)) {
						if (Global.log == 1) {
							Log.i(getClass().getSimpleName(), "Skip: " + fline + " - " + tline);
						}
						continue;
					}
				}
				// Because only first characters of the lines are used, branches of the same lines
				// meeting at the same station collapse into one route.
				sameconstn = fline.substring(0, 1) + tline.substring(0, 1) + constn;
				if (dupCheck.contains(sameconstn)) {
					if (Global.log == 1) {
						Log.i(getClass().getSimpleName(), "Duplicate InDirect Route: " + fline + tline + constn);
					}
					continue;
				}
				dupCheck.add(sameconstn);
				// A fresh number for each kept route; changes and stops restart for it.
				counter = counter + 1;
				changes = 0;
				stops = 0;
				sname = Global.sname;
				dname = Global.dname;

				// First leg runs from source to connection on fline; changes rises to 1 between
				// the two legs.
				updateRouteListDet(Integer.toString(counter), flinnam, sname, constnname, sindx, constnFNr, fline);
				if (Global.log == 1) {
					Log.i(getClass().getSimpleName(), "InDir " +  Integer.toString(counter) + "', '" + flinnam + "', '" + sname + "', '" + constnname + "', '" + sindx + "', '" + constnFNr + "', '" + fline );
				}

				changes++;

				updateRouteListDet(Integer.toString(counter), tlinnam, constnname, dname, constnFtNr, indx, tline);
				if (Global.log == 1) {
					Log.i(getClass().getSimpleName(), "InDir " +  Integer.toString(counter) + "', '" + tlinnam + "', '" + constnname + "', '" + dname + "', '" + constnFtNr + "', '" + indx + "', '" + tline );
				}
				// Stops are the position gaps on each leg: source 3 to connection 10 on fline and
				// 4 to destination 1 on tline give 7 + 3 = 10.
				stops = Math.abs(Integer.parseInt(sindx) - Integer.parseInt(constnFNr)) + Math.abs(Integer.parseInt(constnFtNr) - Integer.parseInt(indx));
				updateRouteListHeader(Integer.toString(counter), changes, stops);

			} // end While c.moveToNext
			c.close();

		} else { // cursor null
			if (Global.log == 1) { Log.i(getClass().getSimpleName(),"No One Change Connection found"); }
		}

		// Tuning : Exclude 2 Line Change if 1 line change count reached 20. The program sorts routes first with the least number of changes and stops.
		if (Global.limit > 20 || counter < 20) {
			if (Global.log == 1) {
				Log.i(getClass().getSimpleName(), "Reading Two Change Connections");
			}

			String ftline = "", fconstn = "", tconstn = "";
			String query = "";    // joins the two temporary tables in one query

			// Joins each connection leaving fline with one entering tline where the first's target
			// line is the second's source line, giving two change stations fconstn and tconstn
			// joined by the middle line ftline.
			query = "SELECT " +
					"f.fline AS 'ffline', f.tline AS 'ftline', f.constn AS 'fconstn', " +
					"t.fline AS 'tfline', t.tline AS 'ttline', t.constn AS 'tconstn' " +
					"FROM fconnections AS f " +
					"JOIN tconnections AS t ON f.tline = t.fline " +
					"WHERE ffline = '" + fline + "' AND ttline = '" + tline + "'";
			c = DB.rawQuery(query, null);
			if (c != null) {
				while (c.moveToNext()) {
					fconstn = c.getString(c.getColumnIndex("fconstn"));
					tconstn = c.getString(c.getColumnIndex("tconstn"));
					ftline = c.getString(c.getColumnIndex("ftline"));

					Cursor c1 = DB.rawQuery("SELECT * FROM lines where line = '" + ftline + "'", null);
					if (c1 != null) {
						if (c1.moveToFirst()) {
							ftlineName = c1.getString(c1.getColumnIndex("name"));
							if (Global.language.equals("hi")) ftlineName = c1.getString(c1.getColumnIndex("namehi"));
							if (Global.language.equals("kn")) ftlineName = c1.getString(c1.getColumnIndex("namekn"));
						}
						c1.close();
					}

					// If connection same as source and destination then do not consider it, else duplicate routes might be generated
					if (fconstn.equals(Global.sstn) || fconstn.equals(Global.dstn)
							|| tconstn.equals(Global.sstn) || tconstn.equals(Global.dstn)
							|| fconstn.equals(tconstn)) {
						if (Global.log == 1) {
							Log.i(getClass().getSimpleName(), "Skipped: connection same as source/dest: " + fline + '-' + fconstn + '-' + ftline + '-' + tconstn + '-' + tline);
						}
						continue;
					}

					// One query covers both change stations and both ends: fconstnFNr and
					// fconstnFtNr are fconstn's positions on fline and ftline, tconstnFtNr and
					// tconstnFNr are tconstn's on ftline and tline, and ftsindx and ftdindx are
					// the source's and destination's on ftline.
					Cursor c2 = DB.rawQuery("SELECT * FROM stations where stn = '" + fconstn + "' OR stn = '" + tconstn + "' OR stn = '" + Global.sstn + "' OR stn = '" + Global.dstn + "'", null);
					if (c2 != null) {
						while (c2.moveToNext()) {
							String stnCode1 = c2.getString(c2.getColumnIndex("stn"));
							if (stnCode1.equals(fconstn)) {
								fconstnName = c2.getString(c2.getColumnIndex("name"));
								if (Global.language.equals("hi"))
									fconstnName = c2.getString(c2.getColumnIndex("namehi"));
								if (Global.language.equals("kn"))
									fconstnName = c2.getString(c2.getColumnIndex("namekn"));
								fconstnFNr = c2.getString(c2.getColumnIndex(fline));
								fconstnFtNr = c2.getString(c2.getColumnIndex(ftline));
							}
							if (stnCode1.equals(tconstn)) {
								tconstnName = c2.getString(c2.getColumnIndex("name"));
								if (Global.language.equals("hi"))
									tconstnName = c2.getString(c2.getColumnIndex("namehi"));
								if (Global.language.equals("kn"))
									tconstnName = c2.getString(c2.getColumnIndex("namekn"));
								tconstnFtNr = c2.getString(c2.getColumnIndex(ftline));
								tconstnFNr = c2.getString(c2.getColumnIndex(tline));
							}
							if (stnCode1.equals(Global.sstn)) {
								ftsindx = c2.getString(c2.getColumnIndex(ftline));
							}
							if (stnCode1.equals(Global.dstn)) {
								ftdindx = c2.getString(c2.getColumnIndex(ftline));
							}
						}
						c2.close();
					}
					//.....................................
					// verify if there is no beyond loop...
					//.....................................
					if (!dindx.equals("")) {
						// Same check as for one change, on the first leg from source to fconstn.
						int intfrmstnr = Integer.parseInt(sindx);
						int intindx = Integer.parseInt(dindx);
						int intconstnr = Integer.parseInt(fconstnFNr);
						if ((intindx > intfrmstnr && intindx < intconstnr)
								|| (intindx > intconstnr && intindx < intfrmstnr)) {
							if (Global.log == 1) {
								Log.i(getClass().getSimpleName(), "Skip: " + flinnam + Global.sname + fconstnName + sindx + fconstnFNr + fline);
							}
							continue;
						}
					}
					// Same check on the last leg, from tconstn to the destination, against the
					// source's position on tline.
					if (!tindx.equals("")) {
						int intsindx = Integer.parseInt(tindx);
						int intdindx= Integer.parseInt(indx);
						int intcindx = Integer.parseInt(tconstnFNr);
						if ((intsindx > intcindx && intsindx < intdindx)
								|| (intsindx > intdindx && intsindx < intcindx)) {
							if (Global.log == 1) {
								Log.i(getClass().getSimpleName(), "Skip: " + tlinnam + tconstnName + Global.dname + tconstnFNr + indx + tline);
							}
							continue;
						}
					}
					// If the source is on the middle line strictly between both change stations,
					// the middle leg would pass it again, so the route is skipped.
					if (!ftsindx.equals("")) {
						int intfrmstnr = Integer.parseInt(fconstnFtNr);
						int intindx = Integer.parseInt(ftsindx);
						int intconstnr = Integer.parseInt(tconstnFtNr);
						if ((intindx > intfrmstnr && intindx < intconstnr)
								|| (intindx > intconstnr && intindx < intfrmstnr)) {
							if (Global.log == 1) {
								Log.i(getClass().getSimpleName(), "Skip: S " + ftlineName + fconstnName + tconstnName + fconstnFtNr + tconstnFtNr + ftline);
							}
							continue;
						}
					}
					// Same for the destination: with change positions 2 and 9 on ftline and the
					// destination at 5, the route is skipped.
					if (!ftdindx.equals("")) {
						int intfrmstnr = Integer.parseInt(fconstnFtNr);
						int intindx = Integer.parseInt(ftdindx);
						int intconstnr = Integer.parseInt(tconstnFtNr);
						if ((intindx > intfrmstnr && intindx < intconstnr)
								|| (intindx > intconstnr && intindx < intfrmstnr)) {
							if (Global.log == 1) {
								Log.i(getClass().getSimpleName(), "Skip: D " + ftlineName + fconstnName + tconstnName + fconstnFtNr + tconstnFtNr + ftline);
							}
							continue;
						}
					}

					// The key interleaves the first characters of all three lines with both change
					// codes.
					sameconstn = fline.substring(0, 1) + fconstn + ftline.substring(0, 1) + tconstn + tline.substring(0, 1);
					if (dupCheck.contains(sameconstn)) {
						if (Global.log == 1) {
							Log.i(getClass().getSimpleName(), "Duplicate InDirect Route: " + fline + fconstn + ftline + tconstn + tline);
						}
						continue;
					}
					dupCheck.add(sameconstn);
					counter = counter + 1;
					changes = 0;
					stops = 0;
					sname = Global.sname;
					dname = Global.dname;

					// Three legs follow: source to fconstn on fline, fconstn to tconstn on ftline,
					// tconstn to destination on tline; changes ends at 2.
					updateRouteListDet(Integer.toString(counter), flinnam, sname, fconstnName, sindx, fconstnFNr, fline);
					if (Global.log == 1) {
						Log.i(getClass().getSimpleName(), "InDir " +  Integer.toString(counter) + "', '" + flinnam + "', '" + sname + "', '" + fconstnName + "', '" + sindx + "', '" + fconstnFNr + "', '" + fline );
					}

					changes++;
					updateRouteListDet(Integer.toString(counter), ftlineName, fconstnName, tconstnName, fconstnFtNr, tconstnFtNr, ftline);
					if (Global.log == 1) {
						Log.i(getClass().getSimpleName(), "InDir " +  Integer.toString(counter) + "', '" + ftlineName + "', '" + fconstnName + "', '" + tconstnName + "', '" + fconstnFtNr + "', '" + tconstnFtNr + "', '" + ftline );

					}

					changes++;
					updateRouteListDet(Integer.toString(counter), tlinnam, tconstnName, dname, tconstnFNr, indx, tline);
					if (Global.log == 1) {
						Log.i(getClass().getSimpleName(), "InDir " +  Integer.toString(counter) + "', '" + tlinnam + "', '" + tconstnName + "', '" + dname + "', '" + tconstnFNr + "', '" + indx + "', '" + tline );
					}

					// Sum of the three leg gaps: positions 3 to 7, 2 to 9 and 4 to 1 give 4 + 7 +
					// 3 = 14 stops.
					stops = Math.abs(Integer.parseInt(sindx) - Integer.parseInt(fconstnFNr))
							+ Math.abs(Integer.parseInt(fconstnFtNr) - Integer.parseInt(tconstnFtNr))
							+ Math.abs(Integer.parseInt(tconstnFNr) - Integer.parseInt(indx));
					updateRouteListHeader(Integer.toString(counter), changes, stops);

				} // end While c.moveToNext
				c.close();

			}
		}
		if (Global.log == 1) {Log.i(getClass().getSimpleName(), "End Indirect Route class");}
	} // end indirectRoute

	/**
	 * Inserts one leg row with values in the column order set by createEmptyRoutetables: counter,
	 * line name, from name, to name, from position, to position, line code. Also prepends the line
	 * to routeLines and adds it to Global.routesLines if not already there.
	 */
	private void updateRouteListDet(String cnt, String lnam, String ssname, String dsname, String ssnr, String dsnr, String ln) {
		String qry = "INSERT INTO routelistdet VALUES ('" + cnt + "', '" + lnam + "', '" + ssname + "', '" + dsname + "', '" + ssnr + "', '" + dsnr + "', '" + ln +"' )";
		DB.execSQL(qry);
		routeLines = ln + "," + routeLines;
		if (!Global.routesLines.contains(ln)) {
			Global.routesLines.add(ln);
		}
	} // updateRouteListDet
	
	/**
	 * Closes a route: inserts its counter, changes, stops and collected routeLines, then clears
	 * routeLines for the next route, so it must follow that route's updateRouteListDet calls.
	 */
	private void updateRouteListHeader(String cnt, int chg, int stp) {
		String qry = "INSERT INTO routelist VALUES ('" + cnt + "', '" + chg + "', '" + stp + "', '" + routeLines +"' )";
		DB.execSQL(qry);
		routeLines = "";
	} // updateroutelist

	/**
	 * Writes the single-leg route along dirline unless a line with the same first character
	 * already gave one. Positions come from both stations' dirline columns and stops is their
	 * difference, so 4 and 11 give 7 stops with 0 changes.
	 */
	private void directRoute() {
		if (Global.log == 1) {Log.i(getClass().getSimpleName(), "Start Direct Route class");}
		if (dupCheck.contains(dirline.substring(0, 1))) {
			if (Global.log == 1) {
				Log.i(getClass().getSimpleName(), "Duplicate Direct Route: " + dirline);
			}
			return;
		}
		dupCheck.add(dirline.substring(0, 1));
		Cursor c = DB.rawQuery("SELECT * FROM stations where stn = '" + Global.sstn + "'", null);
		if(c != null) {
			if(c.moveToFirst()){
				sstnr = c.getString(c.getColumnIndex(dirline));
			}
			c.close();
		}

		c = DB.rawQuery("SELECT * FROM stations where stn = '" + Global.dstn + "'", null);
		if(c != null) {
			if(c.moveToFirst()){
				dstnr = c.getString(c.getColumnIndex(dirline));
			}
			c.close();
		}

		// counter rises only after the duplicate check, so a skipped line uses no number.
		counter = counter + 1;
		c = DB.rawQuery("SELECT name, namehi, namekn FROM lines where line = '" + dirline + "'", null);
		if(c != null) {
			if(c.moveToFirst()){
				dirlinnam = c.getString(c.getColumnIndex("name"));
				if (Global.language.equals("hi")) {
					dirlinnam = c.getString(c.getColumnIndex("namehi"));
				}
				if (Global.language.equals("kn")) {
					dirlinnam = c.getString(c.getColumnIndex("namekn"));
				}
			}
			c.close();
		}

		updateRouteListDet(Integer.toString(counter), dirlinnam, Global.sname, Global.dname, sstnr, dstnr, dirline);
		if (Global.log == 1) {
			Log.i(getClass().getSimpleName(), "Dir " +  Integer.toString(counter) + "', '" + dirlinnam + "', '" + Global.sname + "', '" + Global.dname + "', '" + sstnr + "', '" + dstnr + "', '" + dirline + "' )");
		}

		changes = 0;
		stops = Math.abs( Integer.parseInt(sstnr) -  Integer.parseInt(dstnr));
		updateRouteListHeader(Integer.toString(counter), changes, stops);
		if (Global.log == 1) {Log.i(getClass().getSimpleName(), "End Direct Route class");}
	} // directroute

	/**
	 * Appends rows to Global.stnlineslist, without clearing it, according to
	 * Global.lineDetailsCallingActivity. "Main" and "RouteList" first set the title Global.linenam
	 * for Global.line and add a blank row. Stations are then read: all on the line by position for
	 * "Main", those between Global.stnrf and Global.stnrt in Global.ascdesc order for "RouteList",
	 * live ones by localized name for "MainSpinnerTouch" or "", and every station otherwise. A
	 * blank row ends the list.
	 */
	public void lineDetails() {
		String qry = "";
		Global.linemap = new HashMap<String, String>();
		if (Global.lineDetailsCallingActivity.equals("Main") || Global.lineDetailsCallingActivity.equals("RouteList")) {
			String linename = "", branfromname = "", brantoname = "";
			qry = "SELECT " +
					"a.line AS 'line', " +
					"a.name AS 'linename', " +
					"a.namehi AS 'linenamehi', " +
					"a.namekn AS 'linenamekn', " +
					"a.shortname AS 'lineshortname', " +
					"a.branfrom AS 'branfrom', " +
					"b.name AS 'branfromname', " +
					"b.namehi AS 'branfromnamehi', " +
					"b.namekn AS 'branfromnamekn',  " +
					"a.branto AS 'branto', " +
					"c.name AS 'brantoname', " +
					"c.namehi AS 'brantonamehi', " +
					"c.namekn AS 'brantonamekn' " +
					"FROM lines AS a " +
					"INNER JOIN stations AS b ON b.stn = a.branfrom " +
					"INNER JOIN stations AS c ON c.stn = a.branto " +
					"WHERE a.line = '" + Global.line + "'";
			Cursor c = DB.rawQuery(qry, null);
			if(c != null) {
				if (c.moveToFirst()) {
					linename = c.getString(c.getColumnIndex("linename"));
					branfromname = c.getString(c.getColumnIndex("branfromname"));
					brantoname = c.getString(c.getColumnIndex("brantoname"));

					if (Global.language.equals("hi")) {
						linename = c.getString(c.getColumnIndex("linenamehi"));
						branfromname = c.getString(c.getColumnIndex("branfromnamehi"));
						brantoname = c.getString(c.getColumnIndex("brantonamehi"));
					}
					if (Global.language.equals("kn")) {
						linename = c.getString(c.getColumnIndex("linenamekn"));
						branfromname = c.getString(c.getColumnIndex("branfromnamekn"));
						brantoname = c.getString(c.getColumnIndex("brantonamekn"));
					}
				} else {
					linename = "";
					branfromname = "";
					brantoname = "";
				}
				c.close();
			} else {
				linename = "";
				branfromname = "";
				brantoname = "";
			}

			// "ASC" or an empty value shows the branch from branfrom to branto; any other value
			// reverses it, matching the station order read below.
			if (Global.ascdesc.equals("ASC") || Global.ascdesc.equals("")) {
				Global.linenam = linename + " " + myContext.getResources().getString(R.string.sRline) + " (" + branfromname + " -> " + brantoname + ")";
			} else {
				Global.linenam = linename + " " + myContext.getResources().getString(R.string.sRline) + " (" + brantoname + " -> " + branfromname + ")";
			}

			Global.linemap.put("name", "");
			Global.linemap.put("lat", "");
			Global.linemap.put("lon", "");

			Global.stnlineslist.add(Global.linemap);
		}

		if (Global.lineDetailsCallingActivity.equals("Main")) {
			qry = "SELECT * " +
					"FROM stations " +
					"where " + Global.line + " <> '' " +
					" ORDER BY CAST(" + Global.line + " AS INTEGER) ";
		} else {
			qry = "SELECT * FROM stations";
		}
		// Checked after the if/else, so for "RouteList" this replaces the all-stations query
		// chosen by the else branch.
		if (Global.lineDetailsCallingActivity.equals("RouteList")) {
			qry = "SELECT * " +
					"FROM stations " +
					"WHERE " + Global.line + " <> '' " +
					"AND CAST(" + Global.line + " AS INTEGER) >= " + Global.stnrf + " " +
					"AND CAST(" + Global.line + " AS INTEGER) <= " + Global.stnrt + " " +
					"ORDER BY CAST(" + Global.line + " AS INTEGER) " + Global.ascdesc;
		}
		if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch") || Global.lineDetailsCallingActivity.equals("") ) {

			qry = "SELECT * FROM stations where live = 'Y' order by name";
			if (Global.language.equals("hi")) {
				qry = "SELECT * FROM stations where live = 'Y' order by namehi";
			}
			if (Global.language.equals("kn")) {
				qry = "SELECT * FROM stations where live = 'Y' order by namekn";
			}
			// Global.stations is rebuilt with "select" first, followed by each station name kept
			// below.
			Global.stations.clear();
			Global.stations.add("select");

		}

		Cursor c = DB.rawQuery(qry, null);
		if(c != null) {

			while (c.moveToNext()) {
				Global.linemap = new HashMap<String, String>();
				String stnname = c.getString(c.getColumnIndex("name"));
				String stncode = c.getString(c.getColumnIndex("stn"));
				if (Global.language.equals("hi")) stnname = c.getString(c.getColumnIndex("namehi"));
				if (Global.language.equals("kn")) stnname = c.getString(c.getColumnIndex("namekn"));
				Global.linemap.put("stn", stncode);
				Global.linemap.put("name", stnname);
				int all = Global.linesAll.size();

				List<String> linesList = new ArrayList<String>();
				String stnLine = "";
				// linesList gets the first character of each line the station is on; stnLine
				// becomes "Y" if at least one of those lines is not excluded.
				for (int l = 0; l < all; l++) {
					String linecode = Global.linesAll.get(l);
					if (!c.getString(c.getColumnIndex(linecode)).equals("")) {
						linesList.add(linecode.substring(0, 1));
						if (!Global.linesExcluded.contains(linecode)) {
							stnLine = "Y";      // Station showed in Selection pick list if a line is chosen not excluded at Settings
						}
					}
				}
				// Short names are shown only for the first characters "g", "p", "r" and "y" tested
				// here; any other letter gets no flag.
				if (linesList.contains("g")) {
					Global.linemap.put("G", " " + Global.shortnameMap.get("g") + " ");
				} else {
					Global.linemap.put("G", "");
				}
				if (linesList.contains("p")) {
					Global.linemap.put("P", " " + Global.shortnameMap.get("p") + " ");
				} else {
					Global.linemap.put("P", "");
				}
				if (linesList.contains("r")) {
					Global.linemap.put("R", " " + Global.shortnameMap.get("r") + " ");
				} else {
					Global.linemap.put("R", "");
				}
				if (linesList.contains("y")) {
					Global.linemap.put("Y", " " + Global.shortnameMap.get("y") + " ");
				} else {
					Global.linemap.put("Y", "");
				}

				Global.linemap.put("lat", c.getString(c.getColumnIndex("latitude")));
				Global.linemap.put("lon", c.getString(c.getColumnIndex("longitude")));
				Global.linemap.put("xcoord", c.getString(c.getColumnIndex("x")));
				Global.linemap.put("ycoord", c.getString(c.getColumnIndex("y")));
				Global.linemap.put("live", c.getString(c.getColumnIndex("live")));
				// For "Main" and "RouteList" every row is kept; for the picker modes only stations
				// on an included line.
				if (Global.lineDetailsCallingActivity.equals("RouteList") || Global.lineDetailsCallingActivity.equals("Main")) {
					Global.stnlineslist.add(Global.linemap);
				}
				if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch") || Global.lineDetailsCallingActivity.equals("") ) {
					if (stnLine.equals("Y")) {
						Global.stnlineslist.add(Global.linemap);
						Global.stations.add(stnname);
					}
				}

			}
			// Closing blank row, added even when the query returned no stations.
			Global.linemap = new HashMap<String, String>();
			Global.linemap.put("name", "");
			Global.linemap.put("lat", "");
			Global.linemap.put("lon", "");
			Global.stnlineslist.add(Global.linemap);
			c.close();
		} // if c not null
	} // end linedetails

	/**
	 * Sets Global.nearbystation to the live station, among the names in Global.stations, closest
	 * to Global.lastKnownLat and Global.lastKnownLon. Closeness is the sum of absolute latitude
	 * and longitude differences in degrees: a station at 12.97, 77.59 seen from 12.95, 77.60
	 * scores 0.02 + 0.01 = 0.03. If no station qualifies the field keeps its value. The temporary
	 * nearstation table is created without IF NOT EXISTS.
	 */
	public void searchStationNearby() {
		String qry = "";
		Double diffS, LatDiff, LonDiff;
		String stnname = "";

		String createTableQ = "CREATE TEMPORARY TABLE nearstation (name,diffsum)";
		DB.execSQL(createTableQ);

		Cursor c = DB.rawQuery("SELECT * FROM stations where live = 'Y'", null);
		if(c != null) {
			if (c.moveToFirst()) {
				do {
					stnname = c.getString(c.getColumnIndex("name"));
					if (Global.language.equals("hi")) stnname = c.getString(c.getColumnIndex("namehi"));
					if (Global.language.equals("kn")) stnname = c.getString(c.getColumnIndex("namekn"));

					// Matching on the localized name limits the choice to stations the picker
					// lists.
					if (Global.stations.contains(stnname)) {
						LatDiff = c.getDouble(c.getColumnIndex("latitude")) - Global.lastKnownLat;
						LonDiff = c.getDouble(c.getColumnIndex("longitude")) - Global.lastKnownLon;
						LatDiff = Math.abs(LatDiff);
						LonDiff = Math.abs(LonDiff);
						diffS = LatDiff + LonDiff;
						qry = "INSERT into nearstation(name,diffsum) VALUES(?,?)";
						DB.execSQL(qry, new Object[] {stnname, diffS});
					}
				} while (c.moveToNext());
			}
			c.close();
		}

		c = DB.rawQuery("SELECT * FROM nearstation ORDER by diffsum", null);
		if(c != null) {
			if(c.moveToFirst()){
				Global.nearbystation = c.getString(c.getColumnIndex("name"));
			}
			c.close();
		}
	} // end search station nearby

	/**
	 * Columns get no types, so values inserted as quoted strings stay text, which is why
	 * searchRoutes casts stops and changes. Column order must match the INSERTs in
	 * updateRouteListDet and updateRouteListHeader; temporary tables exist only on this
	 * connection.
	 */
	public void createEmptyRoutetables() {
		String createtmptb1 = "CREATE TEMPORARY TABLE routelist (counter, changes, stops, routeLines)";
		DB.execSQL(createtmptb1);
		String createtmptb2 = "CREATE TEMPORARY TABLE routelistdet (counter, linnam, sname, dname, sstnr, dstnr, line)";
		DB.execSQL(createtmptb2);
	}

	// Save User Settings
	public void saveUserSettings() {
		String qry = "";
		// Fixed ids 10 to 14 name the settings; INSERT OR REPLACE on the primary key overwrites
		// the previous value, so each id holds one row.
		qry = "CREATE TABLE IF NOT EXISTS userparams (_id INTEGER PRIMARY KEY, value)";
		DB.execSQL(qry);
		qry = "INSERT OR REPLACE INTO userparams VALUES (10,'" + Global.toggleVibration + "')";
		DB.execSQL(qry);
		qry = "INSERT OR REPLACE INTO userparams VALUES (11,'" + Global.toggleToast + "')";
		DB.execSQL(qry);
		qry = "INSERT OR REPLACE INTO userparams VALUES (12,'" + Global.langset + "')";
		DB.execSQL(qry);
		qry = "INSERT OR REPLACE INTO userparams VALUES (13,'" + Global.tooltip + "')";
		DB.execSQL(qry);
		qry = "INSERT OR REPLACE INTO userparams VALUES (14,'" + Global.toggleEnhStationSearch + "')";
		DB.execSQL(qry);
	}

	// Get User Settings
	public void getUserSettings() {
		String qry = "";
		int id = 0;
		// Created here too so reading works before any save; an id without a row leaves its Global
		// field unchanged.
		qry = "CREATE TABLE IF NOT EXISTS userparams (_id INTEGER PRIMARY KEY, value)";
		DB.execSQL(qry);

		Cursor c = DB.rawQuery("SELECT * FROM userparams",null);
		if(c != null) {
			if(c.moveToFirst()) {
				do {
					id = c.getInt(c.getColumnIndex("_id"));
					if (id == 10) Global.toggleVibration = c.getString(c.getColumnIndex("value"));
					if (id == 11) Global.toggleToast = c.getString(c.getColumnIndex("value"));
					if (id == 12) Global.langset = c.getString(c.getColumnIndex("value"));
					if (id == 13) {
						String value = c.getString(c.getColumnIndex("value")); // tooltip
						// A null or empty tooltip value keeps the current Global.tooltip instead
						// of being parsed.
						if (value!=null && !value.equals("")) {
							Global.tooltip = Integer.parseInt(value);
						}
					}
					if (id == 14) {
						Global.toggleEnhStationSearch = c.getString(c.getColumnIndex("value"));
					}
				} while (c.moveToNext());
			}
			c.close();
		}
	}

	/**
	 * Returns one entry per distinct first character of the line codes, uppercased with a fixed
	 * locale so the letter does not depend on device language; the first row for a letter supplies
	 * its localized name.
	 */
	public ArrayList<HashMap<String, String>> fetchLines() {
		List<String> stnlinecodes = new ArrayList<String>();     //STN line codes
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map;
		String qry = "SELECT * from lines";
		Cursor c = DB.rawQuery(qry,null);
		if(c != null) {
			while (c.moveToNext()) {
				String lincode = c.getString(c.getColumnIndex("line"));
				String linname = c.getString(c.getColumnIndex("name"));
				if (Global.language.equals("hi")) {
					linname = c.getString(c.getColumnIndex("namehi"));
				}
				if (Global.language.equals("kn")) {
					linname = c.getString(c.getColumnIndex("namekn"));
				}
				lincode = lincode.substring(0, 1);
				if (stnlinecodes.contains(lincode)) {
					continue;
				}
				map = new HashMap<String, String>();
				map.put("lincode", lincode.toUpperCase(Locale.UK));
				map.put("name", linname);
				list.add(map);
				stnlinecodes.add(lincode);
			}
			c.close();
		}
		return list;
	} // END FETCH LINES

	/**
	 * Reads every line joined to its branch end stations and sets Global.lineinclusion to rows
	 * whose "changed" is empty. Appends each code to Global.linesAll, stores its short name under
	 * its first character in Global.shortnameMap, and brings Global.linesExcluded in line with the
	 * stored include flag: "OFF" adds the line, "ON" removes it. Lines whose branfrom or branto
	 * has no station row drop out of the inner join.
	 */
	public void fetchLineInclusion() {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map;
		String qry = "SELECT " +
				"a.line AS 'line', " +
				"a.name AS 'linename', " +
				"a.namehi AS 'linenamehi', " +
				"a.namekn AS 'linenamekn', " +
				"a.shortname AS 'lineshortname', " +
				"a.branfrom AS 'branfrom', " +
				"b.name AS 'branfromname', " +
				"b.namehi AS 'branfromnamehi', " +
				"b.namekn AS 'branfromnamekn', " +
				"a.branto AS 'branto', " +
				"c.name AS 'brantoname', " +
				"c.namehi AS 'brantonamehi', " +
				"c.namekn AS 'brantonamekn', " +
				"a.include AS 'include' " +
				"FROM lines AS a " +
				"INNER JOIN stations AS b ON b.stn = a.branfrom " +
				"INNER JOIN stations AS c ON c.stn = a.branto";
		Cursor c = DB.rawQuery(qry, null);
		if(c != null) {
			while (c.moveToNext()) {
				String linename = "", branfromname = "", brantoname = "";
				String line = c.getString(c.getColumnIndex("line"));
				linename = c.getString(c.getColumnIndex("linename"));
				branfromname = c.getString(c.getColumnIndex("branfromname"));
				brantoname = c.getString(c.getColumnIndex("brantoname"));
				String include = c.getString(c.getColumnIndex("include"));
				String lineshortname = c.getString(c.getColumnIndex("lineshortname"));
				if (Global.language.equals("hi")) {
					linename = c.getString(c.getColumnIndex("linenamehi"));
					branfromname = c.getString(c.getColumnIndex("branfromnamehi"));
					brantoname = c.getString(c.getColumnIndex("brantonamehi"));
				}
				if (Global.language.equals("kn")) {
					linename = c.getString(c.getColumnIndex("linenamekn"));
					branfromname = c.getString(c.getColumnIndex("branfromnamekn"));
					brantoname = c.getString(c.getColumnIndex("brantonamekn"));
				}
				map = new HashMap<String, String>();
				map.put("line", line);
				map.put("linename", linename);
				map.put("branch", branfromname + " -> " + brantoname);
				map.put("include", include);
				map.put("changed", "");     // initialise "changed" with empty value
				list.add(map);

				Global.linesAll.add(line);
				Global.shortnameMap.put(line.substring(0, 1), lineshortname);
				if (include.equals("OFF") && !Global.linesExcluded.contains(line)) {
					Global.linesExcluded.add(line);
				}
				if (include.equals("ON") && Global.linesExcluded.contains(line)) {
					Global.linesExcluded.remove(line);
				}
			}
			c.close();
		}
		Global.lineinclusion = list;
	} // END FETCH LINE INCLUSION

	/**
	 * Writes back the include value only for rows whose "changed" is "Y", then clears the flag so
	 * later calls skip them.
	 */
	public void updateLineInclusion() {
		if (Global.lineinclusion!= null && Global.lineinclusion.size() > 0) {
			for (int i = 0; i < Global.lineinclusion.size(); i++) {
				HashMap<String, String> map = Global.lineinclusion.get(i);
				if (map.get("changed").equals("Y")) {
					String line = map.get("line");
					String include = map.get("include");
					String upd = "UPDATE lines " +
							"SET include = '" + include + "' " +
							"WHERE line = '" + line + "'";
					DB.execSQL(upd);
					map.put("changed", ""); // reset "changed" back to default empty value.
				}
			}
		}
	} // END UPDATE LINE INCLUSION
}   // end class
