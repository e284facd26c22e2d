/*
 * Calls into the FN SDK only through reflection, so there is no compile-time link to its classes.
 * The singleton's constructor looks up the log manager and params classes once. logEvent builds a
 * params object with event, eventname and eventvalue, appending the SDK and base versions to the
 * value, then passes it to the manager's logCustomEvent. openWebView and getChannelRid resolve
 * their classes on each call. Every failure is swallowed, which leaves null fields or empty
 * results.
 */
package com.welvaren.net;

import android.app.Activity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FnSdkProxy {
    private static FnSdkProxy instance = new FnSdkProxy();

    private Object fnLogManager;
    private Class fnLogClass;
    private Class fnParamsClass;

    /**
     * If a lookup fails, the fields after it stay null. logEvent's reflective call then throws
     * inside its own try, so logging does nothing.
     */
    private FnSdkProxy() {
        try {
            fnLogClass = Class.forName("com.ssjj.fnsdk.core.log2.FNLog2Manager");
            fnParamsClass = Class.forName("com.ssjj.fnsdk.core.SsjjFNParams");

            Method method = fnLogClass.getMethod("getInstance");
            fnLogManager = method.invoke(null);

        } catch (Throwable e) {
        }
    }

    public static FnSdkProxy getInstance() {
        return instance;
    }

    /**
     * Returns null if fnParamsClass is null or construction fails. If a put call fails partway, it
     * returns a partly filled object.
     */
    private Object buildEventParams(String event, String eventName, String eventValue) {
        Object params = null;

        try {
            String suffix = "|sdkver:3.7.33.0|basever:" + Welvaren.getBaseVersion();
            eventValue += suffix;

            params = fnParamsClass.newInstance();

            Method method = fnParamsClass.getMethod("put", String.class, String.class);

            method.invoke(params, "event", event);
            method.invoke(params, "eventname", eventName);
            method.invoke(params, "eventvalue", eventValue);
        } catch (Exception e) {
        }

        return params;
    }

    public void openWebView(Activity activity, String url) {
        try {
            Class klass = Class.forName("com.ssjj.fnsdk.core.SsjjFNParams");

            Object params = klass.newInstance();
            Method method = klass.getMethod("put", String.class, String.class);

            method.invoke(params, "webType", "kefu");
            method.invoke(params, "fullScreen", "true");
            method.invoke(params, "webUrl", url);

            klass = Class.forName("com.ssjj.fnsdk.core.SsjjFNSDK");
            method = klass.getMethod("getInstance");
            Object manager = method.invoke(null);

            // The invoke method is matched by exact parameter types, so the listener class must be
            // loadable even though null is passed as the listener.
            method = klass.getMethod("invoke", Activity.class, String.class,
                    Class.forName("com.ssjj.fnsdk.core.SsjjFNParams"),
                    Class.forName("com.ssjj.fnsdk.core.SsjjFNListener"));
            method.invoke(manager, activity, "showWebView", params, null);

        } catch (Exception e) {
        }
    }

    public void logSyhotEvent(String eventName, String eventValue) {
        logEvent("syhot", eventName, eventValue);
    }

    public void logEvent(String event, String eventName, String eventValue) {
        Object params = buildEventParams(event, eventName, eventValue);

        try {
            Method method = fnLogClass.getMethod("logCustomEvent", String.class, fnParamsClass);
            method.invoke(fnLogManager, event, params);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the static char field rid of ChannelEnv as a one-character string. It returns "" if
     * the class or field is missing or the field is not a char.
     */
    public String getChannelRid() {
        String rid = "";

        try {
            Field field = Class.forName("com.ssjj.fnsdk.core.log2.ChannelEnv").getField("rid");
            char c = field.getChar(null);
            rid = String.valueOf(c);
        } catch (Exception e) {
        }

        return rid;
    }
}
