/*
 * Receives the outcome of each plugin entry: success with its parameters, or failure.
 */
package com.welvaren.net;

public interface DownloadCallback {

	public void onSuccess(LoadParams info);
	
	public void onFailure();
}
