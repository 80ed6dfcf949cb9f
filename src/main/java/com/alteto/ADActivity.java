/*
 * Shows a full-screen ad, either as a video or as a web page, chosen by the intent's "type" extra.
 * "video" plays the path full screen in landscape. "xml_video" also plays in landscape, either
 * from the path directly ("url") or through VideoSrc and its listener ("youtube"). "web_video"
 * uses portrait, with the video in the top half and the "web_path" page below it. Any other type
 * loads the path into a BaseWebView. Parameter.isAdActivity is true from onCreate until finish,
 * and finish reports the playback position for the two types that carry an action controller.
 */
package com.alteto;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.alteto.cmd.HodoCmd;
import com.alteto.unit.Parameter;
import com.alteto.unit.PublicBean;
import com.alteto.unit.ReLog;
import com.alteto.unit.VideoSrc;
import com.alteto.xmlAction.ActionController;

import java.io.IOException;
import java.io.InputStream;

public class ADActivity extends Activity {
	String path = "";
	String type = "";
	ProgressBar progressBar;
	RelativeLayout.LayoutParams videoParams;
	RelativeLayout.LayoutParams progressParams;
	RelativeLayout rootLayout;
	boolean completed = false;
	boolean finishing = false;
	DisplayMetrics metrics;
	ImageButton muteButton;
	MediaPlayer mediaPlayer;
	/**
	 * Playback position in milliseconds, saved in onPause and restored in onResume.
	 */
	int savedPosition;
	ActionController actionController;
	/**
	 * Level read from the "nowLevel" extra (default defaultLevel, 0) and passed back to the action
	 * controller in finish.
	 */
	int nowLevel = 0;
	BaseWebView webView;
	HodoCmd hodoCmd;
	final int defaultLevel = 0;
	String video_type = "";
	String videoUrl = "";
	VideoView videoView;
	final int modeVideo = 1;

	@Override
	public void finish() {
		Parameter.isAdActivity = false;
		ReLog.d("xmlAction", "fuck video finish!!!!");
		// Any exception in the report, such as from a null type, player or controller, is only
		// logged, so super.finish still runs.
		try {
			ReLog.d("xmlAction", "type=" + type);
			if (type.equals("xml_video") || type.equals("web_video")) {
				// Milliseconds are turned into whole seconds by integer division, so 83500 ms is
				// reported as 83.
				int postion = mediaPlayer.getCurrentPosition() / 1000;
				ReLog.d("xmlAction", "finish posotion=" + postion);
				actionController.video_finish(nowLevel, postion);
			}
		} catch (Exception e) {
			ReLog.e("Video", "finish e=" + e);
		}
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which is called only once, at the end of onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Parameter.isAdActivity = true;
		ReLog.d("ADActivity", "onCreate");
		// The "type" and "video_type" extras must be present, because equals is called on them
		// below.
		type = this.getIntent().getStringExtra("type");
		path = this.getIntent().getStringExtra("path");
		video_type = this.getIntent().getStringExtra("video_type");
		ReLog.d("ADActivity", "type=" + type);
		ReLog.d("ADActivity", "url=" + path);

		rootLayout = new RelativeLayout(this);
		rootLayout.setBackgroundColor(Color.BLACK);
		rootLayout.setLayoutParams(new android.view.ViewGroup.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		metrics = ADActivity.this.getResources().getDisplayMetrics();

		if (type.equals("video")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setupVideo(path);
		} else if (type.equals("xml_video")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			this.nowLevel = this.getIntent().getIntExtra("nowLevel",
					this.defaultLevel);
			actionController = PublicBean.tmpAction.copy();
			hodoCmd = new HodoCmd(this);
			hodoCmd.setActionController(actionController);
			ReLog.d("ADActivity", "video_type=" + video_type);
			// A "youtube" path is handed to VideoSrc, whose listener continues the setup; a "url"
			// path plays at once; any other value adds nothing but the progress bar.
			if (video_type.equals("youtube")) {
				VideoSrc srcUrl = new VideoSrc(path);

				srcUrl.setListener(new XmlVideoSrcListener(this));
				srcUrl.start();
			} else if (video_type.equals("url")) {
				setupVideo(path);
			}
		} else if (type.equals("web_video")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ReLog.d("ADActivity", "web_video");
			this.nowLevel = this.getIntent().getIntExtra("nowLevel",
					this.defaultLevel);
			actionController = PublicBean.tmpAction.copy();
			hodoCmd = new HodoCmd(this);
			hodoCmd.setActionController(actionController);
			if (video_type.equals("youtube")) {
				ReLog.d("ADActivity", "youtube");
				VideoSrc srcUrl = new VideoSrc(path);

				srcUrl.setListener(new WebVideoSrcListener(this));
				srcUrl.start();
			} else if (video_type.equals("url")) {
				setupVideoWithWeb(path);
			}
		}

		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			webView = new BaseWebView(this, 2);
			webView.setType(2);
			webView.setLayoutParams(new android.view.ViewGroup.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT));
			webView.setActivity(this);
			webView.setWebChromeClient(new WebProgressChromeClient(this));
			webView.setBannerListener(new WebBannerListener(this));
			webView.loadUrl(path);
			rootLayout.addView(webView);
		}

