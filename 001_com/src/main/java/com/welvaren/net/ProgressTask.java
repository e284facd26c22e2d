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
        this.dialog.dismiss();
    }

    /**
     * The first value is read and discarded; an empty array or a null element throws.
     */
    @Override
    protected void reportProgress(Integer... values) {
        values[0].intValue();
    }

    /**
     * Only a null result passes the Void cast. The dialog is dismissed on every completion.
     */
    @Override
    protected void onPostExecute(Object result) {
        dismissDialog((Void) result);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        reportProgress((Integer[]) values);
    }
}
