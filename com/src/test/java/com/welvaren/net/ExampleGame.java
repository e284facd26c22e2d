/*
 * Drives the public API the way a game would, against a local ConfigServer that serves a temporary
 * directory. It stages base and assistant packages on the server and also already unzipped in the
 * app's files directory, writes a config listing them, and then calls init, authorize, switchUser,
 * loadPlugins and uploadPicture in turn. Every listener appends to lines, and waitFor blocks until
 * the line count reaches the total expected after each step, so the steps run one after another.
 */
package com.welvaren.net;

import android.app.Activity;
import android.os.Bundle;

import com.welvaren.stubs.ConfigServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: plays the game's part under Robolectric against the config server stand-in and
 * prints what each listener gets. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * A copy-on-write list, because listeners may print from other threads while waitFor reads the
     * size.
     */
    private final List<String> lines = new CopyOnWriteArrayList<>();

    @Test
    public void play() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File site = Files.createTempDirectory("site").toFile();
        ConfigServer server = new ConfigServer(site);
        Welvaren.apiHost = server.getUrl();
        Welvaren.gameId = "1001";
        Welvaren.od = "example";
        // Both packages are served, and left as a finished download leaves them, behind the
        // signature check: files/<name>.zip unzipped to files/<name>/<name>.jar.
        String list = "";
        for (String name : new String[]{"base", "assistant"}) {
            // The outer zip holds name/name.jar, which is itself a zip containing a classes.dex
            // made of the name's bytes.
            byte[] zip = ShellCase.zip(name + "/" + name + ".jar", ShellCase.zip("classes.dex", name.getBytes()));
            Files.write(new File(site, name + ".zip").toPath(), zip);
            // The same zip is placed in the app's files directory and unzipped, so
            // files/<name>/<name>.jar exists without any download.
            Files.write(DexLoader.getFile(activity, name + ".zip").toPath(), zip);
            DexLoader.unzip(DexLoader.getFile(activity, name + ".zip"), activity.getFilesDir().getPath());
            // Each entry uses the field names requestConfig reads: name, type, url, file, md5 and
            // sign.
            list += (list.isEmpty() ? "" : ",") + "{\"name\":\"" + name + "\",\"type\":\"2\",\"url\":\""
                    + server.getUrl() + "/" + name + ".zip\",\"file\":\"" + name + ".zip\",\"md5\":\""
                    + DexLoader.getFileMd5(site + "/" + name + ".zip") + "\",\"sign\":\"unsigned\"}";
        }
        // Code 0 with both entries in the list gives the config response the shell fetches from
        // apiHost + "/config".
        Files.writeString(new File(site, "config").toPath(), "{\"code\":0,\"msg\":\"\",\"list\":[" + list + "]}");
        Welvaren sdk = Welvaren.getInstance();

        sdk.init(activity, (state, msg) -> print("init: state " + state + ", " + msg));
        // The counts are cumulative: one line after init, two after authorize and three after
        // switchUser.
        waitFor(1);
        sdk.authorize(activity, new LoginPrinter("authorize"));
        waitFor(2);
        sdk.switchUser(activity, new LoginPrinter("switchUser"));
        waitFor(3);

        Bundle bundle = new Bundle();
        sdk.loadPlugins(activity, bundle, () -> print("plugins: onSuccess, loaded " + bundle.getString("name")));
        // The step is complete once the DebugLog group for the tag records the refused assistant
        // entry.
        ShellCase.waitFor(() -> DebugLog.dumpGroup(Welvaren.TAG).contains("dl check assistant failed"));
        print("plugins: the signature check refused the config's entries, as no key here signs them");
        // The assistant plugin handed on as a finished download hands it, behind that check.
        new PluginDownloadCallback(sdk, bundle, activity).onSuccess(new LoadParams(activity, "assistant"));
        // Still cumulative, so this waits for the lines that follow on from the loaded plugin.
        waitFor(6);

        File picture = new File(activity.getCacheDir(), "avatar.png");
        // 10000 zero bytes make a picture large enough for progress reports to have something to
        // count.
        Files.write(picture.toPath(), new byte[10000]);
        sdk.uploadPicture(activity, picture.getPath(), new WelvarenUploadPictureListener() {
            public void onStart() {
                print("upload: start");
            }

            public void onLoading(int current, int total) {
                print("upload: " + current + " of " + total + " bytes");
            }

            public void onSuccess(String result) {
                print("upload: success, " + result);
            }

            public void onFailure(String msg) {
                print("upload: failure, " + msg);
            }
        });
        // The total of 11 includes the upload's start, progress and result lines.
        waitFor(11);
        server.stop();
    }

    private void print(String line) {
        lines.add(line);
        System.out.println(line);
    }

    private void waitFor(int count) throws InterruptedException {
        // The condition reads the shared list, so it counts lines printed from any thread.
        ShellCase.waitFor(() -> lines.size() >= count);
    }

    private class LoginPrinter implements WelvarenDialogListener {
        private final String name;

        LoginPrinter(String name) {
            this.name = name;
        }

        public void onComplete(Bundle values) {
            // Copying the keys into a TreeSet sorts them, so the printed line does not depend on
            // Bundle's key order.
            print(name + ": " + values.getString("username") + ", keys " + new TreeSet<>(values.keySet()));
        }

        public void onCancel() {
            print(name + ": cancel");
        }

        public void onError(DialogError e) {
            print(name + ": error " + e.getMessage());
        }

        public void onWelvarenException(WelvarenException e) {
            print(name + ": exception " + e.getMessage());
        }
    }
}
