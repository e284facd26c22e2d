/*
 * When a post returns 1, clears the saved login log by storing an empty string.
 */
package com.welvaren.net;

class LoginResultTask extends ErrorPostTask {
	private final Welvaren sdk;
	
	LoginResultTask(Welvaren sdk) {
		this.sdk = sdk;		
	}
	
	@Override
	protected void onErrorPosted(String result) {
		if ("1".equalsIgnoreCase(result)) {
			Welvaren.saveLoginLog(Welvaren.sContext, "");
		}
	}
}
