/*
 * Fetches an XML action list by posting request parameters to serverUrl on a background thread,
 * then turns it into ActionData records held by an ActionController. Callers set params and
 * listener, then call start(). The new thread runs run(): it strips any "adid" pair from the
 * params, opens the response stream through PostHttp, parses it, and reports to the listener with
 * onDone (carrying the action count) or onFailed (carrying the exception text). Parsing also
 * writes static Parameter fields that VideoTimmer later reads, and hands the same params list to
 * the controller.
 */
package com.alteto.xmlAction;

import android.content.Context;
import android.util.Xml;

import com.alteto.BaseWebView;
import com.alteto.listener.HttpListener;
import com.alteto.unit.Parameter;
import com.alteto.unit.PostHttp;
import com.alteto.unit.ReLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActionXmlParser implements Runnable {
	/**
	 * May stay null; run() checks it before each callback.
	 */
	HttpListener listener;
	private BaseWebView baseView;

	private InputStream inputStream = null;
	private XmlPullParser parser;

	private ActionController actionController;
	/**
	 * Raw list whose items are cast to BasicNameValuePair in remove(). The list is shared by
	 * reference, so remove() changes the caller's list and the controller gets the same list.
	 */
	private List params = null;
	private String serverUrl;

	public ActionXmlParser(Context context, String serverUrl) {
		this.serverUrl = serverUrl;
		actionController = new ActionController();
	}

	/**
	 * Reads inputStream once. HodoAD sets static Parameter values, each action element builds one
	 * ActionData, and its button children attach to that action. The stream is closed in finally
	 * whether or not parsing succeeds; a parse or read error is passed on to run().
	 */
	private void parseXml() throws XmlPullParserException, IOException {
		ReLog.d("VideoXml", "xmlParser");
		ActionData action = null;

		try {
			int evtType;
			// The controller gets the params list as it stands after run() has stripped "adid".
			actionController.setParams(params);
			parser = Xml.newPullParser();
			parser.setInput(inputStream, "utf-8");
			evtType = parser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("HodoAD")) {
						ReLog.d("PostHttp",
								"parser adid="
										+ parser.getAttributeValue(null, "adid"));
						actionController.setAdid(parser.getAttributeValue(null,
								"adid"));
						ReLog.d("PostHttp", "get adid="
								+ actionController.getAdid());

						String plays = parser.getAttributeValue(null,
								"play_check_time");
						String check = parser.getAttributeValue(null,
								"check_time");
						String isUploadVideoLog = parser.getAttributeValue(
								null, "isUploadVideoLog");
						// A missing or non-numeric attribute makes parseInt throw
						// NumberFormatException. The catches here do not handle it, but finally
						// still closes the stream and run() reports it through onFailed.
						Parameter.play_check_time = Integer.parseInt(plays);
						Parameter.check_time = Integer.parseInt(check);

						// Each ad's XML decides the flag; a missing attribute turns it off.
						Parameter.isUploadVideoLog = "true".equals(isUploadVideoLog);

					} else if (parser.getName().equals("action")) {
						// The current action stays in this local until its end tag, so the button
						// tags in between attach to it.
						action = new ActionData();
						action.setActionid(parser.getAttributeValue(null,
								"actionid"));
						action.setExeStr(parser.getAttributeValue(null,
								"exeStr"));
						// Both timing attributes must be integer strings, or the exception goes on
						// to run().
						action.setButtonShowTime(Integer.parseInt(parser
								.getAttributeValue(null, "buttonShowTime")));
						action.setButtonStart(Integer.parseInt(parser
								.getAttributeValue(null, "buttonStart")));
						ReLog.i("VideoXml", "action:"
								+ parser.getAttributeValue(null, "exeStr"));
					} else if (parser.getName().equals("button")) {
						// A button tag must sit inside an action tag; before the first action,
						// action is null and the call throws, which run() catches.
						String exeStr = parser.getAttributeValue(null, "exeStr");
						action.addButton(parser.getAttributeValue(null, "img"),
								exeStr, parser.getAttributeValue(null, "bid"));
					}

					break;

				case XmlPullParser.END_TAG:
					if (parser.getName().equals("action")) {
						// Adding on END_TAG rather than START_TAG stores each action only after
						// all its buttons are attached.
						actionController.addActionData(action);
					}
					break;
				}
				evtType = parser.next();
			}
		} catch (XmlPullParserException ex) {
			ReLog.d("VideoXml", "XmlPullParserException error:" + ex);
			throw ex;
		} catch (IOException ex) {
			ReLog.d("VideoXml", "IOException error:" + ex);
			throw ex;
		} finally {
			try {
				ReLog.w("VideoXml", "xmls.close()");
				// An error while closing is ignored so it cannot replace the parse result or
				// exception.
				inputStream.close();
			} catch (IOException ex) {
			}
		}
	}

	public ActionController getActionController() {
		return actionController;
	}

	public List getParams() {
		return params;
	}

	/**
	 * Removes every pair whose name equals key; does nothing when params is null.
	 */
	public void remove(String key) {
		if (params != null)
			for (int i = 0; i < params.size(); i++) {
				BasicNameValuePair tmp = (BasicNameValuePair) params.get(i);
				if (tmp.getName().equals(key))
					params.remove(i--);
			}
	}

	public void run() {
		ReLog.d("VideoXml", "serverURL:" + serverUrl);
		// The adid stored in the controller comes from the response's HodoAD tag, not from these
		// params.
		remove("adid");
		ReLog.d("VideoXml", "params:" + params);
		try {
			PostHttp getHttp = new PostHttp(serverUrl, params);
			inputStream = getHttp.requestInputStream();
			parseXml();
			if (listener != null)
				listener
						.onDone("VideoXml get size="
								+ actionController.getActionDataSize());

		} catch (Exception ex) {
			ReLog.e("VideoXml", " run getFile=" + ex);
			if (listener != null)
				listener.onFailed("" + ex);
		}
	}

	public void setBaseView(BaseWebView baseView) {
		this.baseView = baseView;
	}

	public void setListener(HttpListener listener) {
		this.listener = listener;
	}

	public void setParams(List params) {
		this.params = params;
	}

	/**
	 * Each call starts another thread on the same parser, stream field and controller.
	 */
	public void start() {
		new Thread(this).start();
	}
}
