/*
 * Tests for ActionXmlParser and VideoTimmer against StandInServer. fetch runs a parser on its own
 * thread and waits for its listener. It returns the outcome as "done …" or "failed …" and stores
 * the parsed controller in the static last. The parser tests check the request that is sent, the
 * parsed actions and buttons, and the Parameter statics it sets. They also check failure on a 404
 * and on a cut-off answer. The timer tests check that a timer restarted on a new player ticks once
 * a second, and that a stalled video triggers onTimeout and a video_log post.
 */
package com.alteto.xmlAction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.alteto.listener.HttpListener;
import com.alteto.unit.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActionXmlParserTest {
	/**
	 * Set by each fetch after the wait, so it holds the controller even when the fetch failed.
	 */
	static ActionController last;

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	/**
	 * start() runs the parser off the test thread. The loop sleeps up to 100 × 100 ms waiting for
	 * a listener call and returns null if none comes.
	 */
	static String fetch(String url, List params) throws Exception {
		ActionXmlParser parser = new ActionXmlParser(RuntimeEnvironment.getApplication(), url);
		parser.setParams(params);
		final String[] out = new String[1];
		parser.setListener(new HttpListener() {
			public void onDone(String m) { out[0] = "done " + m; }
			public void onFailed(String m) { out[0] = "failed " + m; }
		});
		parser.start();
		for (int i = 0; i < 100 && out[0] == null; i++) Thread.sleep(100);
		last = parser.getActionController();
		return out[0];
	}

	/**
	 * Returns the first matching request and does not idle the looper, so it suits only requests
	 * sent from background threads. It returns "none" after about 10 s.
	 */
	static String waitFor(String prefix) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (String r : StandInServer.requests()) if (r.startsWith(prefix)) return r;
			Thread.sleep(100);
		}
		return "none";
	}

	@Test
	public void parsesActionsAndButtonsFromServer() throws Exception {
		// Cleared first, so the assertTrue at the end proves the parser set it from the answer.
		Parameter.isUploadVideoLog = false;
		List params = new ArrayList();
		params.add(new BasicNameValuePair("adid", "X"));
		params.add(new BasicNameValuePair("appid", "77"));
		StandInServer.clearRequests();
		assertEquals("done VideoXml get size=1", fetch("http://ads.example/hodo/action", params));
		// adid is dropped from the request
		assertEquals("POST http://ads.example/hodo/action appid=77", waitFor("POST http://ads.example/hodo/action"));
		assertEquals("H001", last.getAdid());
		ActionData a = (ActionData) last.actionData.get(0);
		assertEquals("A1", a.actionid);
		assertEquals("openWeb|http://ads.example/hodo/landing.html", a.exeStr);
		assertEquals(5, a.buttonShowTime);
		assertEquals(2, a.buttonStart);
		assertEquals(2, a.buttons.size());
		// Each button is a String array of image URL, action and id.
		String[] b = (String[]) a.buttons.get(1);
		assertEquals("http://ads.example/hodo/img/b2.png|close|B2", b[0] + "|" + b[1] + "|" + b[2]);
		assertEquals(3, Parameter.play_check_time);
		assertEquals(5, Parameter.check_time);
		assertTrue(Parameter.isUploadVideoLog);
	}

	@Test
	public void missingActionPageReportsFailure() throws Exception {
		// Null params are allowed. The 404 reaches the listener as an IOException message.
		String out = fetch("http://ads.example/hodo-missing/action", null);
		assertTrue(out, out.startsWith("failed java.io.IOException: HTTP 404"));
		assertEquals(0, last.getActionDataSize());
		// an answer that breaks off inside an action fails too
		List params = new ArrayList();
		params.add(new BasicNameValuePair("appid", "78"));
		out = fetch("http://ads.example/hodo/action", params);
		assertTrue(out, out.startsWith("failed org.xmlpull.v1.XmlPullParserException"));
	}

	@Test
	public void timmerRestartedOnANewPlayerPollsOnceASecond() throws Exception {
		// A timer is started, reset onto a new player after 500 ms, and started again. Over about
		// 2.3 s the tick count must be at least 1 and no more than the whole seconds elapsed. For
		// example, 2300 ms gives 2 seconds, so 1 or 2 ticks pass, and extra ticks from the first
		// run would fail the test.
		VideoTimmer timmer = new VideoTimmer(RuntimeEnvironment.getApplication(), new MediaPlayer());
		timmer.setIsAction(true);
		timmer.start();
		Thread.sleep(500);
		timmer.reset(new MediaPlayer());
		long begin = System.currentTimeMillis();
		timmer.start();
		Thread.sleep(2300);
		int ticks = timmer.playSeconds;
		long seconds = (System.currentTimeMillis() - begin) / 1000;
		timmer.stop();
		assertTrue(ticks + " ticks in " + seconds + " s", ticks >= 1 && ticks <= seconds);
	}

	@Test
	public void timmerTimesOutAndPostsVideoLog() throws Exception {
		String url = "http://ads.example/hodo/video/h001.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(url);
		mp.prepare();
		mp.seekTo(1500);
		shadowOf(Looper.getMainLooper()).idle();
		// after 2 ticks the video must be at 3 s; it stands at 1 s
		Parameter.check_time = 2;
		Parameter.play_check_time = 3;
		VideoTimmer timmer = new VideoTimmer(RuntimeEnvironment.getApplication(), mp);
		timmer.setVide_url(url);
		timmer.setPlayType("banner");
		final String[] heard = { "" };
		timmer.setTimmerListener(new TimmerListener() {
			public void onContinue() { heard[0] += "continue"; }
			public void onTimeout() { heard[0] += "timeout"; }
		});
		StandInServer.clearRequests();
		timmer.start();
		String log = waitFor("POST http://ads.example/hodo/video_log");
		// Only onTimeout is heard; onContinue is never called.
		assertEquals("timeout", heard[0]);
		// vide_url is encoded twice (%253A), and play_state is the encoded form of "1|1|".
		assertTrue(log, log.contains("play_time=1&vide_url=http%253A%252F%252Fads.example%252Fhodo%252Fvideo%252Fh001.mp4&play_state=1%7C1%7C&"));
		assertTrue(log, log.contains("&playType=banner&"));
	}
}
