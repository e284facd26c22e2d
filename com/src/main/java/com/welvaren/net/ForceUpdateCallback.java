/*
 * Drives the force-update dialog from request callbacks. Progress updates the bar, while data or a
 * successful result enters the game. A failed result shows its message with the request id and
 * error detail, a timeout resets the dialog, and finish shows a no-network message.
 */
package com.welvaren.net;

import android.content.Context;

class ForceUpdateCallback implements RequestCallback {
	private final Context context;
	
	ForceUpdateCallback(Context context) {
		this.context = context;
	}
	
	@Override
	public void onTimeout() {
		Welvaren.getInstance().getForceUpdateDialog().reset();

	}

	@Override
	public void onData(int id, LoadParams params) {
		// onData closes the dialog before entering the game; a successful onResult enters without
		// closing it.
		Welvaren.getInstance().getForceUpdateDialog().dismiss();
		Welvaren.enterGame(context);
	}

	@Override
	public void onResult(int id, String message, boolean isSuccess) {
		if (isSuccess) {
			Welvaren.enterGame(context);
		} else {
			// Type 2 with the request id as code is the same type that
			// ExceptionDialogCallback.onDialogAction checks before it opens the app settings.
			Welvaren.getInstance().getForceUpdateDialog().showMessage(message, 2, id);
			Welvaren.getInstance().getForceUpdateDialog().showDetail(Welvaren.getErrorDetail(context, id));
		}
	}

	@Override
	public void onProgress(Integer progress) {
		Welvaren.getInstance().getForceUpdateDialog().setProgress(progress);
	}

	@Override
	public void onFinish() {
		Welvaren.getInstance()
				.getForceUpdateDialog()
				.showMessage("当前<font color=#E0B684>网络未连接</font>，请退出<font color=#E0B684>检查</font>您的网络链接设置。<font color=#E0B684>启用</font>网络后进入游戏重试",
						1, 0);
	}

}
