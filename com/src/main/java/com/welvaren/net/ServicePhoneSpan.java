package com.welvaren.net;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable text span that dials the fixed service number through Welvaren.callPhone with the span's
 * activity.
 */
class ServicePhoneSpan extends ClickableSpan {
	private final Activity activity;
	private final Welvaren sdk;
	
	ServicePhoneSpan(Welvaren sdk, Activity activity) {
		this.sdk = sdk;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View widget) {
		Welvaren.callPhone(activity, Welvaren.SERVICE_PHONE);
	}
}