		// The progress bar is added last, so the RelativeLayout draws it centered above the video
		// or page.
		progressParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar = new ProgressBar(this);
		progressBar.setMax(100);
		rootLayout.addView(progressBar, progressParams);

		setContentView(rootLayout);
	}

	Handler handler = new VideoHandler(this);

	@Override
	protected void onDestroy() {
		if (videoView != null) {
			videoView.stopPlayback();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// videoView stays null until a setup method runs, as in the youtube case before its
		// listener acts, so both pause and resume check for it.
		if (videoView != null) {
			savedPosition = videoView.getCurrentPosition();
			videoView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (videoView != null) {
			// On the first resume after onCreate, savedPosition is still 0, so playback starts at
			// the beginning as soon as the activity is shown.
			videoView.seekTo(savedPosition);
			videoView.start();
		}
		super.onResume();
	}

	/**
	 * Splits the portrait screen: the video and a mute button fill a top area half the screen
	 * high, and the web page fills the rest. On a 1080x1920 display the video area is 1080x960.
	 */
	final void setupVideoWithWeb(String videoPath) {
		RelativeLayout videoLayout = new RelativeLayout(this);
		// The id lets the web page be placed BELOW this layout.
		videoLayout.setId(1);
		RelativeLayout.LayoutParams videoLayoutParam = new RelativeLayout.LayoutParams(
				metrics.widthPixels, metrics.heightPixels / 2);
		videoLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		videoView = new VideoView(this);
		videoView.setVideoURI(Uri.parse(videoPath));
		videoView.requestFocus();
		videoView.setMediaController(new MediaController(this));
		videoParams = new RelativeLayout.LayoutParams(metrics.widthPixels,
				metrics.heightPixels / 2);
		videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoLayout.addView(videoView, videoParams);
		videoView.setOnPreparedListener(new VideoPreparedWithLayoutListener(
				ADActivity.this, videoLayout));
		videoView.setOnCompletionListener(new VideoCompletionListener(this));
		muteButton = new ImageButton(this);
		muteButton.setBackgroundDrawable(getDrawable("/mute.png"));
		// A 35 dp square converted to pixels; at density 3.0 it is 105 px, with 15 px margins from
		// the top and left.
		RelativeLayout.LayoutParams muteParams = new RelativeLayout.LayoutParams(
				(int) (35.0F * metrics.density),
				(int) (35.0F * metrics.density));
		muteParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		muteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		muteParams.setMargins((int) (5.0F * metrics.density),
				(int) (5.0F * metrics.density), 0, 0);
		videoLayout.addView(muteButton, muteParams);
		muteButton.setOnClickListener(new MuteButtonClickListener(this));
		rootLayout.addView(videoLayout, videoLayoutParam);
		webView = new BaseWebView(this, 2);
		webView.setType(2);
		webView.setActivity(this);
		webView.setWebChromeClient(new VideoWebChromeClient(this));
		webView.setBannerListener(new VideoWebBannerListener(this));
		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// the web page is placed below the video area
		webParams.addRule(RelativeLayout.BELOW, videoLayout.getId());
		// The page comes from the "web_path" extra, not from videoPath.
		String servicUrl = getIntent().getStringExtra("web_path");
		webView.loadUrl(servicUrl);
		rootLayout.addView(webView, webParams);
	}

	/**
	 * Plays the video over the whole root layout, with a mute button in the top-left corner.
	 */
	final void setupVideo(String videoPath) {
		videoView = new VideoView(this);
		videoView.setVideoURI(Uri.parse(videoPath));
		videoView.requestFocus();

		videoParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoView.setMediaController(new MediaController(this));
		rootLayout.addView(videoView, videoParams);

		videoView
				.setOnPreparedListener(new VideoPreparedListener(ADActivity.this));
		videoView.setOnCompletionListener(new FullScreenCompletionListener(this));

		muteButton = new ImageButton(this);
		muteButton.setBackgroundDrawable(getDrawable("/mute.png"));
		RelativeLayout.LayoutParams muteParams = new RelativeLayout.LayoutParams(
				(int) (35.0f * metrics.density),
				(int) (35.0f * metrics.density));
		muteParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		muteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		muteParams.setMargins((int) (5.0f * metrics.density),
				(int) (5.0f * metrics.density), 0, 0);
		rootLayout.addView(muteButton, muteParams);
		muteButton.setOnClickListener(new FullScreenMuteClickListener(this));

	}

	/**
	 * Reads the image as a classpath resource through the class loader, not from Android
	 * resources, then closes the stream once the BitmapDrawable has been built from it.
	 */
	private Drawable getDrawable(String path) {
		Drawable d = null;
		ReLog.d("SVideoActivity", "getDrawable path=" + path);
		ReLog.d("SVideoActivity", "getName=" + this.getClass().getName());
		InputStream is = this.getClass().getResourceAsStream(path);
		d = new BitmapDrawable(is);
		try {
			if (is != null)
				is.close();
		} catch (IOException e) {
		}

		return d;
	}
}
