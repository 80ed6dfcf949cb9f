/*
 * List entry that shows an ad and cannot be clicked; each call to getViewForListElement inflates a
 * container layout, adds a Mobile159listContainer built with appId, and asks it to load the ad for
 * pid.
 */
package com.Fenravo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

public class AdListElement implements ListElement {
	String appId;
	String pid;
	Animation animation;
	
	@Override
	public int getLayoutId() {
		return android.R.layout.simple_list_item_1;
	}
	
	/**
	 * Must be called before the view is built, or null ids and animation are passed on.
	 */
	public void setId(String appId, String pid, Animation animation){
		this.appId = appId;
		this.pid = pid;
		this.animation = animation;
	}
	
	@Override
	public View getViewForListElement(LayoutInflater inflater, Context cont, View v) {
		RelativeLayout rootLayout = (RelativeLayout)inflater.inflate(cont.getResources().getIdentifier("mobile159_listad_item","layout",cont.getPackageName()), null);
		Mobile159listContainer ad = new Mobile159listContainer(cont, appId);
		rootLayout.addView(ad);
		ad.getListAd(pid, animation, ad);
	    return rootLayout;
	}

	@Override
	public boolean isClickable() {
		return false;
	}
}
