/*
 * Posts the error log text given as the first argument to the SDK error endpoint, and clears the
 * local log only when the server answers 1.
 */
package com.welvaren.net;

class ErrorUploadTask extends ErrorPostTask {
	private final Welvaren sdk;
	
	ErrorUploadTask(Welvaren sdk) {
		this.sdk = sdk;		
	}
	
	@Override
	protected String postError(String... value) {
		return Welvaren.postError(Welvaren.sContext, "http://stats.example/sdk_error.php", value[0], ".log");
	}
		
	@Override
	protected void onErrorPosted(String result) {
		if ("1".equalsIgnoreCase(result)) {
			ErrorLogger.clearLog();
		}
	}
}
