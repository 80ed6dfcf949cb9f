/*
 * Robolectric tests for ADActivity, which is launched with the intent extras type, video_type,
 * path and web_path, and for HodoADView, whose click launches it. start builds a resumed activity
 * from those extras. prepared makes a MediaPlayer that ShadowMediaPlayer treats as a 60 s video.
 * await and request poll the main looper and StandInServer's request log. The cases cover a plain
 * video, a web page, an xml_video that logs its stop position, a YouTube web_video whose source
 * comes from the server, and a banner whose click opens the full video.
 */
package com.alteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.alteto.listener.HodoADListener;
import com.alteto.unit.Parameter;
import com.alteto.unit.PublicBean;
import com.alteto.xmlAction.ActionController;
import com.alteto.xmlAction.ActionXmlParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ADActivityTest {
	/**
	 * VIDEO is the media source registered with ShadowMediaPlayer and also the path the server's
	 * answers are expected to return.
	 */
	static final String VIDEO = "http://ads.example/hodo/video/h001.mp4";
	static final String PAGE = "http://ads.example/hodo/landing.html";

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	/**
	 * web_path is always PAGE. videoType may be null, as in the plain video and web cases.
	 */
	static ADActivity start(String type, String videoType, String path) {
		Intent i = new Intent(Intent.ACTION_VIEW).putExtra("type", type).putExtra("video_type", videoType)
				.putExtra("path", path).putExtra("web_path", PAGE);
		return Robolectric.buildActivity(ADActivity.class, i).setup().get();
	}

	/**
	 * Registers VIDEO with a 60000 ms duration and a zero preparation delay, prepares the player,
	 * and seeks to position. Idling lets the seek complete, so getCurrentPosition reports the
	 * position.
	 */
	static MediaPlayer prepared(int position) throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(VIDEO);
		mp.prepare();
		mp.seekTo(position);
		shadowOf(Looper.getMainLooper()).idle();
		return mp;
	}

	/**
	 * Up to 100 rounds of idle, check, then a 100 ms sleep, about 10 s in all. Returns false on
	 * timeout instead of failing, so the caller decides what to assert.
	 */
	static boolean await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return true;
			Thread.sleep(100);
		}
		return false;
	}

	/**
	 * Returns the last request in log order that starts with prefix, or "none" after the timeout,
	 * so assertEquals then shows a readable mismatch.
	 */
	static String request(final String prefix) throws Exception {
		final String[] found = { "none" };
		await(() -> {
			for (String r : StandInServer.requests()) if (r.startsWith(prefix)) found[0] = r;
			return !found[0].equals("none");
		});
		return found[0];
	}

	@Test
	public void videoAdPlaysMutesAndFinishesAtItsEnd() throws Exception {
		ADActivity a = start("video", null, VIDEO);
		// Parameter.isAdActivity is a static flag that is true while the activity runs and false
		// once it finishes.
		assertTrue(Parameter.isAdActivity);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		ShadowVideoView v = shadowOf(a.videoView);
		assertEquals(VIDEO, v.getVideoURIString());
		MediaPlayer mp = prepared(0);
		v.getOnPreparedListener().onPrepared(mp);
		// The progress bar hides once the video is prepared, and playback starts.
		assertEquals(View.GONE, a.progressBar.getVisibility());
		assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
		a.muteButton.performClick();
		// The first click mutes the player (volume 0) and the second restores volume 1.
		assertEquals(0f, shadowOf(mp).getLeftVolume(), 0);
		a.muteButton.performClick();
		assertEquals(1f, shadowOf(mp).getLeftVolume(), 0);
		v.getOnCompletionListener().onCompletion(mp);
		assertTrue(a.isFinishing());
		assertFalse(Parameter.isAdActivity);
	}

	@Test
	public void webAdShowsProgressAndEndsWhenThePageFails() {
		ADActivity a = start("web", null, PAGE);
		ShadowWebView w = shadowOf(a.webView);
		assertEquals(PAGE, w.getLastLoadedUrl());
		w.getWebChromeClient().onProgressChanged(a.webView, 40);
		assertEquals(View.VISIBLE, a.progressBar.getVisibility());
		w.getWebChromeClient().onProgressChanged(a.webView, 100);
		assertEquals(View.GONE, a.progressBar.getVisibility());
		// Error code -2 with a host-lookup message must make the activity finish.
		w.getWebViewClient().onReceivedError(a.webView, -2, "host lookup", PAGE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void xmlVideoReportsItsStopPositionOnFinish() throws Exception {
		// The parser gets a null context and runs synchronously through run(). Its controller is
		// then placed in PublicBean.tmpAction for the activity to read.
		ActionXmlParser parser = new ActionXmlParser(null, "http://ads.example/hodo/action");
		parser.setParams(new ArrayList(Arrays.asList(new BasicNameValuePair("appid", "77"))));
		parser.run();
		PublicBean.tmpAction = parser.getActionController();
		ADActivity a = start("xml_video", "url", VIDEO);
		shadowOf(a.videoView).getOnPreparedListener().onPrepared(prepared(12345));
		StandInServer.clearRequests();
		a.finish();
		// The stop position 12345 ms is reported in whole seconds: 12345 / 1000 = 12, so
		// play_time=12.
		assertEquals("POST http://ads.example/hodo/action_log appid=77&actiontype=video_finish&adid=H001&actionid=A1&bid=0&play_time=12",
				request("POST http://ads.example/hodo/action_log"));
	}

	@Test
	public void webVideoFromYoutubeGetsItsSourceAndKeepsThePageAfterTheEnd() throws Exception {
		// An empty controller replaces any tmpAction left by an earlier test.
		PublicBean.tmpAction = new ActionController();
		StandInServer.clearRequests();
		final ADActivity a = start("web_video", "youtube", "http://www.youtube.com/watch?v=h001");
		// videoView is only created after the video source request has been answered, so the test
		// waits for it.
		assertTrue(await(() -> a.videoView != null));
		// The YouTube URL is sent form-encoded in the path field.
		assertEquals("POST http://ads.example/hodo/video_src path=http%3A%2F%2Fwww.youtube.com%2Fwatch%3Fv%3Dh001",
				request("POST http://ads.example/hodo/video_src"));
		assertEquals(VIDEO, shadowOf(a.videoView).getVideoURIString());
		assertEquals(PAGE, shadowOf(a.webView).getLastLoadedUrl());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		shadowOf(a.videoView).getOnCompletionListener().onCompletion(null);
		// Completion sets completed but does not finish the activity, so the page stays on screen.
		assertTrue(a.completed);
		assertFalse(a.isFinishing());
	}

	@Test
	public void bannerClickOpensTheFullVideoAndItsEndClosesTheVideoBanner() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final HodoADView view = new HodoADView(host);
		final boolean[] got = { false };
		view.setListener(new HodoADListener() {
			public void onFailed(String message) {}
			public void onGetBanner() { got[0] = true; }
			public void onBannerChange() {}
		});
		view.requestAD("77");
		assertTrue(await(() -> got[0]));
		// Child 1 is the banner VideoView. When it completes it is removed, leaving one child.
		VideoView banner = (VideoView) view.getChildAt(1);
		shadowOf(banner).getOnCompletionListener().onCompletion(null);
		assertEquals(1, view.getChildCount());
		StandInServer.clearRequests();
		view.performClick();
		// The click must launch ADActivity with type video and the full video's path.
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(ADActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("video", next.getStringExtra("type"));
		assertEquals(VIDEO, next.getStringExtra("path"));
		// The click is also reported to the server with kind=1 and the ad's id.
		assertEquals("POST http://ads.example/hodo/kis kind=1&adid=H001", request("POST http://ads.example/hodo/kis"));
	}
}
