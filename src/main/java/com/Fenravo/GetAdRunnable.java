/*
 * Fetches one ad on a worker thread for a FullScreenAd. The constructor fills the first four
 * request fields, and run adds location, network and demo values before posting to "getAd". A
 * usable reply is parsed into FullScreenAd.myAdc and stopTime, and then the UI thread loads it and
 * shows the dialog. An empty or error reply, or a JSON error, ends the dialog on the UI thread
 * instead.
 */
package com.Fenravo;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 連線 取得廣告 任務
 */
class GetAdRunnable implements Runnable {
private static final String TAG="inFullScreenAd";
	
	private String LinkAddress="getAd";
	/**
	 * Request fields in order: MID, slot id, page id, the constant "2", longitude, latitude,
	 * location provider, internet provider, demo flag.
	 */
	private String[] valueData=new String[9];
	FullScreenAd myad;
	/**
	 * 連線 取得廣告 任務
	 *@param appid 此版位的 serial ID
	 *
	 */
	public GetAdRunnable(String appid,String pageID,FullScreenAd ad){
		valueData[0]=Data.getData(FullScreenAd.application).getMID();
		valueData[1]= appid;
		valueData[2]= pageID;
		valueData[3]="2";
		myad=ad;
	}
	
	
	/**
	 * Location and network values are read here, not in the constructor, so the latest fix from
	 * MyLocation is sent.
	 */
	public synchronized void run(){
		valueData[4]=String.valueOf(Data.lng);
		valueData[5]=String.valueOf(Data.lat);
		valueData[6]=String.valueOf(Data.locatProvider);
		valueData[7]=String.valueOf(Utils.internetProvider);
		valueData[8]=String.valueOf(Data.demo);
		String GetResult = Utils.doPost(LinkAddress,Utils.getAdkey,valueData,true);
	
		
		// null, the empty string, "-1", "-2" and "-3" all count as failure; only "-3" gets its own
		// error log.
		if(GetResult==null||GetResult.equals("")||GetResult.equals("-1")||GetResult.equals("-2")||GetResult.equals("-3")){
			if ("-3".equals(GetResult)) {
				Log.e(TAG, "版位ID無效，您可能尚未註冊版位資訊或未開啟版位,請至159開發商官網修改");
			}else{
			if(Utils.deBug){Log.e(TAG, "連線錯誤");}
			}
			myad.myRootView.handler.post(new Runnable() {
				public void run() {
					myad.endDialog();
				}
			});
			return;
			
		}else {
			
			Activity uiActivity=(Activity) myad.myRootView.getContext();
			
			if(Utils.deBug){Log.v(TAG, "The connection is complete");}
			
			if( FullScreenAd.myAdc==null){
									
				FullScreenAd.myAdc= new advertisement();	
			}
			try {
				result = new JSONObject(GetResult);
				
				FullScreenAd.myAdc.id=result.getString("id");
				FullScreenAd.myAdc.type=result.getString("t");
				FullScreenAd.myAdc.content=result.getString("c");
				// A non-numeric "s" value throws NumberFormatException, which the JSONException
				// handler below does not catch.
				myad.stopTime=Integer.parseInt(result.getString("s"));
					
				uiActivity.runOnUiThread(new Runnable() {
					public void run() {
						// Type "u" treats the content as a URL; any other type loads it as inline
						// HTML with an empty base URL.
						if(FullScreenAd.myAdc.type.equals("u")){
							FullScreenAd.webView.loadUrl(FullScreenAd.myAdc.content);
						}else{
							FullScreenAd.webView.loadDataWithBaseURL("",FullScreenAd.myAdc.content,"text/html","utf-8","");
						}
						myad.showDialog();
						
					}
				});
				
			} catch (JSONException e) {
				e.printStackTrace();
				if(Utils.deBug){Log.e(TAG, "資料錯誤 請將此訊息回報 --"+e);}
				uiActivity.runOnUiThread(new Runnable() {
					public void run() {
						myad.endDialog();
					}
				});
				return;
			}
			
		}
		
	}
	private JSONObject result;
}
