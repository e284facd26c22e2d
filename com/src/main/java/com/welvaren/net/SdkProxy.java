/*
 * Binds an Android component to a handler object loaded by class name from a dynamically obtained
 * class loader, then forwards calls to that handler by reflection. Each static factory builds a
 * proxy and runs one init method. That method picks the Plugin or Welvaren loader from a mode flag
 * or, for activities, from an intent extra, and constructs the matching SdkHandle class with the
 * component as its only argument. A failure is logged and leaves the handler null; after that, the
 * invoke methods only log a debug line.
 */
package com.welvaren.net;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

import dalvik.system.DexClassLoader;

public class SdkProxy {
	private SdkProxy() {
	}

	public static SdkProxy forActivity(Activity activity) {
		SdkProxy proxy = new SdkProxy();
		proxy.initActivity(activity);
		return proxy;
	}

	/**
	 * Both fields are set together, and the invoke methods act only when both are non-null.
	 */
	private Object handler;
	private Class handlerClass;

	/**
	 * Passes version 0, so the class name gets no suffix.
	 */
	public static SdkProxy forService(Service service, int useAssistant) {
        SdkProxy proxy = new SdkProxy();
	    proxy.initServiceLegacy(service, useAssistant);
        return proxy;
    }

    public static SdkProxy forReceiver(Context context, BroadcastReceiver receiver, int useAssistant) {
		SdkProxy proxy = new SdkProxy();
	    proxy.initReceiver(context, receiver, useAssistant);
        return proxy;
    }

    /**
     * A version above 0 appends V2 to the class name. For example, useAssistant 0 with version 2
     * loads com.welvaren.sdk.base.SdkHandleServiceV2. A mode other than 0 or 1 leaves the proxy
     * without a handler.
     */
    private void initService(Service service, int useAssistant, int version) {
        handlerClass = null;
        handler = null;
        ClassLoader loader = null;
        // Assistant mode has no null check after the fallback load, so a still-null loader throws
        // NullPointerException inside the try, where it is logged like any other failure.
        if (useAssistant == 1) {
            loader = Plugin.getInstance().getClassLoader();
			if (loader == null) {
				loader = Welvaren.getInstance().loadClassLoader(service.getApplicationContext());
			}
            try {
                String handlerClassName = "com.welvaren.sdk.assistant.SdkHandleService";
				if (version > 0) {
					handlerClassName += "V2";
				}
                handlerClass = loader.loadClass(handlerClassName);
                handler = handlerClass.getConstructor(Service.class).newInstance(service);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.logError(e);
            }
        } else if (useAssistant == 0) {
            loader = Welvaren.getInstance().getClassLoader();
			if (loader == null) {
				loader = Welvaren.getInstance().loadClassLoader(service.getApplicationContext());
			}
			// In base mode a missing loader returns early with only a debug message.
			if (loader == null) {
				DebugUtil.debug("initService", "loader = " + null);
				return ;
			}
            try {
                String handlerClassName = "com.welvaren.sdk.base.SdkHandleService";
				if (version > 0) {
					handlerClassName += "V2";
				}
                handlerClass = loader.loadClass(handlerClassName);
                handler = handlerClass.getConstructor(Service.class).newInstance(service);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.logError(e);
            }
        } else {
            handlerClass = null;
            handler = null;
            DebugUtil.debug("initService", "loader = " + loader);
        }
    }

	/**
	 * Passes version 2, so the V2 handler class is loaded.
	 */
	public static SdkProxy forServiceV2(Service service, int useAssistant) {
		SdkProxy proxy = new SdkProxy();
		proxy.initService(service, useAssistant, 2);
		return proxy;
	}

