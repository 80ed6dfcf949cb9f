package com.alteto.unit;

/*
 * Stand-in for the HODo ad SDK's Parameter (its shared settings). Called members only.
 * The HODo stand-ins talk to the stand-in ad server at http://ads.example/hodo/ (stubs/hosts maps
 * ads.example to 127.0.0.1). Every request is an HTTP POST with a form body
 * (application/x-www-form-urlencoded, UTF-8):
 *   /hodo/get_ad     appid                     -> XML <HodoAD adid="" type="image|video" src="" click=""/>
 *                                                 (HodoADView.requestAD; click is the full video URL)
 *   /hodo/action     (the parser's params)     -> action XML:
 *                    <HodoAD adid="" play_check_time="N" check_time="N" isUploadVideoLog="true|false">
 *                      <action actionid="" exeStr="" buttonShowTime="N" buttonStart="N">
 *                        <button img="" exeStr="" bid=""/> ...
 *                      </action> ...
 *                    </HodoAD>                    (ActionXmlParser, URL given by its creator)
 *   /hodo/action_log params + actiontype=video_finish, adid, actionid, bid, play_time -> any text
 *                                                 (VideoFinishThread via ActionController.video_finish)
 *   /hodo/video_log  play_time, vide_url, play_state, networkstate, sdkversion, os, playType,
 *                    mobileType                -> any text (VideoTimmer)
 *   /hodo/video_src  path                      -> plain text: the playable video URL for path,
 *                                                 404 when there is none (VideoSrc)
 *   /hodo/kis        kind, adid                -> any text (kisdomw, the click record)
 */
import android.content.Context;

public class Parameter {
	public static final String server = "http://ads.example/hodo/";
	public static final String ad_url = server + "get_ad";
	public static final String action_url = server + "action_log";
	public static final String video_log = server + "video_log";
	public static final String video_src = server + "video_src";
	public static final String kis_url = server + "kis";

	public static boolean isAdActivity = false;
	public static boolean isUploadVideoLog = false;
	public static int play_check_time = 0;
	public static int check_time = 0;

	/** Records an ad event (kind 1 is a click) for adid, posted on its own thread. */
	public static void kisdomw(Context context, final int kind, final String adid) {
		new Thread() {
			public void run() {
				PostHttp http = new PostHttp(kis_url, null);
				http.addParams("kind", "" + kind);
				http.addParams("adid", adid);
				ReLog.d("Parameter", "kisdomw " + http.requestStr());
			}
		}.start();
	}
}
