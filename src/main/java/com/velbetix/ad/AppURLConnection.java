package com.velbetix.ad;

import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class AppURLConnection {

	private static final String URL_CONNECTION = "AppURLConnection";

	public short responseCode = AppConnection.ERROR_CODE_INIT;
	/**
	 * Connect URL via Http
	 */
	public String connectToURL(String baseURL, String urlParams) {
		String responseBody = null;
		try {
			String requestURL = (baseURL + urlParams).replaceAll(" ", "%20");
			AppLog.i(URL_CONNECTION, "baseURL: " + baseURL);
			AppLog.i(URL_CONNECTION, "requestURL: " + requestURL);
			HttpGet httpGet = new HttpGet(requestURL);
	  
			HttpParams httpParams = new BasicHttpParams();
			/** Set the connection timeout. */
			HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
			/** Set the timeout for reading data. */
			HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
			 
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpResponse response = httpClient.execute(httpGet);
	
			if(response != null) {
				responseCode = (short)response.getStatusLine().getStatusCode();
				responseBody = EntityUtils.toString(response.getEntity());
				AppLog.i(URL_CONNECTION, "--------------------");
				AppLog.i(URL_CONNECTION, "response status: " + 
						response.getStatusLine().getStatusCode());				
				AppLog.i(URL_CONNECTION, "response size: " + responseBody.length());
				AppLog.i(URL_CONNECTION, "response: ");
				AppLog.i(URL_CONNECTION, "" + responseBody);
				AppLog.i(URL_CONNECTION, "--------------------");
			}
			else {
				responseCode = AppConnection.ERROR_CODE_CANNOT_CONNECT_SERVER;
			}
		}
		catch (HttpHostConnectException e) {
			responseCode = AppConnection.ERROR_CODE_CANNOT_CONNECT_HOST_CONNECT;
		}
		catch (SocketTimeoutException e) {
			responseCode = AppConnection.ERROR_CODE_CONNECT_TIMEOUT;
		}
		catch (Exception e) {
			responseCode = AppConnection.ERROR_CODE_CANNOT_CONNECT_SERVER;
			AppLog.e(URL_CONNECTION, "Exception: " + e.toString());
			System.out.println("Exception: " + e.toString());
			
		} 
		return responseBody;
	}
	
	/**
	 * Connect URL via Http
	 */
	public HttpResponse connectToURLForImage(String baseURL, String urlParams) {
		HttpResponse response = null;
		try {
			String requestURL = (baseURL + urlParams).replaceAll(" ", "%20");
			AppLog.i(URL_CONNECTION, "baseURL: " + baseURL);
			AppLog.i(URL_CONNECTION, "requestURL: " + requestURL);
			HttpGet httpGet = new HttpGet(requestURL);
	  
			HttpParams httpParams = new BasicHttpParams();
			/** Set the connection timeout. */
			HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
			/** Set the timeout for reading data. */
			HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
			 
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			response = httpClient.execute(httpGet);
		} catch (Exception e) {
			AppLog.e(URL_CONNECTION, "Exception: " + e.toString());
			System.out.println("Exception: " + e.toString());
			
		} 

		return response;
	}
}
