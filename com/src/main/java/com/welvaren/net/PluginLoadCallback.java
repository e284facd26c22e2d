/*
 * Finishes loading a plugin once its dex class loader is ready. The Plugin singleton is attached
 * to the package and loader, then initialised with the context and bundle, then told it is in a
 * test environment when Welvaren.apiHost contains "api-test". Only after those steps succeed is
 * Welvaren.pluginLoaded set and host.pluginListener notified. A null loader is only logged.
 */
package com.welvaren.net;

import android.content.Context;
import android.os.Bundle;

import dalvik.system.DexClassLoader;

/**
 * 插件包加载完成回调
 */
class PluginLoadCallback implements DexLoadCallback {

    final Context context;
    final Bundle bundle;
    final LoadParams plugin;
    final Welvaren host;

    PluginLoadCallback(Welvaren welvaren, LoadParams plugin, Context context, Bundle bundle) {
        this.host = welvaren;
        this.plugin = plugin;
        this.context = context;
        this.bundle = bundle;
    }

    @Override
    public void onSuccess(DexClassLoader dexClassLoader) {
        if (dexClassLoader != null) {
            try {
                // If attach, init or the apiHost check throws, the catch logs and reports the
                // exception, and pluginLoaded stays unset with no listener call.
                Plugin.getInstance().attach(this.plugin, dexClassLoader);
                Plugin.getInstance().init(this.context, this.bundle);
                Plugin.getInstance().setTestEnv(Welvaren.apiHost.contains("api-test"));
                DebugLog.addLine(Welvaren.TAG, "load " + this.plugin.getName() + " end");
                DebugUtil.debug("", "load " + this.plugin.getName() + " end");
                Welvaren.pluginLoaded = true;
                if (this.host.pluginListener != null) {
                    this.host.pluginListener.onSuccess();
                }
            } catch (Exception e) {
                // The plugin may be null here, so its name is replaced by an empty string in the
                // log line.
                DebugLog.addLine(Welvaren.TAG, "load " + (this.plugin != null ? this.plugin.getName() : "") + " Exception " + e.getMessage());
                e.printStackTrace();
                ErrorReporter.report(e);
            }
        } else {
            DebugUtil.debug("", "load " + (this.plugin == null ? "" : this.plugin.getName()) + " loader null");
            DebugLog.addLine(Welvaren.TAG, "load " + (this.plugin != null ? this.plugin.getName() : "") + " loader null");
        }
    }

    @Override
    public void onFailure() {
        // Failure produces only the debug print, with no DebugLog line.
        DebugUtil.debug("", "load fail");
    }
}
