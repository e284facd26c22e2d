/*
 * Receives the outcome of a dex load: a class loader, or a failure signal.
 */
package com.welvaren.net;

import dalvik.system.DexClassLoader;

public interface DexLoadCallback {
    void onSuccess(DexClassLoader loader);
    void onFailure();
}
