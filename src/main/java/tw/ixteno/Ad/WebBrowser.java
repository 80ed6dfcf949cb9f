/*
 * Activity that shows the URL from its intent's "url" extra in a WebView below a toolbar of five
 * image buttons: back, forward, reload, close, and one that loads homeUrl. ToolbarWebViewClient
 * keeps navigation in the view and toggles the buttons, and ProgressChromeClient feeds the window
 * progress bar. The click listener classes read webView and homeUrl back from this activity, which
 * finishes itself whenever it is paused.
 */
package tw.ixteno.Ad;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class WebBrowser extends Activity {

	private ImageButton leftButton;// 回上頁
	private ImageButton rightButton;// 往下頁
	private ImageButton reloadButton;// 重載
	private ImageButton closeButton;// 關閉
	private ImageButton moreButton;
	private String url;
	String homeUrl = "http://home.example/";
	WebView webView;

	private boolean showUrlToast = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 需要在setContentView之前呼叫，才能看到Browser的進度
		requestWindowFeature(Window.FEATURE_PROGRESS);
		// ToolbarWebViewClient and ProgressChromeClient both draw on these two bars.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// Create the Toolbar Buttons
		// 建回上頁
		leftButton = createIconButton("ixteno_icon_left.jpg");
		// 往下頁
		rightButton = createIconButton("ixteno_icon_right.jpg");
		// 建重載
		reloadButton = createIconButton("ixteno_icon_reload.jpg");
		// 建關閉
		closeButton = createIconButton("ixteno_icon_close.jpg");

		// A missing icon still gives a working, transparent button without an image, since
		// createIconButton only logs the miss.
		moreButton = createIconButton("ixteno_icon_more.jpg");
		// 建webView
		webView = new WebView(this);
		// The reload button is passed as the stop button, so it is disabled while a page loads and
		// enabled again when the load finishes or fails.
		webView.setWebViewClient(new ToolbarWebViewClient().setup(this,
				webView, leftButton, rightButton, reloadButton));
		webView.setWebChromeClient(new ProgressChromeClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		// 讓WebView支援縮放
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);

		leftButton.setOnClickListener(backListener);
		rightButton.setOnClickListener(forwardListener);
		moreButton.setOnClickListener(homeListener);
		reloadButton.setOnClickListener(reloadListener);
		closeButton.setOnClickListener(closeListener);

		// The toolbar and the WebView sit together in a ScrollView, so the toolbar scrolls with
		// the page.
		ScrollView pageLayout = new ScrollView(this);
		ViewGroup.LayoutParams pageLayoutParams = new ViewGroup.LayoutParams(
				ScrollView.LayoutParams.FILL_PARENT,
				ScrollView.LayoutParams.FILL_PARENT);
		pageLayout.setLayoutParams(pageLayoutParams);

		// 內容區
		LinearLayout outterLayout = new LinearLayout(this);
		outterLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout toolbarWrapper = new LinearLayout(this);
		toolbarWrapper.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup.LayoutParams toolbarPram = new ViewGroup.LayoutParams(
				ScrollView.LayoutParams.FILL_PARENT,
				ScrollView.LayoutParams.FILL_PARENT);
		toolbarWrapper.setLayoutParams(toolbarPram);
		
		
		outterLayout.addView(toolbarWrapper);
		pageLayout.addView(outterLayout, new ViewGroup.LayoutParams(
				ScrollView.LayoutParams.FILL_PARENT,
				ScrollView.LayoutParams.FILL_PARENT));

		// 放進按鈕
		ViewGroup.LayoutParams llLayoutParam = new ViewGroup.LayoutParams(70, 60);
		// The four main buttons share one 70 by 60 pixel parameter object; the more button gets a
		// wider 90 by 60.
		toolbarWrapper.addView(leftButton, llLayoutParam);
		toolbarWrapper.addView(rightButton, llLayoutParam);
		toolbarWrapper.addView(reloadButton, llLayoutParam);
		toolbarWrapper.addView(closeButton, llLayoutParam);
		
		ViewGroup.LayoutParams moreButtonParam = new ViewGroup.LayoutParams(90, 60);
		toolbarWrapper.addView(moreButton, moreButtonParam);
		ViewGroup.LayoutParams webViewPram = new ViewGroup.LayoutParams(
				ScrollView.LayoutParams.FILL_PARENT,
				ScrollView.LayoutParams.FILL_PARENT);
		outterLayout.addView(webView, webViewPram);
		setContentView(pageLayout, new ViewGroup.LayoutParams(
				ScrollView.LayoutParams.FILL_PARENT,
				ScrollView.LayoutParams.FILL_PARENT));

		url = getIntent().getStringExtra("url");
		if (showUrlToast) {
			Toast.makeText(this, "開啟網址：" + url, Toast.LENGTH_LONG).show();
		}
		webView.loadUrl(url);
	}

	/**
	 * Builds an ImageButton with a transparent background whose image comes from a resource named
	 * iconName, looked up relative to this class; if the resource is absent, the button is
	 * returned without an image.
	 */
	private ImageButton createIconButton(String iconName) {
		ImageButton retButton = new ImageButton(this);
		InputStream is = this.getClass().getResourceAsStream(iconName);
		if (is != null) {
			Drawable bg = Drawable.createFromStream(is, iconName);
			try {
				// The drawable is already decoded, so an error while closing the stream is
				// ignored.
				is.close();
			} catch (IOException e) {
			}
			retButton.setImageDrawable(bg);
			Log.i("WebBrowser", iconName + "='" + iconName + "' not null.");
		} else {
			Log.i("WebBrowser", iconName + "='" + iconName + "' is null.");
		}
		retButton.setBackgroundColor(Color.TRANSPARENT);
		return retButton;
	}

	/**
	 * Field initializers run while the activity is constructed, before onCreate. Each listener
	 * keeps only this activity and reads webView or homeUrl when clicked.
	 */
	private View.OnClickListener backListener = new BackClickListener(this);
	private View.OnClickListener forwardListener = new ForwardClickListener(this);
	private View.OnClickListener homeListener = new HomeClickListener(this);
	private View.OnClickListener reloadListener = new ReloadClickListener(this);
	private View.OnClickListener closeListener = new CloseClickListener(this);

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause destroys the browser whenever the user leaves it, so every link click
		// starts a new WebBrowser.
		this.finish();
	}

}
