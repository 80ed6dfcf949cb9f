/*
 * Collects device and network details into shared static fields and talks to a fixed ad service
 * over HTTP. getSystemInfo stores the Activity in application, fills the identity and operator
 * fields, then calls getScreenInfo. ishaveInternet also reads application, so getSystemInfo must
 * run before it. getBuildInfo and internet fill the OS, model, connection-type and location fields
 * on their own. doPost sends ordered key/value pairs as a form body to clientUrl plus a path, and
 * the two instance methods download an image and turn it into Base64 text.
 */
package com.Fenravo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

class Utils {
	/**
	 * When true, the device id, operator name and HTTP failure kinds are written to the log.
	 */
	protected static boolean deBug = false;
	/**
	 * Ordered request parameter names. If one of these arrays is passed to doPost as key, the
	 * values must follow the same order, because doPost pairs keys and values by index.
	 */
	protected static final String[] getMidKey = { "os", "bad", "mod", "did", "size", "dpi", "app" };
	protected static final String[] getUserPageKey = { "mid", "app", "lng",
			"lat", "lt", "wg", "tc" };
	protected static final String[] getAdkey = { "mid", "app", "pid", "pt",
			"lng", "lat", "lt", "wg", "demo" };
	protected static final String[] clickAdkey = { "mid", "adid", "app", "pid",
			"lng", "lat", "lt", "wg" };
	/**
	 * Base address. doPost appends its mPath argument directly and adds no separator.
	 */
	private static String clientUrl = "https://www.ads.example/service/";
 	/**
 	 * Assigned only in getSystemInfo. ishaveInternet and getScreenInfo both read it.
 	 */
 	private static Activity application;

	// system service
	private static ConnectivityManager connMgr;
	private static NetworkInfo info;

	// phone info
	protected static String IMEI_MAC;
	/**
	 * Holds the operator name when a SIM is present, otherwise the literal "No".
	 */
	protected static String phomeService;
	/**
	 * After getScreenInfo this is always the shorter screen side and hPixels the longer, whatever
	 * the orientation.
	 */
	protected static int wPixels;
	protected static int hPixels;
	protected static int xdpi;
	protected static int ydpi;
	protected static float density;
	
	protected static String sdkName;
	protected static String phoneManufacturer;
	protected static String phoneModel;

	/* Internet Service' type */
	protected static char internetProvider;

