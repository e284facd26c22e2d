package com.welvaren.net;

public interface DownloadCallback {

	public void onSuccess(PluginInfo info);
	
	public void onFailure();
}
