/*
 * Holds one package entry. requestConfig writes the package-private fields directly from the JSON,
 * and the getters expose them to the loaders.
 */
package com.welvaren.net;

import android.content.Context;

import java.io.File;

/**
 * One package of the plugin config. Its jar is unzipped to files/<name>/<name>.jar.
 */
public class LoadParams {
    String name;
    String type;
    String url;
    String fileName;
    String md5;
    String signature;
    String path;
    String entryClass;

    LoadParams(Context context, String name) {
        this.name = name;
        // The path follows from the name alone. For example, "assistant" gives
        // <files>/assistant/assistant.jar, which is where unzip places that package's jar entry.
        this.path = new File(context.getFilesDir(), name + "/" + name + ".jar").getAbsolutePath();
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMd5() {
        return md5;
    }

    public String getSignature() {
        return signature;
    }

    public String getPath() {
        return path;
    }

    public String getEntryClass() {
        // Stays null until setEntryClass is called, because the constructor and requestConfig
        // never set it.
        return entryClass;
    }

    public void setEntryClass(String entryClass) {
        this.entryClass = entryClass;
    }
}
