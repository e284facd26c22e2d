/*
 * A download task that owns a ProgressDialog and dismisses it when the download finishes.
 * Construction passes the context and download callback on to PluginDownloader. Progress updates
 * are routed through reportProgress.
 */
package com.welvaren.net;

import android.app.ProgressDialog;
import android.content.Context;

class ProgressTask extends PluginDownloader {

    final ProgressDialog dialog;
    final Welvaren host;
    int progress = 0;

    ProgressTask(Welvaren welvaren, Context context, DownloadCallback downloadCallback, ProgressDialog progressDialog) {
        super(context, downloadCallback);
        this.host = welvaren;
        this.dialog = progressDialog;
    }

    protected void dismissDialog(Void result) {
        // The dialog must be non-null, because dismiss is called on it without a check.
        this.dialog.dismiss();
    }

    @Override
    protected void reportProgress(Integer... values) {
        values[0].intValue();
    }

    /**
     * The dialog is dismissed on every completion.
     */
    @Override
    protected void onPostExecute(Void result) {
        dismissDialog(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }
}
