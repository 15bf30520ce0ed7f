package com.norlarix.bangaloremetroroutes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Global {
    static String sname = "";   
    static String sstn = "";
    static List<String> sline = new ArrayList<String>();
    static String slat = "";
    static String slon = "";
    static String szone = "";
    static String sx = "";
    static String sy = "";
	static String spinner = "";
	static String dname = "";
    static String dstn = "";
    public static int sspinnerpos = 0;
    public static int dspinnerpos = 0;
	static List<String> dline = new ArrayList<String>();
	static String dlat = "";
	static String dlon = "";
	static String dzone = "";
	static String dx = "";
	static String dy = "";
	/**
	 * Two spaces so that taking the first character of the line code works before any line is
	 * chosen.
	 */
	static String line = "  ";
	static String linenam = "";
	static String lineDetailsCallingActivity = "";
	static String stnrf = "";
	static String stnrt = "";
	static String ascdesc = "";
	static String stnrfnam = "";
	static String stnrtnam = "";
	public static String nearbystation = "";
	public static String counter = "";
	public static String sortByStops = "N";
	public static String sortByChanges = "Y";
	public static ArrayList<String> stations = new ArrayList<String>();
	public static ArrayList<HashMap<String, String>> stnlineslist = new ArrayList<HashMap<String, String>>();
	/**
	 * Default limit value used wherever the limit is read.
	 */
	public static int limit = 99;
	public static int log = 0;
	static String webservice = "";
    public static String toggleVibration = "OFF";
    public static String toggleToast = "ON";
    public static String toggleEnhStationSearch = "E";
    static HashMap<String, String> stationMap = new HashMap<String, String>();
    static String station = "";  // holds the matched station name, clicked in specific activities
    static ArrayList<HashMap<String, String>> linenames = new ArrayList<HashMap<String, String>>();
    static ArrayList<HashMap<String, String>> lineinclusion = new ArrayList<HashMap<String, String>>();
    /**
     * Codes a user switched off in FilterLines; kept without duplicates by the toggle code.
     */
    static List<String> linesExcluded = new ArrayList<>();  // line codes excluded, initially empty
    static List<String> linesAll = new ArrayList<>(); 		// all line codes, initially empty
    static HashMap<String, String> shortnameMap = new HashMap<String, String>();
    /**
     * Empty means the filter toast has not yet been shown; set to "done" after the first show.
     */
    static String toastFilterOnce = "";	// used to show filter toast one time in FilterLines activity
    static String SpAdapterCallingActivity = ""; // used in SpAdapter to differentiate between different activities using list view
    static String FilterLineCallingActivity = ""; // used in FilterLines to differentiate between different activities
    static List<String> routesLines = new ArrayList<>();   //used to hold line codes in routes btwn src and dest, used in InPlaceFilterLines
    static List<String> routesLinesExcl = new ArrayList<>();   //used to hold excluded line codes of routes btwn src and dest, used in InPlaceFilterLines
    /**
     * Route-local copy of lineinclusion rows, limited to lines in routesLines; edits here do not
     * touch the saved inclusion.
     */
    static ArrayList<HashMap<String, String>> linefiltration = new ArrayList<HashMap<String, String>>();
    static String tmpsx = "";
    static String tmpsy = "";
    static String tmpdx = "";
    static String tmpdy = "";
	static String ignoreSunset;
	static String language = "en";
	static String langset = "Default";

    /* These two values are used as the last known position of user. */
    public static double lastKnownLat = 0.0000;
    public static double lastKnownLon = 0.0000;

	/* Stores map of line code and corresponding line color as name */
	public static HashMap<String, String> linemap;

    //Global to toggle tips in fragments
	public static int tooltip = 1;
	/**
	 * Upper bound for the tooltip counter.
	 */
	public static int maxtips = 18;
}
