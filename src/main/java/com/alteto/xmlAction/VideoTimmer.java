/*
 * Polls the playback position of a MediaPlayer, or else a VideoView, once a second on its own
 * thread. Each whole-second position is added to result and the largest is kept in maxSec. Once
 * the tick count reaches Parameter.check_time, the position is compared with
 * Parameter.play_check_time, and TimmerListener gets onTimeout or onContinue. finish() posts the
 * collected figures to Parameter.video_log. The volatile flags running, isPause and thread let
 * start, stop, pause and reset, called from other threads, steer the loop.
 */
package com.alteto.xmlAction;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.alteto.unit.HodoDevice;
import com.alteto.unit.Parameter;
import com.alteto.unit.PostHttp;
import com.alteto.unit.ReLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class VideoTimmer implements Runnable {
	volatile boolean running = true;
	/**
	 * Positions in seconds, each followed by "|", e.g. "0|1|2|".
	 */
	public String result = "";
	public String vide_url = "";
	/**
	 * Counts unpaused ticks, not seconds of media played.
	 */
	int playSeconds = 0;
	public int maxSec = 0;
	private volatile boolean isPause = false;
	/**
	 * The thread that owns the loop. A loop whose thread no longer matches returns.
	 */
	private volatile Thread thread;

	VideoView videoView;
	MediaPlayer mediaPlayer;

	private String playType = "";
	public TimmerListener timeerListener;
	private boolean isAction = false;
	Context context;

	public VideoTimmer(Context context, MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
		this.context = context;
	}

	public VideoTimmer(Context context, VideoView videoView) {
		this.videoView = videoView;
		this.context = context;
	}

	/**
	 * Runs the network request on the calling thread. Its play_time is maxSec, while playSeconds
	 * is only logged.
	 */
	final void finish() {
		ReLog.d("pingtest", "timmer finish");
		PostHttp log;
		try {
			log = new PostHttp(Parameter.video_log, null);
			log.addParams("play_time", "" + maxSec);
			log.addParams("vide_url", URLEncoder.encode(vide_url, "UTF-8"));
			log.addParams("play_state", result);
			log.addParams("networkstate", HodoDevice.WifyOr3G(context));
			log.addParams("sdkversion", "1.4.6");
			log.addParams("os", "android");
			log.addParams("playType", playType);
			log.addParams("mobileType", android.os.Build.MODEL);
			ReLog.d("pingtest", "play_time=" + playSeconds);
			ReLog.d("pingtest", "video_log VideoTimmer requestStr:"
					+ log.requestStr());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			ReLog.e("pingtest", "finish :" + e);
		}

	}

	/**
	 * Clears running so the loop ends at its next check. The log is sent on a new thread only when
	 * the XML turned uploading on.
	 */
	public void doFinish() {
		ReLog.d("pingtest", "doFinish");
		running = false;
		if (Parameter.isUploadVideoLog) {
			new Thread() {
				public void run() {
					finish();
				};
			}.start();
		}
	}

	public String getPlayType() {
		return playType;
	}

	public String getVide_url() {
		return vide_url;
	}

	public void pause() {
		ReLog.d("pingtest", "pause");
		isPause = true;
	}

	/**
	 * Ends the current loop; the new player is polled once start() runs again.
	 */
	public void reset(MediaPlayer mediaPlayer) {
		running = false;
		this.mediaPlayer = mediaPlayer;
	}

	public void resume() {
		ReLog.d("pingtest", "resume");
		isPause = false;
	}

	public void run() {
		while (running) {
			try {
				// Sleeping first means the first sample comes one second after start().
				Thread.sleep(1000);
				// a start() after reset() hands the polling to a new thread
				if (thread != Thread.currentThread())
					return;
				if (!isPause) {
					int playTime = 0;
					if (mediaPlayer != null) {
						// Integer division truncates milliseconds: 2999 ms gives 2.
						playTime = mediaPlayer.getCurrentPosition() / 1000;
					} else if (videoView != null) {
						playTime = videoView.getCurrentPosition() / 1000;
					} else {
						// With no player and no view, this tick still adds a 0 to result before
						// the loop stops.
						running = false;
					}
					if (playTime > maxSec)
						maxSec = playTime;
					playSeconds++;
					result += playTime + "|";
					if (!isAction) {
						// after check_time ticks the video must have reached play_check_time
						if (playSeconds == Parameter.check_time) {
							if (playTime < Parameter.play_check_time) {
								if (timeerListener != null)
									timeerListener.onTimeout();
								running = false;
								// On timeout the log is sent directly, whatever isUploadVideoLog
								// says.
								finish();
								return;
							} else {
								if (timeerListener != null)
									timeerListener.onContinue();
							}
						}
					} else {
						ReLog.d("pingtest", "is action continue!");
					}
				}
				// Checked even while paused. Once more than 30 ticks are counted, doFinish ends
				// the loop.
				if (playSeconds > 30) {
					doFinish();
				}

			} catch (IllegalStateException e) {
				ReLog.e("pingtest", "IllegalStateException run:" + e);
				doFinish();
			} catch (Exception e) {
				running = false;
				ReLog.e("pingtest", "Exception run:" + e);
				doFinish();
			}
		}
	}

	/**
	 * When true, the check_time test is skipped and polling goes on.
	 */
	public void setIsAction(boolean isAction) {
		this.isAction = isAction;
	}

	public void setPlayType(String playType) {
		this.playType = playType;
	}

	public void setTimmerListener(TimmerListener timmerlistener) {
		this.timeerListener = timmerlistener;
	}

	public void setVide_url(String vide_url) {
		this.vide_url = vide_url;
	}

	/**
	 * Counters are reset and running is set true before the thread starts, so an earlier stop()
	 * does not end the new loop; a loop still running from an earlier start() ends.
	 */
	public void start() {
		playSeconds = 0;
		result = "";
		Thread t = new Thread(this);
		thread = t;
		running = true;
		t.start();
	}

	public void stop() {
		running = false;
		ReLog.i("pingtest", "stop");
	}
}
