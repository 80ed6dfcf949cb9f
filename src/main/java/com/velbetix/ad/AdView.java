package com.velbetix.ad;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.velbetix.ad.controller.ActionManager;
import com.velbetix.ad.model.AdData;
import com.velbetix.ad.model.UserInfoData;

/**
 * Refreshes a display ad in the given layout from a background thread. Responses arrive through
 * the DisplayAdNotifier callbacks, and view changes are posted to mHandler.
 */
public class AdView implements DisplayAdNotifier {

	RelativeLayout adPanel;
	Context context;
	RelativeLayout.LayoutParams adLayoutParams;
	static long last_time = 0;

	public AdView(Context con, RelativeLayout layout) {
		this.context = con;
		this.adPanel = layout;

		// ㅁ 새로운 레이아웃 파라메터 생성
		adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
		adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	}

	public void onPause() {
		// ㅁ 스레드 상태를 검사하여 일시 중지한다.
		if (thread != null && thread.getStatus() == 0) {
			thread.onPause();
		}
	}

	public void onDestory() {
		// ㅁ 모든 레이아웃을 삭제하고 스레드를 종료시킨다. 일시 중지 상태면 재개시켜 종료되도록 한다.
		adPanel.removeAllViews();
		if (thread != null) {
			// The finish flag is set before resuming, so a thread woken from wait sees it at the
			// loop top and exits.
			thread.onFinished();
			if (thread.getStatus() == 1) {
				thread.onResume();
			}
		}
	}

	/**
	 * Bound to the thread that constructs this AdView; callbacks post view updates through it.
	 */
	final Handler mHandler = new Handler();
	// ㅁ adview
	View adView;
	// ㅁ 디스플레이 광고 갱신 여부
	boolean update_display_ad = false;
	// ㅁ 뷰 초기화
	boolean resetViews = false;

	// ㅁ display ad() 가 들어오면 바로 쓰레드가 살아난다.
	public void DisplayAd() {
		// ㅁ 현재 설정된 새로고침 시간으로 실행.
		DisplayAd(second);
	}

	// 화면 내에 적당한 광고를 검색하는 함수.
	// second는 새로고침 시간(초)
	public void DisplayAd(int second) {
		// ㅁ 재시도 시간 초기화.
		retryTime = 0;
		// second is static, so every AdView and its thread share one refresh interval. Values
		// below 3 are raised to 3, e.g. 1 becomes 3.
		AdView.second = second;
		// ㅁ 마지막 실행 시간 기록.
		last_time = System.currentTimeMillis();

		// ㅁ 최소 3초.
		if (AdView.second < 3)
			AdView.second = 3;
		if (thread != null && thread.getStatus() == 1) {
			// ㅁ 스레드가 일시 중지된 상태인 경우 다시 재개할 수 있다.
			thread.onResume();
		}

		// A paused thread is resumed instead of replaced; a second thread is never started.
		if (thread == null) {
			// ㅁ 스레드가 생성되지 않았으면 생성하여 시작한다.
			thread = new AdRefreshThread();
			thread.start();
		}
	}

	static int second = 10;

	AdRefreshThread thread = null;
	int retryTime = 0;

