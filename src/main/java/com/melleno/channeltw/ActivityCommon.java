/*
 * Sets a translucent window format in onCreate and offers helpers that subclasses call: a dialog
 * title view with an optional close button, a transparent loading dialog and a short toast.
 * Subclasses assign the protected fields themselves.
 */
package com.melleno.channeltw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Base for screens that share a loading dialog, database helper, scraper and date helper.
 */
public class ActivityCommon extends Activity{
	protected Dialog loadingDialog;
	protected ChannelDbHelper dbHelper;
	protected ChannelScraper channelLoader;
	protected DateHelper dateHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

	}

	/**
	 * A type of 0 keeps the close button, which dismisses ad when ad is non-null. Any other type
	 * hides the button.
	 */
	protected View createTitleView(String title,int type,AlertDialog ad){
		LayoutInflater inflate = LayoutInflater.from(this);
		View title1 = inflate.inflate(R.layout.item_dialog_title_close, null);
		TextView tv = (TextView)title1.findViewById(R.id.tv);
		tv.setSingleLine(true);
		tv.setText(title);
		ImageButton imgClose = (ImageButton)title1.findViewById(R.id.btnClose);

		if(type == 0){
			if(ad != null) imgClose.setOnClickListener(new DismissClickListener(this,ad));
		}
		else {
			imgClose.setVisibility(View.GONE);
		}

		return title1;
	}


	/**
	 * Returns a new dialog on each call, so callers keep it in loadingDialog and reuse it.
	 */
	protected final Dialog createLoadingDialog(){
		Dialog loadingDialog = new Dialog(this, R.style.TRANSDIALOG);
		loadingDialog.setContentView(R.layout.item_loading);
		loadingDialog.getWindow().setBackgroundDrawableResource(R.color.trans);
		return loadingDialog;
	}



	final void showToast(String text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}


}
