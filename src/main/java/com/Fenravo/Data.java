/*
 * Keeps one shared instance of ad settings: a MID and a Base64-decoded default banner, both
 * persisted in the "159_PREF" preferences, plus page entries, each a SparseArray with type at key
 * 0, width at 1 and height at 2. getData loads MID and banner from preferences, setDefaultAD seeds
 * them from the server, and setPage appends server pages after three built-in defaults. The static
 * locate and destroy add and remove GPS and network location listeners.
 */
package com.Fenravo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

class Data {
	private static String MID = null;
	private static int Time = 30;
	private static ByteArrayInputStream banner = null;
	private ArrayList Pages;
	
	final static String encoding = "utf-8";
	final static String mimetype = "text/html";
	static LocationManager locationManager;
	static MyLocation gpsListener = null;
	static MyLocation networkListner = null;
	protected static Double lat = 0.0;
	protected static Double lng = 0.0;
	protected static int demo = 0;
	protected static char locatProvider = 'N';
	protected static ArrayList mListAd = null;
	protected static boolean fullScreenAdShow = false;
	/**
	 * Built when the class loads, so default page sizes use Utils.density as set at that moment;
	 * reSetPages recomputes them.
	 */
	private static Data instance = new Data();
	
	private Data(){
		ArrayList tmp = new ArrayList();
		String[] PageType = new String[]{"banner","list","dialog"};
		int[] PageWidth = new int[]{(int) (320*Utils.density),(int) (320*Utils.density),(int) (300*Utils.density)};
		int[] PageHeight = new int[]{(int) (50*Utils.density),(int) (25*Utils.density),(int) (250*Utils.density)};
		for(int i=0;i<PageType.length;i++){
			SparseArray pageMap = new SparseArray();
			pageMap.put(0, PageType[i]);
			pageMap.put(1, PageWidth[i]);
			pageMap.put(2, PageHeight[i]);
			tmp.add(pageMap);
		}       
		Pages = tmp;
	}
	
	/**
	 * Rebuilds the three default entries with the current density, dropping any pages added by
	 * setPage.
	 */
	protected void reSetPages(){
		if(Pages != null){
			ArrayList tmp = new ArrayList();
			String[] PageType = new String[]{"banner","list","dialog"};
			int[] PageWidth = new int[]{(int) (320*Utils.density),(int) (320*Utils.density),(int) (300*Utils.density)};
			int[] PageHeight = new int[]{(int) (50*Utils.density),(int) (25*Utils.density),(int) (250*Utils.density)};
			for(int i=0;i<PageType.length;i++){
				SparseArray pageMap = new SparseArray();
				pageMap.put(0, PageType[i]);
				pageMap.put(1, PageWidth[i]);
				pageMap.put(2, PageHeight[i]);
				tmp.add(pageMap);
			}       
			Pages = tmp;
		}
	}
	
	protected static Data getData(Activity act){		
		// Preferences are read only while MID is null or empty; once set, later calls just return
		// the instance.
		if(MID==null || MID.equals("")){
			SharedPreferences MyPref = act.getSharedPreferences("159_PREF", Activity.MODE_PRIVATE);
			String mid = MyPref.getString("MID", "");
			setBanner(MyPref.getString("DefaultAD", ""));
			setMID(mid);
		}
		return instance;
	}
	
	protected void setDefaultAD(Activity act,String[] Banner){
		// Runs only when no MID or banner is held yet. Banner[0] is the MID and Banner[1] a URL
		// whose image is fetched and stored as a string; commit writes preferences synchronously.
		if(getMID()==null || getMID().equals("") || banner==null){
			String defaultAD = new Utils().getURLBitmapString(Banner[1]);
			SharedPreferences MyPref = act.getSharedPreferences("159_PREF", Activity.MODE_PRIVATE);
			SharedPreferences.Editor PrefeEdit = MyPref.edit();
			PrefeEdit.putString("MID", Banner[0].trim());
			PrefeEdit.putString("DefaultAD", defaultAD);
			PrefeEdit.commit();
			setMID(Banner[0].trim());
			setBanner(defaultAD);
		}
	}
		
