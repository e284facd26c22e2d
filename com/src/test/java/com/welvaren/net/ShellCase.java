/*
 * Base for the shell tests: it gives each test a new ConfigServer over the temporary folder, a
 * reset Welvaren singleton and a Recorder. Because sdk is a singleton with static fields,
 * startShell resets them before every test. The helpers write served files and jars, poll for
 * async results while running the main looper, and read or click the latest dialog.
 */
package com.welvaren.net;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvaren.stubs.ConfigServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A fresh game Activity, the config server stand-in as apiHost and as the HTTP proxy for the fixed
 * report hosts, and a recorder of what every listener is told.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShellCase {
    /**
     * A new folder for each test; the server serves files from its root.
     */
    @Rule
    public TemporaryFolder site = new TemporaryFolder();
    ConfigServer server;
    Activity activity;
    final Welvaren sdk = Welvaren.getInstance();
    /**
     * Callbacks may add entries from background threads while the test thread reads, hence a
     * copy-on-write list.
     */
    final List<String> told = new CopyOnWriteArrayList<>();
    final Recorder recorder = new Recorder();

    @Before
    public void startShell() throws IOException {
        server = new ConfigServer(site.getRoot());
        Welvaren.apiHost = server.getUrl();
        // HttpURLConnection reads these system properties, so plain-HTTP requests to any host go
        // to the server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Resets the static context, the init flag and the loaded base that a previous test may
        // have left.
        Welvaren.sContext = activity;
        Welvaren.initDone = false;
        sdk.releaseBase(activity);
        ErrorLogger.prepareLogDir(activity);
        DebugLog.startGroup(Welvaren.TAG);
    }

    @After
    public void stopShell() {
        server.stop();
        // Clearing the host is enough to turn the proxy off; the port property stays set but
        // unused.
        System.clearProperty("http.proxyHost");
    }

    /** Serves name.zip holding name/name.jar and returns its config entry, signed with sign. */
    String serve(String name, String sign) throws IOException {
        File zip = new File(site.getRoot(), name + ".zip");
        // The outer zip holds name/name.jar, itself a zip whose classes.dex holds the name's
        // bytes.
        Files.write(zip.toPath(), zip(name + "/" + name + ".jar", zip("classes.dex", name.getBytes())));
        // The config entry carries type 2, a URL on the server, the zip's md5, and sign exactly as
        // given.
        return "{\"name\":\"" + name + "\",\"type\":\"2\",\"url\":\"" + server.getUrl() + "/" + name + ".zip\",\"file\":\""
                + name + ".zip\",\"md5\":\"" + DexLoader.getFileMd5(zip.getPath()) + "\",\"sign\":\"" + sign + "\"}";
    }

    void serveConfig(String body) throws IOException {
        // Overwrites the config file; tests call this again mid-test to change what the next fetch
        // gets.
        Files.writeString(new File(site.getRoot(), "config").toPath(), body);
    }

    /** Leaves files/name/name.jar as a finished download leaves it. */
    void placeJar(String name) throws IOException {
        // LoadParams gives the jar path for the name; its folder is created first.
        File jar = new File(new LoadParams(activity, name).getPath());
        jar.getParentFile().mkdirs();
        Files.write(jar.toPath(), zip("classes.dex", name.getBytes()));
    }

    static byte[] zip(String name, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream writes the zip's central directory, so toByteArray runs only after
        // the try block.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(content);
        }
        return bytes.toByteArray();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 1000 times with 10 ms sleeps, about 10 seconds, running queued main-looper
        // tasks each round; on timeout it returns quietly and the next assertion fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One more idle run, so tasks posted just as the condition turned true also run.
        ShadowLooper.idleMainLooper();
    }

    void waitForTold(int count) throws InterruptedException {
        waitFor(() -> told.size() >= count);
    }

    /** The first POST to path that the server got, waited for; decoded once. */
    String received(String path) throws Exception {
        // Matching path plus a space keeps a path from matching a longer one that starts with the
        // same text.
        waitFor(() -> server.received.stream().anyMatch(post -> post.startsWith(path + " ")));
        // get() throws if no such POST arrived within the wait.
        return URLDecoder.decode(server.received.stream().filter(post -> post.startsWith(path + " ")).findFirst().get(), "UTF-8");
    }

    /** The visible texts of the latest dialog, joined by "|". */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives "" when there is no dialog or it is hidden, which tests use to check that a dialog
        // was dismissed.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView(), new StringBuilder()).toString();
    }

    private static StringBuilder texts(View view, StringBuilder sb) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return sb;
        }
        // Empty TextViews add nothing, and each text is followed by '|'.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), sb);
        }
        return sb;
    }

    static void click(String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view containing the text, ignoring case, so the filter
        // keeps only an exact match; get() throws if there is none.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.stream().filter(view -> ((TextView) view).getText().toString().equals(text)).findFirst().get().performClick();
    }

    /**
     * Each callback adds one line to told, so tests can compare what every listener was told, in
     * order.
     */
    class Recorder implements WelvarenDialogListener, SsjjInitListener, WelvarenPluginListener, WelvarenUploadPictureListener {
        public void onComplete(Bundle values) {
            // TreeSet sorts the keys, so the line stays the same whatever order the bundle holds
            // them in.
            told.add("complete " + values.getString("username") + " " + new TreeSet<>(values.keySet()));
        }

        public void onCancel() {
            told.add("cancel");
        }

        public void onError(DialogError e) {
            told.add("error " + e.getMessage());
        }

        public void onWelvarenException(WelvarenException e) {
            told.add("exception " + e.getMessage());
        }

        public void intCallBack(int state, String msg) {
            // Only the state is recorded, and the message is dropped.
            told.add("init " + state);
        }

        public void onSuccess() {
            told.add("plugin");
        }

        public void onStart() {
            told.add("start");
        }

        public void onLoading(int current, int total) {
            told.add(current + "/" + total);
        }

        public void onSuccess(String result) {
            told.add("uploaded " + result);
        }

        public void onFailure(String msg) {
            told.add("failed " + msg);
        }
    }
}