	// ㅁ 화면 내용 업데이트 여기서 수행
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateResultsInUi();
		}
	};

	// ㅁ 화면 내용 업데이트 여기서 수행
	final void updateResultsInUi() {
		if (resetViews) {
			// ㅁ 모든 레이아웃을 삭제한다.
			adPanel.removeAllViews();
			resetViews = false;
		}

		if (update_display_ad) {
			// ㅁ 모든 레이아웃을 삭제한다.
			adPanel.removeAllViews();

			// addView rejects a child that already has a parent, so detach it from any earlier
			// parent first.
			ViewParent vp = adView.getParent();
			if (vp instanceof ViewManager) {
				((ViewManager) vp).removeView(adView);
			}

			// ㅁ 레이아웃에 추가
			adPanel.addView(adView, adLayoutParams);

			System.out.println("adPanel = " + adPanel + "  adView = " + adView);

			update_display_ad = false;
		}
	}

	/** 광고를 검색하는 함수 */
	public void showADS() {
		// ㅁ 커넥션 객체를 가져와 광고를 요청한다. 결과는 이 객체가 리스너로 받는다.
		AppConnection.getInstance(context).getDisplayAd(this);
	}

	class AdRefreshThread extends Thread {
		private short finished = 0;
		private short stopThread = 0;
		private Object mPauseLock = null;

		public AdRefreshThread() {
			super();
			this.finished = 0;
			this.stopThread = 0;
			mPauseLock = new Object();
		}

		public void onFinished() {
			this.finished = 1;
		}

		public int getStatus() {
			int stat = 0;
			synchronized (mPauseLock) {
				stat = this.stopThread;
			}
			return stat;
		}

		public void onResume() {
			if (this.stopThread == 1) {
				synchronized (mPauseLock) {
					this.stopThread = 0;
					mPauseLock.notifyAll();
				}
			}
		}

		public void onPause() {
			synchronized (mPauseLock) {
				this.stopThread = 1;
			}
		}

		@Override
		public void run() {
			try {
				while (true) {
					if (finished != 0) {
						break;
					}
					// ㅁ 처리 상태
					if (AppConnection.getInstance(context).stateCode == AppConnection.ERROR_CODE_SUCCEED) {
						System.gc();
						// ㅁ 상태코드가 SUCCEED면 show 광고 실행한다.
						showADS();
						// ㅁ 쓰레드 정지시간은 설정된 새로고침 시간
						sleep(second * 1000);
					} else {
						// ㅁ 처리 상태
						int code = AppConnection.getInstance(context).stateCode;

						// While the connection is initialising, it is polled every 100 ms.
						if (code == AppConnection.ERROR_CODE_INIT) {
							// ㅁ 초기화 중이면 0.1 초 sleep 후 다시 검사함.
							sleep(100);
							
						} else if (code != AppConnection.ERROR_CODE_SUCCEED) {
							// Backoff grows by 20 s per failure and is capped at 100 s, e.g. the
							// third failure sleeps 60000 ms. Only DisplayAd resets retryTime.
							retryTime++;
							if (retryTime > 5)
								retryTime = 5;
							// ㅁ 재시도 횟수만큼 대기한 뒤 runTime()을 호출한다.
							sleep((retryTime * 20000));
							AppConnection.getInstance(context).runTime();
						}
					}

					// ㅁ 일시 중지 상태면 재개될 때까지 대기한다.
					synchronized (mPauseLock) {
						try {
							// A pause takes effect only here, after the current request and sleep
							// finish.
							if (stopThread == 1) {
								mPauseLock.wait();
							}
						} catch (InterruptedException ex) {
						}
					}
				}

			} catch (Exception e) {
			}

		}
	}

	// ㅁ 디스플레이 광고 응답을 받아서 광고를 보여주고 노출 정보를 전송한다.
	@Override
	public void getDisplayAdResponse(View v, AdData adData) {
		// Stored before posting, because the posted runnable reads adView and the flag later.
		adView = v;
		update_display_ad = true;

		// ㅁ handler start msg run
		mHandler.post(mUpdateResults);

		// The impression is reported only when adData is non-null; the view is shown either way.
		if (adData != null) {
			// ㅁ 수신한 광고가 있다면...
			UserInfoData information = new UserInfoData();
			information.setActionType(UserInfoData.ACTION_TYPE_IMPRESSION);
			information.setAppID(AppConnection.getAppID());
			information.setAdType(UserInfoData.AD_TYPE_BANNER);
			information.setAdID(adData.getAdID());
			information.setCY("");
			information.setLat("");
			information.setLon("");
			information.setAdLayout(adData.getLayoutNo());
			information.setTime(AppConnection.getTimeNow());
			information.setUserID(AppConnection.getDeviceID());
			information.setContent(adData.getClickURL());

			ActionManager.actionASync(null, information);
		}
	}

	// ㅁ 화면에 보여줄 디스플레이 ad 실패 했을경우
	@Override
	public void getDisplayAdResponseFailed(String Msg) {
		// ㅁ handler에 리셋 handler 실행
		resetViews = true;
		// On failure the layout is emptied on the next handler run.
		mHandler.post(mUpdateResults);
	}

}
