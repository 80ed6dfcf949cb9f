/*
 * Tracks list-row ad containers in the shared list Data.mListAd, one map per page id holding
 * "pid", "vid" (the row view's parent id) and "ad" (the container), then delegates loading to the
 * superclass with type "3". listAdController installs a recycler listener that stops the container
 * whose row view is scrapped. Stopping therefore happens only if listAdController has been called
 * on the list. The full-screen and banner entry points are empty here.
 */
package com.Fenravo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ViewConstructor")
public class Mobile159listContainer extends Mobile159adContainer{
	

	private static final String TAG = "inMobile159";
	public Mobile159listContainer(final Context context,String typeID) {
		super(context,typeID);  
		
	}

	public void getFullScreenAd(String pageID, boolean exit, boolean autoClose){	
		
	}
	public void getBamnnreAd(String pageID, Animation bannerAnimation){
		
	}
	public void getListAd(String pageID, Animation bannerAnimation,View view){
		super.type=3;
		// The passed view must have a parent; its id is what the recycler listener later compares
		// against.
		int viewID=((View)view.getParent()).getId();
		if (Data.mListAd!=null) {
			boolean isAddNew=true;
			// At most one entry exists per page id: a repeated id, for example a rebound row, only
			// updates that entry's view id and container.
			for(int i=0;i<Data.mListAd.size();i++){
				
				if((((HashMap) Data.mListAd.get(i)).get("pid")).equals(pageID)){	
					((HashMap) Data.mListAd.get(i)).put("vid", viewID);
					((HashMap) Data.mListAd.get(i)).put("ad", this);
					isAddNew=false;
					break;
				}
			}
			if(isAddNew){
				if(Utils.deBug){Log.v(TAG, "add new id = "+pageID);}
				HashMap hMap=new HashMap();
				hMap.put("pid", pageID);
				hMap.put("vid", viewID);
				hMap.put("ad",this);
				Data.mListAd.add(hMap);
			}else {if(Utils.deBug){Log.v(TAG, "is ord id = "+pageID);}}
			
		}else {
			// The shared list is created lazily on the first call.
			Data.mListAd=new ArrayList<>();
			if(Utils.deBug){Log.v(TAG, "add new id = "+pageID);}
			HashMap hMap=new HashMap();
			hMap.put("pid", pageID);
			hMap.put("vid", viewID);
			hMap.put("ad",this);
			Data.mListAd.add(hMap);
		}
		
		super.getListAd(pageID, bannerAnimation,"3");
	}
	/**
	 * The public stop and start delegate to the superclass's banner stop and list start, while the
	 * protected overrides below delegate to the list start and stop.
	 */
	public void stopListAd() {
		super.stopBannerAd();
		
	}
	public void startListAd() {
		super.startListAd();
		
	}
	
	protected void startAd() {
		super.startListAd();
	}
	//結束廣告
	protected void stopAd() {
		super.stopListAd();
	}
	/**
 	*
 	* Mobile159 List廣告關閉處理 
 	* List必先呼叫此方法才能正常運作, 不呼叫則不會結束廣告執行. 
 	* 例如 ListView myListView=xxxxx; 若要使用Mobile159的List廣告則須進行以下行為： 
 	* Mobile159listContainer.listAdController(myListView);
 	* 
 	*/
	public static final void listAdController(AbsListView listView){
		// When a row view is scrapped, the first entry whose stored parent id equals that view's
		// id has its id set to "" so it no longer matches, and its container is stopped; the cast
		// assumes every "ad" is a Mobile159listContainer.
		listView.setRecyclerListener(new AbsListView.RecyclerListener() {
			public void onMovedToScrapHeap(View view) {
				int viewID=view.getId();
				if (Data.mListAd!=null) {
					for(int i=0;i<Data.mListAd.size();i++){
						
						if((((HashMap) Data.mListAd.get(i)).get("vid")).equals(viewID)){	
							((HashMap) Data.mListAd.get(i)).put("vid",""); 
							((Mobile159listContainer) ((HashMap) Data.mListAd.get(i)).get("ad")).stopListAd();
							break;
						}
					}
					
				}
			}
		});
		
	}
	
}