	private void initActivity(Activity activity) {
		Intent intent = activity.getIntent();
		// Without an intent the fields stay null, so every later invoke call does nothing.
		if (intent == null) {
			return;
		}
		// The _ssjj_from_ extra picks the loader. "assistant" uses Plugin's loader; "base" uses
		// Welvaren's loader, loading one if it is not yet available. Any other value, or a missing
		// extra, leaves the proxy without a handler.
		String fromStr = intent.getStringExtra("_ssjj_from_");
		handlerClass = null;
		handler = null;
		ClassLoader loader = null;
		if ("assistant".equals(fromStr)) {
			// No fallback load here; a null plugin loader throws inside the try and is logged.
			loader = Plugin.getInstance().getClassLoader();
			try {
                String handlerClassName = "com.welvaren.sdk.assistant.SdkHandleActivity";
				handlerClass = loader.loadClass(handlerClassName);
                handler = handlerClass.getConstructor(Activity.class).newInstance(activity);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.logError(e);
            }
		} else if ("base".equals(fromStr)) {
			loader = Welvaren.getInstance().getClassLoader();
			if (loader == null) {
				loader = Welvaren.getInstance().loadClassLoader(activity.getApplicationContext());
			}
            try {
                String handlerClassName = "com.welvaren.sdk.base.SdkHandleActivity";
                handlerClass = loader.loadClass(handlerClassName);
                handler = handlerClass.getConstructor(Activity.class).newInstance(activity);
			} catch (Exception e) {
				e.printStackTrace();
                ErrorLogger.logError(e);
			}
		} else {
            DebugUtil.debug("initActivity", "loader = " + loader);
		}
	}

	private void initReceiver(Context applicationContext, BroadcastReceiver broadcastReceiver, int type) {
        handlerClass = null;
        handler = null;
        DexClassLoader loader = null;
        // Type 1 uses the plugin loader and the assistant receiver class. Type 0 calls
        // loadClassLoader directly instead of checking getClassLoader first.
        if (type == 1) {
            loader = Plugin.getInstance().getClassLoader();
        } else if (type == 0) {
			loader = Welvaren.getInstance().loadClassLoader(applicationContext);
		} else {
			handlerClass = null;
			handler = null;
			DebugUtil.debug("initReceiver", "loader = " + loader);
			return;
		}

		if (loader != null) {
			try {
				String handlerClassName = "com.welvaren.sdk.base.SdkHandleReceiver";
				if (type == 1) {
					handlerClassName = "com.welvaren.sdk.assistant.SdkHandleReceiver";
				}
				handlerClass = loader.loadClass(handlerClassName);
				handler = handlerClass.getConstructor(BroadcastReceiver.class).newInstance(broadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
				ErrorLogger.logError(e);
			}
		} else {
			DebugUtil.debug("initReceiver", "loader = " + loader);
		}
	}

    private void initServiceLegacy(Service service, int useAssistant) {
        initService(service, useAssistant, 0);
    }

	/**
	 * getMethod finds only public no-argument methods, inherited ones included, so the handler
	 * must expose one with exactly this name.
	 */
	public void invoke2(String methodName) {
		try {
			if (handlerClass != null && handler != null) {
				Method method = handlerClass.getMethod(methodName);
				method.invoke(handler);
			} else {
                DebugUtil.debug("exec", "mObject = " + null);
			}
		} catch (Exception e) {
			e.printStackTrace();
            ErrorLogger.logError(e);
		}
	}
	
	
	/**
	 * parameterTypes must match the declared signature exactly for getMethod to find the method;
	 * args are then passed in the same order.
	 */
	public void invokeWithArgs(String methodName, Class[] parameterTypes, Object... args) {
		try {
			if (handlerClass != null && handler != null) {
				Method method = handlerClass.getMethod(methodName, parameterTypes);
				method.invoke(handler, args);
			} else {
                DebugUtil.debug("exec", "mObject = " + null);
			}
		} catch (Exception e) {
			e.printStackTrace();
            ErrorLogger.logError(e);
		}
	}
	/**
	 * Returns the method's result. It returns null when there is no handler, when lookup or
	 * invocation fails, or when the method is void.
	 */
	public Object invokeForResult(String methodName, Class[] parameterTypes, Object... args) {
		try {
			if (handlerClass != null && handler != null) {
				Method method = handlerClass.getMethod(methodName, parameterTypes);
				return method.invoke(handler, args);
			} else {
                DebugUtil.debug("exec", "mObject = " + null);
			}
		} catch (Exception e) {
			e.printStackTrace();
            ErrorLogger.logError(e);
		}
		return null;
	}

}
