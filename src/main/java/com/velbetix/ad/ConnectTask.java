package com.velbetix.ad;

import android.os.AsyncTask;

class ConnectTask extends AsyncTask<Void, Void, Boolean> {

	final AppConnection appConnection;
	
	ConnectTask(AppConnection appConnection) {
		this.appConnection = appConnection;
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		boolean returnValue = false;
		String connectResponse = null;

		connectResponse = AppConnection.appURLConnection.connectToURL(
				AppConnection.SERVICE_URL + AppConnection.CONNECT_URL_PATH, appConnection.urlParams);

		if (connectResponse != null) {
			connectResponse = connectResponse.trim();
			returnValue = appConnection.handleConnectResponse(connectResponse);
		} else {
			appConnection.stateCode = AppConnection.appURLConnection.responseCode;
		}
		return returnValue;
	}
}
