/*
 * Reports an ad click to "clickAd" with the MID, ad id, slot id and page id. Before posting, run
 * adds longitude, latitude and both provider values, but only when Utils.ishaveInternet() is true;
 * it ignores the response.
 */
package com.Fenravo;

import android.util.Log;

/**
 * 廣告被點擊時回傳廣告資訊 (被點即算)
 */
class ReturnAdRunnable implements Runnable {
	private String LinkAddress="clickAd";
	private String[] valueData=new String[8];
	/**
	 * 連線 讓廣告回傳 任務
	 * @param adid 廣告ID
	 * @param appid 版位ID
	 */
	public ReturnAdRunnable(String adid,String appid,String pageID){
		valueData[0]=Data.getData(FullScreenAd.application).getMID();
		valueData[1]=adid;
		valueData[2]=appid;
		valueData[3]=pageID;
	}
	public synchronized void run(){
		if(Utils.ishaveInternet()){
			valueData[4]=String.valueOf(Data.lng);
			valueData[5]=String.valueOf(Data.lat);
			valueData[6]=String.valueOf(Data.locatProvider);
			valueData[7]=String.valueOf(Utils.internetProvider);
			if(Utils.deBug){Log.v("inFullScreenAd", "The Ad click");}
			Utils.doPost(LinkAddress,Utils.clickAdkey, valueData,true);
		}
	}
}
