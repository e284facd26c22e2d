/*
 * Forwards Activity lifecycle events to a handler class loaded by reflection from a supplied
 * ClassLoader. The lazily created singleton keeps the handler's Class and instance. loadHandler
 * must succeed before the dispatch methods do anything, since each one calls the handler's
 * matching method by name and returns its Boolean result. With no handler, or when reflection or
 * the handler throws, dispatch returns false, and thrown exceptions are passed to
 * ErrorReporter.report.
 */
package com.welvaren.net;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PluginBridge {

    private static PluginBridge instance;
    private Class handlerClass;
    private Object handlerInstance;

    private PluginBridge() {
    }

    public static PluginBridge getInstance() {
        if (instance == null) {
            instance = new PluginBridge();
        }
        return instance;
    }

    protected void loadHandler(ClassLoader classLoader) {
        try {
            Log.i("TAG", "== onCreate, getIntent() 55== ");
            // Clearing both fields first means a failed load leaves no handler at all, rather than
            // the previous one.
            this.handlerClass = null;
            this.handlerInstance = null;
            this.handlerClass = classLoader.loadClass("com.welvaren.sdk.base.handler.EventBaseHandler");
            // The handler object comes from the loaded class's no-argument getInstance method.
            this.handlerInstance = this.handlerClass.getMethod("getInstance").invoke(this.handlerClass);
            Log.i("TAG", "== onCreate, getIntent() 66== ");
        } catch (Exception e) {
            Log.i("TAG", "== onCreate, getIntent() 77== ");
            e.printStackTrace();
        }
    }

    public boolean dispatchActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            if (!(this.handlerInstance == null || this.handlerClass == null)) {
                // A null return from the handler fails the unboxing to boolean. That exception is
                // caught here too, so the result is false.
                return (Boolean) this.handlerClass.getMethod("doOnActivityResult", int.class, int.class, Intent.class).invoke(this.handlerInstance, requestCode, resultCode, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
        return false;
    }

    public boolean dispatchCreate(Context context, Intent intent, Bundle bundle) {
        try {
            if (this.handlerInstance == null || this.handlerClass == null) {
                Log.i("TAG", "== onCreate, getIntent() 44== ");
            } else {
                // Same lookup pattern: the method is found by name and parameter types on every
                // call, so a renamed or re-typed handler method surfaces as a caught exception and
                // false.
                return (Boolean) this.handlerClass.getMethod("doOnCreate", Context.class, Intent.class, Bundle.class).invoke(this.handlerInstance, context, intent, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
        return false;
    }

    public boolean dispatchNewIntent(Intent intent) {
        try {
            if (!(this.handlerInstance == null || this.handlerClass == null)) {
                return (Boolean) this.handlerClass.getMethod("doOnNewIntent", Intent.class).invoke(this.handlerInstance, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
        return false;
    }
}
