package com.melleno.channeltw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ActivityAbout extends Activity implements View.OnClickListener{
	 private TextView shareAppView ;
	 private TextView feedbackView;
	 private TextView gradeView;
	 private TextView gradeTxtView;
	 private TextView qrCodeView;
	 private TextView copyRightView;

	 WebView webView;
	 
	 /**
	  * Built during field initialization with this activity, so it exists before onCreate starts
	  * the loader thread.
	  */
	 Handler handler = new AboutHandler(this);
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the findViewById calls below, which would return null without
		// it; super.onCreate is left until the end.
		setContentView(R.layout.content_about);
		 shareAppView = (TextView)findViewById(R.id.tvShareApp);
		 feedbackView = (TextView)findViewById(R.id.tvFeedback);
		 gradeView = (TextView)findViewById(R.id.tvGrade);
		 gradeTxtView = (TextView)findViewById(R.id.tvGradeTxt);
		 qrCodeView = (TextView)findViewById(R.id.tvQrCode);
		 copyRightView = (TextView)findViewById(R.id.tvCopyRight);
		 copyRightView.setMovementMethod(LinkMovementMethod.getInstance());
		 
		 webView = (WebView)findViewById(R.id.wv);
		 
		 // The loader runs off the UI thread and is handed this activity.
		 Thread loader = new Thread(new AboutLoader(this));
		 loader.start();
		 
		 shareAppView.setOnClickListener(this);
		 feedbackView.setOnClickListener(this);
		 gradeView.setOnClickListener(this);
		 gradeTxtView.setOnClickListener(this);
		 qrCodeView.setOnClickListener(this);

		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tvQrCode:
			// A new dialog is built on each tap: a custom title whose close button is wired to
			// this dialog, and a body showing the bundled QR image.
			final AlertDialog adQr = new AlertDialog.Builder(ActivityAbout.this).create();

			View title = LayoutInflater.from(this).inflate(R.layout.item_dialog_title_close, null);
			TextView tv = (TextView)title.findViewById(R.id.tv);
			tv.setSingleLine(true);
			tv.setText("QR-Code");
			ImageButton imgClose = (ImageButton)title.findViewById(R.id.btnClose);
			if(adQr != null) {
		        imgClose.setOnClickListener(new CloseClickListener(this,adQr));
		    }
			adQr.setCustomTitle(title);

			ImageView qr = new  ImageView(this);
			qr.setImageResource(R.drawable.qrcode);
			adQr.setView(qr);

			adQr.show();
			break;
		case R.id.tvGrade: {
			// This opens the store app through a market: URI. If no app can handle it, the
			// ActivityNotFoundException is only printed.
			Intent tIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.melleno.channeltw"));
					try {
						startActivity(tIntent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
			}
			break;
		case R.id.tvGradeTxt:{
			Intent intent =new Intent(Intent.ACTION_VIEW); 
			Uri content_url = Uri.parse("https://play.google.com/store/apps/details?id=com.melleno.channeltw");
			intent.setData(content_url);
			startActivity(intent);
			}
			break;
		case R.id.tvFeedback: {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);   
			String[] emailReciver = new String[] {MARKET_EMAIL};  
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);   
			// The subject is the app name, then " v", then the version string. For example, a name
			// "X" and version "1.2" give "X v1.2".
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)+ " v" +  getResources().getString(R.string.app_version));   

			// The message/rfc822 type narrows the chooser to email-capable apps.
			emailIntent.setType("message/rfc822"); 
			startActivity(emailIntent);
			}
			break;
		case R.id.tvShareApp: {
		        Resources resource = getResources();
		        Intent intent = new Intent(android.content.Intent.ACTION_SEND);  
				String subject = resource.getString(R.string.str_usefulapp);  
		        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);  
		          
		        // The share text is the app name, a newline, then the store page address.
		        String text = resource.getString(R.string.app_name) + " \n";
		        text = text + "https://play.google.com/store/apps/details?id=com.melleno.channeltw"; //要分享的文字 
		  
		        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);  
		        intent.setType("text/plain");  
		          
		        // 設置分享列表的標題，並且每次都顯示分享列表
		        String activityName = getString(R.string.str_share_app1); 
		        // createChooser makes the share picker appear every time, titled with
		        // str_share_app1.
		        startActivity(Intent.createChooser(intent, activityName));

			}
			break;
		}
	}

	  /**
	   * The single recipient placed in EXTRA_EMAIL by the feedback action.
	   */
	  private static final String MARKET_EMAIL = "feedback@mail.example";
}