	protected String getMID(){
		return MID;
	}

	private static void setMID(String mID) {
		MID = mID;
	}
	
	protected ByteArrayInputStream getBanner(){
		return banner;
	}

	protected static void setBanner(String bannerString) {
		if(!bannerString.equals("")){
			byte[] decoder = Base64.decode(bannerString.getBytes(), Base64.DEFAULT);
			banner = new ByteArrayInputStream(decoder);
		}
	}

	protected int getTime() {
		return Time;
	}

	private static void setTime(int time) {
		Time = time;
	}
	

	protected SparseArray getPage(String type) {
		SparseArray tmp = null;
		// Returns the first entry whose type matches, or null; the defaults sit first, so they are
		// found before appended entries of the same type.
		for(int i=0;i<Pages.size();i++){
			if(((SparseArray)Pages.get(i)).get(0).toString().equals(type)){
				tmp = (SparseArray)Pages.get(i);
				break;
			}
		}
		return tmp;
	}
	
	protected int getPageSize(){
		return Pages.size();
	}
	
	protected void setPage(String[] Pages) {		
		ArrayList tmp = this.Pages;
		if(Pages!= null && Pages.length !=0){
			// Pages[0] is the time and Pages[1] the count n; entry i reads indices 3i-1 to 3i+1,
			// e.g. i=1 reads 2,3,4 and i=2 reads 5,6,7. Server sizes are kept as strings, the
			// defaults as ints.
			setTime(Integer.parseInt(Pages[0].trim()));
			for(int i=1;i<=Integer.parseInt(Pages[1]);i++){
				SparseArray pageMap = new SparseArray();
				pageMap.put(0, Pages[i*3-1].trim());
				pageMap.put(1, Pages[i*3].trim());
				pageMap.put(2, Pages[i*3+1].trim());
				tmp.add(pageMap);
			}
		}
		this.Pages = tmp;
	}

	protected boolean isDataReady(){
		// Ready only when MID is non-empty and at least one page was appended beyond the three
		// defaults.
		return getMID().equals("") ? false : getPageSize()>3 ? true : false;
	}
	
	protected static void locate(LocationManager locationManager){
		Data.locationManager = locationManager;
		try{
			// Each listener is registered once; on failure it is reset to null so a later call
			// retries. GPS updates come every 5000 ms, network every 3000 ms, with no minimum
			// distance.
			if (gpsListener == null) {
				gpsListener = new MyLocation(Data.locationManager);
				Data.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, gpsListener);
			}
		}catch(IllegalArgumentException argument){
			if (Utils.deBug) {
				Log.v("Mobile159-Data_locate", "GPS IllegalArgumentException");
			}
			gpsListener = null;
		}catch(RuntimeException runtime){
			if (Utils.deBug) {
				Log.v("Mobile159-Data_locate", "GPS RuntimeException");
			}
			gpsListener = null;
		}
		
		try{
			if (networkListner == null) {
				networkListner = new MyLocation(Data.locationManager);
				Data.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0, networkListner);
			} 
		}catch(IllegalArgumentException argument){
			if (Utils.deBug) {
				Log.v("Mobile159-Data_locate", "AGPS IllegalArgumentException");
			}
			networkListner = null;
		}catch(RuntimeException runtime){
			if (Utils.deBug) {
				Log.v("Mobile159-Data_locate", "AGPS RuntimeException");
			}
			networkListner = null;
		}
	}

	public void destroy(){

		// Removes and nulls both listeners so locate can register them again.
		if (gpsListener != null) {
			locationManager.removeUpdates(gpsListener);
			gpsListener = null;
		}

		if (networkListner != null) {
			locationManager.removeUpdates(networkListner);
			networkListner = null;
		}
	}
}
