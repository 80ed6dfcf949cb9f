package com.alteto.listener;

/* Stand-in for the HODo ad SDK's HttpListener: outcome of a background request. */
public interface HttpListener {
	void onDone(String message);

	void onFailed(String message);
}
