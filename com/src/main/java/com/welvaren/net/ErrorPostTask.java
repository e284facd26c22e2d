/*
 * Posts an error text in the background to a fixed report URL through Welvaren.postError, using
 * Welvaren.sContext. It then hands the returned string to onErrorPosted on the main thread, which
 * is empty here so subclasses can override it.
 */
package com.welvaren.net;

import android.os.AsyncTask;

class ErrorPostTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... strings) {
        // Only the first argument is sent; any others are ignored.
        return postError(strings[0]);
    }

    protected String postError(String... strings) {
        return Welvaren.postError(Welvaren.sContext, "http://report.example/sdk_error.php", strings[0]);
    }

    @Override
    protected void onPostExecute(String str) {
        onErrorPosted(str);
    }

    protected void onErrorPosted(String str) {
    }
}
