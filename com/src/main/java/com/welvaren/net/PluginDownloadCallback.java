/*
 * Routes the result of a package download. A package named "base" has its path passed to
 * Welvaren.onBaseDownloaded. Any other package is given the entry class com.welvaren.sdk.Plugin
 * and loaded through host.loadPlugin with the stored context and bundle. A null result or a
 * failure is only logged.
 */
package com.welvaren.net;

import android.content.Context;
import android.os.Bundle;

/**
 * 插件包下载回调
 */
class PluginDownloadCallback implements DownloadCallback {

    final Context context;
    final Bundle bundle;
    final Welvaren host;

    PluginDownloadCallback(Welvaren welvaren, Bundle bundle, Context context) {
        this.host = welvaren;
        this.bundle = bundle;
        this.context = context;
    }

    @Override
    public void onSuccess(LoadParams params) {
        if (params == null) {
            DebugLog.addLine(Welvaren.TAG, "dl null");
            return;
        }

        DebugUtil.debug("", "dl " + params.getName() + " ok");
        DebugLog.addLine(Welvaren.TAG, "dl " + params.getName() + " ok");
        if ("base".equals(params.getName())) {
            Welvaren.onBaseDownloaded(params.getPath());
        } else {
            params.setEntryClass("com.welvaren.sdk.Plugin");
            // Writes into the same Bundle object held since construction, so the loader receives
            // the package name under "name".
            this.bundle.putString("name", params.getName());
            this.host.loadPlugin(this.context, params, this.bundle);
        }
    }

    @Override
    public void onFailure() {
        DebugLog.addLine(Welvaren.TAG, "dl plugin failed");
        DebugUtil.debug("", "dl plugin failed");
    }
}
