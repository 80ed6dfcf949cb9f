package com.velbetix.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.velbetix.ad.model.AdData;
import com.velbetix.gif.GIFView;
import com.velbetix.web.AdWebView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class AppConnection {

	static AppURLConnection appURLConnection = null;

	private static DisplayAd displayAd = null;
	public static Time iTime = null;
	public static String cacheFolder = "";

	private Context context = null;
	private ConnectTask connectTask = null;
	private static AppConnection appConnectInstance = null;


	
	/** Client account App ID */
	private static String appID = "";
	/** Client App package */
	private String clientPackage = "";
	/** Client App device id no. */
	private static String deviceID = "";
	private static String deviceMAC = "";
	/** mobile HW name, ex. HTC Hero */
	private String deviceHWName = "";
	/** Android OS version */
	private String deviceOSVersion = "";
	/** current country code, ex. TW, US */
	private String deviceCountryCode = "";
	/** current language code, ex. zh, en */
	private String deviceLanguage = "";
	/** SIM serial number */
	private String userSimSN = "";
	private String simOperator = "";
	/** Mobile device screen dots per inch */
	private String deviceScreenDensityDPI = "";
	/** Mobile device screen 0:UNDEFINED, 1:SMALL, 2:NORMAL, 3:LARGE, 4:EXT_LARGE */
	private String deviceScreenLayoutSize = "";
	/** Mobile device screen pixel width */
	private int deviceScreenWidthInPixel = 0;
	/** Mobile device screen pixel height */
	private int deviceScreenHeightInPixel = 0;

	private String referralURL = "";

	String urlParams = "";

	public static String getAppID() {
		return appID;
	}

	public static String getDeviceID() {
		return deviceID;
	}

	public static String getDeviceMacAddress() {
		return deviceMAC;
	}

	private int primaryColor = 0;

	public List adList;

	static final String EXTRA_CLIENT_PACKAGE = "CLIENT_PACKAGE";
	static final String EXTRA_USER_ID = "USER_ID";
	static final String EXTRA_URL_PARAMS = "URL_PARAMS";
	private static final String NAME_APP_VERSION = "appver";
	
	private static final String NAME_DENSITY_DPI = "dpi";
	private static final String NAME_DISPLAY_LAYOUT_HEIGHT = "dlh";
	private static final String NAME_LOCATION_LON = "lon";  // 經度
	private static final String NAME_LOCATION_LAT = "lat";  // 緯度
	private static final String NAME_LOCATION_ACCURACY = "lacc"; // 經緯度精準度
	private static final String NAME_DEVICE_NAME = "dn";  
	private static final String NAME_OS_VERSION = "osv";
	private static final String NAME_SCREEN_LAYOUT_SIZE = "dlsize";
	private static final String NAME_SCREEN_WIDTH_PIXEL = "dwpx";
	private static final String NAME_SCREEN_HEIGHT_PIXEL = "dhpx";
	
	private static final String NAME_USER_SIM_SN = "simn";
	private static final String NAME_USER_CY_ID = "cy";
	public static final String EMULATOR_DEVICE_ID = "emulatorDeviceId";
	static final String CONTAINS_EXTERNAL_DATA = "containsExternalData";
	
	public static final String NAME_APP_ID = "appid";
	public static final String NAME_DEVICE_ID = "deviceid";
	public static final String NAME_DEVICE_MAC_ADDRESS = "mac";
	public static final String NAME_DEVICE_TYPE = "dt";
	public static final String NAME_VERSION = "ver";
	public static final String NAME_ACTION_TIME = "time";
	public static final String CONNECT_URL_PATH = "getList.php";
	public static final String LIBRARY_VERSION_NUMBER = "1.0";
	public static final String DEVICE_PLATFORM_TYPE = "2";
	public static final String SERVICE_URL = "http://api.adserver.example/";
	public static final String PREFERENCE = "appPrefrences";
	public static final String CONNECT = "AdConnect";
	public static final String PRIMARY_COLOR = "PrimaryColor";
	public static final String REFERRAL_URL = "InstallReferral";

	public static RelativeLayout  displayPanel = null;
	
	public static int displayLayoutHeight = 0;
	public static float density = 0;

	public short stateCode = -1;
	public static short ERROR_CODE_INIT = -1;
	public static short ERROR_CODE_SUCCEED = 200;
	public static short ERROR_CODE_NULL_DATA_RESPONSE = 1001;
	public static short ERROR_CODE_CANNOT_CONNECT_SERVER = 1002;
	public static short ERROR_CODE_XML_MISSED_DATA = 1003;
	public static short ERROR_CODE_WRONG_DATA_FORMAT = 1004;
	public static short ERROR_CODE_NULL_DATA_REQUEST = 1005;
	public static short ERROR_CODE_ACTION_CHECK_FAILED = 1006;
	public static short ERROR_CODE_CONNECT_TIMEOUT = 1007;
	public static short ERROR_CODE_CANNOT_CONNECT_HOST_CONNECT = 1008;
	
	static final String BASE_REDIRECT_DOMAIN = "";
	public static AdWebView webView = null;
	
	
	private AppConnection(Context context) {
		this.context = context;
		initMetaData();
		
		cacheFolder = this.context.getCacheDir().getPath();
		
		StringBuffer buf = new StringBuffer("?");

		buf.append(NAME_VERSION + "=" + LIBRARY_VERSION_NUMBER + "&");
		buf.append(NAME_APP_ID + "=" + appID + "&");
		buf.append(NAME_DEVICE_TYPE + "=" + DEVICE_PLATFORM_TYPE + "&");
		buf.append(NAME_APP_VERSION + "=" + appVersion + "&");
		buf.append(NAME_ACTION_TIME + "=" + getTimeNow() + "&");
		buf.append(NAME_DEVICE_ID + "=" + deviceID + "&");
		
		buf.append(NAME_DEVICE_MAC_ADDRESS + "=" + deviceMAC + "&");
		buf.append(NAME_LOCATION_LON + "=" + lon + "&");
		buf.append(NAME_LOCATION_LAT + "=" + lat + "&");
		buf.append(NAME_LOCATION_ACCURACY + "=" + lacc + "&");
		buf.append(NAME_DEVICE_NAME + "=" + Uri.encode(deviceHWName) + "&");

		buf.append(NAME_USER_CY_ID + "=" + simOperator + "&");
		buf.append(NAME_USER_SIM_SN + "=" + userSimSN + "&");
		buf.append(NAME_OS_VERSION + "=" + deviceOSVersion + "&");

		buf.append(NAME_DENSITY_DPI + "=" + deviceScreenDensityDPI + "&");
		
		buf.append(NAME_SCREEN_WIDTH_PIXEL + "=" + deviceScreenWidthInPixel + "&");
		buf.append(NAME_SCREEN_HEIGHT_PIXEL + "=" + deviceScreenHeightInPixel + "&");
		buf.append(NAME_SCREEN_LAYOUT_SIZE + "=" + deviceScreenLayoutSize + "&");
		
		buf.append(NAME_DISPLAY_LAYOUT_HEIGHT + "=" + displayLayoutHeight); 
		
		
		urlParams = buf.toString();

		runTime();
	}

	public static int dip2px(Context context, float dipValue) { 
        final float scale = context.getResources().getDisplayMetrics().density; 
        return (int) (dipValue * scale + 0.5f); 
	} 

	public static int px2dip(Context context, float pxValue) { 
        final float scale = context.getResources().getDisplayMetrics().density; 
        return (int) (pxValue / scale + 0.5f); 
	} 
	

	public static AppConnection getInstance(Context context, RelativeLayout displayPanel) {
		AppConnection.displayPanel = displayPanel;

		return getInstance(context);
	}
	
	/** Get AppConnection instance */
	public static AppConnection getInstance(Context context) {
		if (iTime == null) {
			iTime = new Time(Time.getCurrentTimezone());
		}

		if (appURLConnection == null) {
			appURLConnection = new AppURLConnection();
		}

		if (appConnectInstance == null) {
			appConnectInstance = new AppConnection(context);
		}
		
		if (webView == null) {
			webView = new AdWebView(context);
		}
		
		if (displayAd == null) {
			displayAd = new DisplayAd(context);
		}

		return appConnectInstance;
	}

	public static String getTimeNow() {
		iTime.setToNow();

		StringBuffer theTime = new StringBuffer();
		theTime.append(iTime.year);
		theTime.append("-");
		theTime.append((iTime.month + 1));
		theTime.append("-");
		theTime.append(iTime.monthDay);
		theTime.append(" ");
		theTime.append(iTime.hour);
		theTime.append(":");
		theTime.append(iTime.minute);
		theTime.append(":");
		theTime.append(iTime.second);
		return theTime.toString();
	}

	public List getAdList() {
		return adList;
	}

	// NAME_DEVICE_MAC_ADDRESS
	public static String getMacAddress(Context context) {
		String retmac = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
		.getConnectionInfo().getMacAddress();

		return retmac != null ? retmac.replaceAll(":", "-") : "0";
	}

	private void initMetaData() {

		PackageManager pm = context.getPackageManager();
		
		try {
			ApplicationInfo app = pm.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);

			
			if (app != null && app.metaData != null) {
				String appID = app.metaData.getString(VELBETIX_ID);

				if (appID == null || "".equals(appID)) {
					appID = app.metaData.getString(APP_ID);
				}

				if (appID == null || appID.equals("")) {
					AppLog.e(CONNECT,
							"APP_ID can't be empty.");
					return;
				}
				AppConnection.appID = appID.trim();

				String clientPackage = app.metaData
						.getString(VELBETIX_PACKAGE);
				if (clientPackage == null || clientPackage.equals("")) {
					AppLog.e(CONNECT,
							"CLIENT_PACKAGE is missing.");
					return;
				}
				this.clientPackage = clientPackage;

				appVersion = pm.getPackageInfo(context.getPackageName(), 0).versionName;
				// get current Android HW name
				deviceHWName = Build.MODEL;

				// get current Android OS version
				deviceOSVersion = Build.VERSION.RELEASE;

				// get current country code
				deviceCountryCode = Locale.getDefault().getCountry();

				// get current language code
				deviceLanguage = Locale.getDefault().getLanguage();

				libraryVersion = LIBRARY_VERSION_NUMBER;
				
				final SharedPreferences sharedPreferences = this.context
				.getSharedPreferences(PREFERENCE,
						Context.MODE_PRIVATE);

				deviceMAC = getMacAddress(context);

				String device_id = app.metaData.getString(DEVICE_ID);
				if (device_id != null && !device_id.equals("")) {
					deviceID = device_id;
					AppLog.i(CONNECT, "Using manifest device id = "
									+ deviceID);
				} else {
					TelephonyManager telMgr = (TelephonyManager) this.context
					.getSystemService(Context.TELEPHONY_SERVICE);
					if (telMgr != null) {

						deviceID = (new DeviceUuidFactory(AppConnection.this.context))
						.getDeviceUuid().toString();

						if (deviceID == null || deviceID.length() == 0) {
							AppLog.e(CONNECT,
							"Device id is null or empty.");
							deviceID = "0";

							try {
								if (Integer.parseInt(deviceID
												.toLowerCase()) == 0) {
									// Emulator: reuse a stored random id or generate a new one
									StringBuffer emulatorDeviceIDstr = new StringBuffer();
									emulatorDeviceIDstr
									.append("EDID-");
									String savedEmulatorDeviceID = sharedPreferences
									.getString(
											EMULATOR_DEVICE_ID, null);
									if (savedEmulatorDeviceID == null
											|| savedEmulatorDeviceID
											.equals("")) {
										String theString = "1234567890abcdefghijklmnopqrstuvw";
										for (int i = 0; i < 32; i++) {
											int randomIndex = (int) (Math
													.random() * 100) % 30;
											emulatorDeviceIDstr
													.append(theString
															.charAt(randomIndex));
										}
										deviceID = emulatorDeviceIDstr
												.toString();
										deviceID = deviceID.toLowerCase();
										SharedPreferences.Editor editor = sharedPreferences
												.edit();
										editor.putString(
												EMULATOR_DEVICE_ID,
												deviceID);
										editor.commit();
									} else {
										deviceID = savedEmulatorDeviceID;
									}
								}
							} catch (NumberFormatException e) {
							}
						}

						simOperator = telMgr.getSimOperator();
						userSimSN = telMgr.getSimSerialNumber();
					} else {
						deviceID = "wrong_device_ID";
					}
				}// device_id

				try {
					// Get location manager
					LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

					// Get the last known location from a location provider
					if (locationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER)
							|| locationManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						Location location = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (location == null) {
							location = locationManager
									.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						}
						getLocation(location);

					}
				} catch (Exception e) {

				}

				try {
					DisplayMetrics metrics = new DisplayMetrics();
					WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();
					display.getMetrics(metrics);

					Configuration c = context.getResources()
					.getConfiguration();
					deviceScreenDensityDPI = metrics.densityDpi + "";
					deviceScreenHeightInPixel = metrics.heightPixels;
					deviceScreenWidthInPixel = metrics.widthPixels;
					deviceScreenLayoutSize = (c.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
					+ "";
					
					AppLog.w("===============", deviceScreenDensityDPI + "  " + deviceScreenLayoutSize );
					
					AppConnection.density = this.context.getResources().getDisplayMetrics().density;
					AppConnection.displayLayoutHeight = AppConnection.displayPanel.getLayoutParams().height;

					
				} catch (Exception e) {
				}

				AppLog.i(CONNECT,
						"primaryColor: [" + primaryColor + "]");
				AppLog.i(CONNECT, "PRIMARY_COLOR: [" + PRIMARY_COLOR
						+ "]");
				primaryColor = sharedPreferences.getInt(PRIMARY_COLOR, 0);

				String referralURL = sharedPreferences.getString(
						REFERRAL_URL, null);
				if (referralURL != null && !referralURL.equals("")) {
					this.referralURL = referralURL;
				}
				
				String device_product = Build.PRODUCT;
				
				AppLog.i(CONNECT, "Metadata successfully loaded");
				AppLog.i(CONNECT, APP_ID + " = [" + AppConnection.appID + "]");
				AppLog.i(CONNECT, CLIENT_PACKAGE + " = ["
						+ clientPackage + "]");
		
				AppLog.i(CONNECT, "deviceID: [" + deviceID + "]");
				AppLog.i(CONNECT, "deviceName: [" + deviceHWName
						+ "]");
				AppLog.i(CONNECT, "libraryVersion: ["
						+ libraryVersion + "]");
				AppLog.i(CONNECT, "deviceOSVersion: [" + deviceOSVersion
						+ "]");
				AppLog.i(CONNECT, "COUNTRY_CODE: [" + AppConnection.this.deviceCountryCode
						+ "]");
				AppLog.i(CONNECT, "LANGUAGE_CODE: [" + AppConnection.this.deviceLanguage
						+ "]");
				AppLog.i(CONNECT, "referralURL: ["
						+ AppConnection.this.referralURL + "]");
				AppLog.i(CONNECT, "primaryColor: [" + primaryColor
						+ "]");
				AppLog.i(CONNECT, "primaryColor: ["
						+ Integer.toHexString(primaryColor) + "]");

			} else {
				AppLog.e(CONNECT,
						"Add APP_ID to AndroidManifest.xml file.");
			}// app
		} catch (PackageManager.NameNotFoundException e) {
			AppLog.e(CONNECT,
					"Add APP_ID to AndroidManifest.xml file.");
		} //packageInfo
	}

	private static final String VELBETIX_ID = "VELBETIX_ID";
	private static final String APP_ID = "APP_ID";
	private static final String DEVICE_ID = "DEVICE_ID";
	private static final String VELBETIX_PACKAGE = "VELBETIX_PACKAGE";
	private static final String CLIENT_PACKAGE = "CLIENT_PACKAGE";

	private String lon = "";
	private String lat = "";
	private String lacc = "";
	private String libraryVersion = "";
	private String appVersion = "";

	private void getLocation(Location location) {
		if (location != null) {
			Double longitude = location.getLongitude();// 經度
			Double latitude = location.getLatitude();// 緯度
			float accuracy = location.getAccuracy();
			lon = String.valueOf(longitude);
			lat = String.valueOf(latitude);
			lacc = String.valueOf(accuracy);
		}
	}

	/**
	 * Connect Server and sync data
	 */
	public void runTime() {
		stateCode = ERROR_CODE_INIT;
		if (adList == null) {
			adList = new ArrayList();
		}
		connectTask = null;
		connectTask = new ConnectTask(this);
		connectTask.execute();
	}
	 
	private Document buildDocument(String urlData) {
		Document doc = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// External entities resolve to empty content
			db.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});

			InputStream is = new ByteArrayInputStream(
					urlData.getBytes("UTF-8"));
	 
			doc = db.parse(is);
		} catch (Exception e) {
			AppLog.e(CONNECT,
					"buildDocument exception: " + e.toString());
			stateCode = ERROR_CODE_WRONG_DATA_FORMAT;
		}
		return doc;
	}

	private static final String NAME_FILE_TYPE = "FileType";
	private static final String NAME_ID = "id";
	private static final String NAME_CLICK_URL = "ClickURL";
	private static final String NAME_IMAGE_URL = "Image";
	private static final String NAME_LAYOUT_NO = "LayoutNo";

	final boolean handleConnectResponse(String urlData) {
		int xmlStart = urlData.indexOf("<");	
		if(xmlStart > 0) {
			urlData = urlData.substring(xmlStart);			
		}
		Document doc = buildDocument(urlData);
		if (doc != null) {
			stateCode = getNodeData(doc.getElementsByTagName("ad"));
			System.out.print("stateCode = " + stateCode);
			if (stateCode == ERROR_CODE_SUCCEED) {
				AppLog.i(CONNECT, "Successfully connected to server.");
				return true;
			} else {
				AppLog.e(CONNECT, " Connect call failed.");
				return false;
			}
		} else {
			return false;
		}
	}

	public short getNodeData(NodeList list) {

		short tempStateCode = ERROR_CODE_INIT;
		if (list != null) {

				for (int i = 0; i < list.getLength(); i++) {
					Node node = list.item(i);
					// Check the node is emtpy or not
					if (node != null) {
						NodeList childNodes = null;
						AdData ad = new AdData();
						ad.setNeedUpdated(true);
						childNodes = node.getChildNodes();

						if (childNodes.getLength() <= 0) {
							tempStateCode = ERROR_CODE_XML_MISSED_DATA;
						}

						for (int j = 0; j < childNodes.getLength(); j++) {
							Node subnodes = childNodes.item(j);
							if (NAME_ID.equals(subnodes
									.getNodeName())) {
								if(subnodes.hasChildNodes()) {
									ad
									.setAdID(subnodes
											.getChildNodes()
											.item(
													0)
													.getNodeValue());	
									tempStateCode = ERROR_CODE_SUCCEED;
								}
								else {
									tempStateCode = ERROR_CODE_XML_MISSED_DATA;
								}
							} else if (NAME_CLICK_URL.equals(subnodes
									.getNodeName())) {
								if(subnodes.hasChildNodes()) {
									ad
									.setClickURL(subnodes
											.getChildNodes()
											.item(
													0)
													.getNodeValue());
									tempStateCode = ERROR_CODE_SUCCEED;
								}
								else {
									tempStateCode = ERROR_CODE_XML_MISSED_DATA;
								}
							}else if (NAME_IMAGE_URL.equals(subnodes
									.getNodeName())) {
								if(subnodes.hasChildNodes()) {
									ad
									.setImageURL(subnodes
											.getChildNodes()
											.item(
													0)
													.getNodeValue());
									tempStateCode = ERROR_CODE_SUCCEED;
								}
								else {
									tempStateCode = ERROR_CODE_XML_MISSED_DATA;
								}
							} else if (NAME_LAYOUT_NO.equals(subnodes
									.getNodeName())) {
								if(subnodes.hasChildNodes()) {
									ad
									.setLayoutNo(subnodes
											.getChildNodes()
											.item(
													0)
													.getNodeValue());
									tempStateCode = ERROR_CODE_SUCCEED;
								}
								else {
									tempStateCode = ERROR_CODE_XML_MISSED_DATA;
								}
							} else if (NAME_FILE_TYPE.equals(subnodes
									.getNodeName())) {
								if(subnodes.hasChildNodes()) {
									Object fileTypeObject = subnodes
									.getChildNodes().item(0)
									.getNodeValue();
			
									short fileType = 0;
									try {
										fileType = fileTypeObject != null ? Short.valueOf(subnodes
														.getChildNodes().item(0)
														.getNodeValue()).shortValue()
														: 0;
									} catch (Exception e) {
									}
									ad.setFileType(fileType);
									tempStateCode = ERROR_CODE_SUCCEED;
								}
								else {
									tempStateCode = ERROR_CODE_XML_MISSED_DATA;
								}
							}
						}					
						adList.add(ad);
					}
					else {
						tempStateCode = ERROR_CODE_NULL_DATA_RESPONSE;		
					}
				}
		}
		else {
			tempStateCode = ERROR_CODE_NULL_DATA_RESPONSE;
		}
		return tempStateCode;
	}

	@Override
	public void finalize() {
	}

	public void onDestory() {
		if (connectTask != null) {
			connectTask.cancel(true);
			connectTask = null;
		}

		appConnectInstance = null;
		// The next getInstance makes a DisplayAd with the live screen's context.
		displayAd = null;

		if (adList != null) {
			for (int i = 0; i < adList.size(); ++i) {
				AdData ad = (AdData) adList.get(i);
				switch (ad.getFileType()) {
				case AdData.AD_TYPE_GIF:
					if (ad.getAdView() != null) {
						((GIFView) ad.getAdView()).finished();
					}
					break;
				default:
					if (ad.getAdView() != null) {
						ad.setAdView(null);
					}
					break;
				}
			}

		}
		AppLog.i(CONNECT, "Cleaning"
				+ " resources.");
	}

	
	/**
	 * Requests display ad data from the server and reports it to the given notifier.
	 */
	public synchronized void getDisplayAd(DisplayAdNotifier displayADNotifier) {
		
		displayAd.getDisplayAdDataFromServer(SERVICE_URL, "", displayADNotifier);
	}  

	

}
