/*
 * Loads a dex off the main thread through DexLoader.load with the first LoadParams passed to
 * execute. Back on the main thread, it hands a non-null loader to onSuccess and reports a null one
 * through onFailure.
 */
package com.welvaren.net;

import android.content.Context;
import android.os.AsyncTask;

import dalvik.system.DexClassLoader;

/**
 * @Description 加载Dex
 */

public class DexLoadTask extends AsyncTask {

    private Context context;
    private DexLoadCallback callback;

    public DexLoadTask(Context context, DexLoadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Only the first LoadParams is used. An empty array throws ArrayIndexOutOfBoundsException on
     * the background thread.
     */
    protected DexClassLoader loadDex(LoadParams... params) {
        return DexLoader.load(context, params[0]);
    }


    protected void notifyResult(DexClassLoader dexClassLoader) {
        super.onPostExecute(dexClassLoader);
        // A null callback drops the result silently; a null loader counts as failure.
        if (callback != null && dexClassLoader != null) {
            callback.onSuccess(dexClassLoader);
        } else if (callback != null) {
            callback.onFailure();
        }
    }


    @Override
    protected Object doInBackground(Object[] objects) {
        // The cast expects execute to receive a LoadParams first; any other type throws
        // ClassCastException on the background thread.
        return loadDex((LoadParams) objects[0]);
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyResult((DexClassLoader) o);
    }

}
