/*
 * Dispatches on the saved "StartIdx" preference, which defaults to 1: 1 opens ActivityChs, 2 opens
 * ActivityMod, and 0 or any other value opens nothing.
 */
package com.melleno.channeltw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class ActivityStart extends Activity{
	private int startIndex 			= 1;
	
	@Override
	protected void onCreate(Bundle b){
		SharedPreferences sp 	= getSharedPreferences("com.melleno.channeltw", Context.MODE_PRIVATE);
		startIndex 		= sp.getInt("StartIdx", 1);
		
		switch(startIndex){
		case 0:
			break;
		case 1:
			Intent intent = new Intent(this, ActivityChs.class);
        	startActivity(intent);  
        	break;
		case 2:
			intent = new Intent(this, ActivityMod.class);
        	startActivity(intent);  
			break;
		}
		
		super.onCreate(b);
	}
	
    @Override
    protected void onDestroy(){
    	// Ends the whole process when this entry screen is destroyed.
    	android.os.Process.killProcess(android.os.Process.myPid());
    	super.onDestroy();
    }
	
    @Override
    protected void onRestart(){
        // Because this screen finishes on restart, coming back to it closes it instead of showing
        // it again.
        finish();
    	super.onRestart();
    }
	
}
