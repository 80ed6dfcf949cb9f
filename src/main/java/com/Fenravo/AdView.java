package com.Fenravo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;

@SuppressLint("SetJavaScriptEnabled")
public class AdView extends WebView {
	
	public AdView(Context cont){
		super(cont);
	    this.setVerticalScrollBarEnabled(false);//隱藏拖曳軸
	    this.setHorizontalScrollBarEnabled(false);
	    this.setBackgroundColor(Color.TRANSPARENT);//背景透明
	    
        WebSettings settings = this.getSettings();
        // Cached content is used whenever present, even if stale, before the network is tried.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);       
        settings.setBuiltInZoomControls(false);  
        settings.setSupportZoom(false);
        settings.setNeedInitialFocus(false);//關閉自動聚焦於webview      
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setSavePassword(false);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);//開啟Plug-ins
        settings.setJavaScriptEnabled(true);//open JS (important)
	}
}
