package com.welvaren.net;

import android.content.Context;
import android.os.Bundle;

import java.util.Observer;

import dalvik.system.DexClassLoader;

/**
 * The loaded extra plugin: its class loader and an instance of its entry class, reached by
 * reflection.
 */
public class Plugin {
    private static final Plugin instance = new Plugin();

    private DexClassLoader classLoader;
    private Object entry;

    public static Plugin getInstance() {
        return instance;
    }

    public DexClassLoader getClassLoader() {
        return classLoader;
    }

    public void attach(LoadParams params, DexClassLoader loader) throws Exception {
        classLoader = loader;
        entry = loader.loadClass(params.getEntryClass()).getConstructor().newInstance();
    }

    /**
     * The entry reports back through the observer, see Welvaren.onObserverUpdate.
     */
    public void init(Context context, Bundle bundle) throws Exception {
        entry.getClass().getMethod("init", Context.class, Bundle.class, Observer.class)
                .invoke(entry, context, bundle, new WelvarenObserver());
    }

    public void setTestEnv(boolean testEnv) throws Exception {
        entry.getClass().getMethod("setTestEnv", boolean.class).invoke(entry, testEnv);
    }
}