	/**
	 * Needs an Activity context because of the cast below. IMEI_MAC gets the telephony device id.
	 * It falls back to the Wi-Fi MAC when the device has no phone radio, when the id is null, or
	 * when reading it throws a RuntimeException such as a SecurityException. phomeService gets the
	 * operator name for any SIM state numbered above absent, such as ready or PIN-locked.
	 */
	protected static void getSystemInfo(Context context) {
		application =(Activity)context;
		TelephonyManager telephonyManager = (TelephonyManager) application
				.getSystemService(application.TELEPHONY_SERVICE);
		// 取得IMEI_MAC
		if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			WifiManager wifiManager = (WifiManager) application
					.getSystemService(Context.WIFI_SERVICE);
			IMEI_MAC = wifiManager.getConnectionInfo().getMacAddress();
		} else {
			try {
				IMEI_MAC = telephonyManager.getDeviceId();
				if (null == IMEI_MAC) {
					WifiManager wifiManager = (WifiManager) application
							.getSystemService(Context.WIFI_SERVICE);
					IMEI_MAC = wifiManager.getConnectionInfo().getMacAddress();
				}
			} catch (RuntimeException e) {
				Log.w("", e.toString());
				WifiManager wifiManager = (WifiManager) application
						.getSystemService(Context.WIFI_SERVICE);
				IMEI_MAC = wifiManager.getConnectionInfo().getMacAddress();
			}
		}
		// 取得SIM
		if (telephonyManager.getSimState() > TelephonyManager.SIM_STATE_ABSENT)
			phomeService = telephonyManager.getNetworkOperatorName();
		else
			phomeService = "No";
		if (Utils.deBug)
			Log.v("", "DID : " + IMEI_MAC + " phomeService : " + phomeService);
		// Runs last because getScreenInfo reads the application field set at the top.
		getScreenInfo();
	}

	private static void getScreenInfo() {
		DisplayMetrics metrics = new DisplayMetrics();
		application.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Swaps the sides in landscape so the stored width is the short side: 1920x1080 in
		// landscape gives wPixels 1080 and hPixels 1920.
		if (metrics.widthPixels > metrics.heightPixels) {
			wPixels = metrics.heightPixels;
			hPixels = metrics.widthPixels;
		} else {
			wPixels = metrics.widthPixels;
			hPixels = metrics.heightPixels;
		}
		xdpi = (int) metrics.xdpi;
		ydpi = (int) metrics.ydpi;
		density=metrics.density;
	}

	protected static void getBuildInfo() {
		sdkName = Build.VERSION.RELEASE;
		phoneManufacturer=Build.MANUFACTURER;
		phoneModel=Build.MODEL;
	}

	/**
	 * Synchronized so that threads racing here assign connMgr once. Returns true only when an
	 * active network exists, is connected and reports itself available; no active network gives
	 * false.
	 */
	protected static synchronized boolean ishaveInternet() {
		boolean netstatus = false;
		if (connMgr == null)
			connMgr = (ConnectivityManager) application
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		info = connMgr.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			netstatus = info.isAvailable();
		}
		return netstatus;
	}

	/**
	 * Returns an empty string when no bitmap comes back. Otherwise it re-encodes the image as JPEG
	 * at quality 100, then as Base64 with the DEFAULT flag, which breaks the text into lines.
	 */
	protected String getURLBitmapString(String uri) {
		Bitmap bitmap = getURLBitmap(uri);
		if (bitmap == null)
			return "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Returns null on any failure. A malformed URI leaves url null, so openConnection throws, the
	 * general catch logs it, and null comes back. Only the connect step has a timeout, 3 seconds.
	 */
	protected Bitmap getURLBitmap(String uri) {
		URL url = null;
		try {
			url = new URL(uri);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		HttpURLConnection con = null;
		InputStream inputs = null;
		Bitmap img = null;
		try {
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(3000/* milliseconds */);
			con.connect();
			inputs = con.getInputStream();
			img = BitmapFactory.decodeStream(inputs);
			inputs.close();
		} catch (IOException e) {
			Log.d("getURLBitmap", " UT-getURLBitmap IOException->"
					+ e.toString());
		}catch (Exception e){
			Log.d("getURLBitmap", " UT-getURLBitmap Exception->" + e.toString());
		} finally {
			if (con != null)
				con.disconnect();
		}
		return img;
	}

	/**
	 * Returns "-1" unless isGetRequst is true and the body is read to its end. Each caught I/O
	 * failure, including a timeout after the 10 second connect limit, also leaves "-1". key must
	 * be at least as long as value, since it is indexed by value's positions.
	 */
	protected static String doPost(String mPath, final String[] key,
			final String[] value, final boolean isGetRequst) {
		HttpURLConnection urlConn = null;
		String response = "-1";
		String urlString = clientUrl+mPath;

		try {
			URL url = new URL(urlString);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(10 * 1000);
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setRequestMethod("POST");
			urlConn.setUseCaches(false);
			urlConn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			urlConn.setRequestProperty("Charset", "utf-8");
			urlConn.connect();
			DataOutputStream printout = new DataOutputStream(urlConn
					.getOutputStream());
			// Writes key=value pairs joined by "&", with no URL encoding. The first value goes
			// through writeBytes, which keeps only the low byte of each char; later values use
			// getBytes in the platform default charset. Keys os, bad with values a, b give the
			// body os=a&bad=b.
			for (int i = 0; i < value.length; i++) {
				if (i == 0)
					printout.writeBytes(key[i] + "=" + value[i]);
				else {
					printout.writeBytes("&" + key[i] + "=");
					printout.write(value[i].getBytes());
				}
			}

			printout.flush();
			printout.close();

			if (isGetRequst) {
				InputStreamReader streamReader = new InputStreamReader(urlConn
						.getInputStream());
				BufferedReader texter = new BufferedReader(streamReader);
				StringBuilder sb = new StringBuilder();
				// Lines are joined without their line breaks, so a reply of "ab" then "cd" becomes
				// "abcd".
				do {
					String tmp = texter.readLine();
					if (tmp != null) {
						sb.append(tmp);
						continue;
					} else {
						response = sb.toString();
						streamReader.close();
						break;
					}
				} while (true);
			}
		} catch (SocketTimeoutException e) {
			if (deBug)
				Log.d("HttpConnection", "Socket Timeout Exception");
			e.printStackTrace();
		} catch (MalformedURLException e) {
			if (deBug)
				Log.d("HttpConnection", "Malformed URL Exception");
			e.printStackTrace();
		} catch (SocketException e) {
			if (deBug)
				Log.d("HttpConnection", "Socket Exception");
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			if (deBug)
				Log.d("HttpConnection", "File Not Found Exception");
			e.printStackTrace();
		} catch (IOException e) {
			if (deBug)
				Log.d("HttpConnection", "IO Exception");
			e.printStackTrace();
		} finally {
			urlConn.disconnect();
		}
		
		
		return response;
	}

	/**
	 * internetProvider becomes 'W' for Wi-Fi and '3' for mobile. For any other type, or no active
	 * network, it keeps its previous value.
	 */
	protected static void internet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI)
			internetProvider = 'W';
		else if (info != null
				&& info.getType() == ConnectivityManager.TYPE_MOBILE)
			internetProvider = '3';

		// Uses only the network provider's cached fix. When there is none, Data.lat, Data.lng and
		// Data.locatProvider keep their earlier values.
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (lastKnownLocation != null) {
			Data.lat = lastKnownLocation.getLatitude();
			Data.lng = lastKnownLocation.getLongitude();
			Data.locatProvider = 'A';
		} 
	}
}
