package com.alteto.unit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * Stand-in for the HODo ad SDK's PostHttp: a real HTTP POST of the form parameters
 * (BasicNameValuePair, URL-encoded UTF-8) to url. The given list is copied, so addParams does not
 * change the caller's list. URLs: see Parameter.
 */
public class PostHttp {
	private String url;
	private ArrayList params = new ArrayList();

	public PostHttp(String url, List params) {
		this.url = url;
		if (params != null)
			this.params.addAll(params);
	}

	public void addParams(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	/** Posts and returns the response body; an HTTP status other than 200 throws. */
	public InputStream requestInputStream() throws IOException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			NameValuePair pair = (NameValuePair) params.get(i);
			if (i > 0)
				body.append('&');
			body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK)
			throw new IOException("HTTP " + code + " " + url);
		return conn.getInputStream();
	}

	/** Posts and returns the response text, or "" when the request fails. */
	public String requestStr() {
		try {
			InputStream in = requestInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0)
				buf.write(b, 0, n);
			in.close();
			return buf.toString("UTF-8");
		} catch (IOException e) {
			ReLog.e("PostHttp", url + " " + e);
			return "";
		}
	}
}
