/*
 * Tests the startup path: init fetches a config list from apiHost, checks each entry, and then
 * either enters the game through the recorder's init callback or shows a blocking dialog.
 * ShellCase serves files from the temporary site folder and records every listener call in told.
 * The last test calls the private downloadFile method by reflection to check resuming, md5
 * checking and unzipping.
 */
package com.welvaren.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ForceUpdateTest extends ShellCase {

    @Test
    public void initFetchesConfigRefusesUnsignedBaseAndEntersWithLocalBase() throws Exception {
        // The served base zip is signed "AAAA", which fails the signature check, so init must fall
        // back to the jar placed locally.
        serveConfig("{\"code\":0,\"msg\":\"\",\"list\":[" + serve("base", "AAAA") + "]}");
        // The local jar is placed before init, so a base already exists when the check on the
        // served one fails.
        placeJar("base");

        sdk.init(activity, recorder);
        // Init finishes off the main thread and posts back, so the test polls until the listener
        // has been told once.
        waitForTold(1);

        assertTrue(DebugLog.dumpGroup(Welvaren.TAG).contains("dl check base failed"));
        // "init 1" is Recorder.intCallBack's line for state 1, and it is the only call expected.
        assertEquals(List.of("init 1"), told);
        // The reported base version equals the md5 of the local jar, which shows that the local
        // file was the one loaded.
        assertEquals(DexLoader.getFileMd5(new LoadParams(activity, "base").getPath()), Welvaren.getBaseVersion());
    }

    @Test
    public void serverRefusalShowsItsMessageAndRelaunchChecksAgain() throws Exception {
        // A nonzero code is a refusal, and the dialog must show the msg text.
        serveConfig("{\"code\":9527,\"msg\":\"停服维护\"}");
        sdk.init(activity, recorder);
        waitFor(() -> dialogText().contains("停服维护"));

        // The refusal dialog adds error code -7 and, unlike the timeout path, has no
        // network-authorization button.
        assertTrue(dialogText().contains("错误码：-7"));
        assertFalse(dialogText().contains("授权网络"));
        // A refusal gives no init callback, so the game waits on the dialog.
        assertTrue(told.isEmpty());

        // no base entry: retried by entering the game, without a base
        serveConfig("{\"code\":0,\"msg\":\"\",\"list\":[]}");
        // The reload button fetches the config again, this time getting the empty list written
        // just above.
        click("重新加载");
        waitForTold(1);
        assertEquals(List.of("init 0"), told);
        // dialogText gives "" once no dialog is showing, so this shows that the dialog was
        // dismissed.
        assertEquals("", dialogText());
    }

    @Test
    public void silentServerShowsProgressAfterTimeoutThenAsksToAuthorizeNetwork() throws Exception {
        // Port 0 lets the OS pick a free port; the socket accepts connections but never answers,
        // so the request hangs.
        try (ServerSocket silent = new ServerSocket(0)) {
            Welvaren.apiHost = "http://127.0.0.1:" + silent.getLocalPort();
            sdk.init(activity, recorder);
            // While the request hangs, a dialog with no visible text appears, which serves as the
            // progress view.
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("", dialogText());
        }
        // closing the socket leaves the request without an answer
        waitFor(() -> dialogText().contains("授权网络"));
        assertTrue(dialogText().contains("未授权网络"));

        click("授权网络");
        // The button opens the app's details settings screen, checked through the next intent the
        // activity started.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void downloadResumesFromTempFileDropsItOnMd5MismatchAndUnzipsUnderName() throws Exception {
        // Seed 7 makes the 30000 served bytes the same on every run.
        byte[] served = new byte[30000];
        new Random(7).nextBytes(served);
        Files.write(new File(site.getRoot(), "pkg.zip").toPath(), served);
        // the temp part differs from what is served: only a resumed download gives this md5
        byte[] resumed = served.clone();
        resumed[0]++;
        File expected = site.newFile();
        Files.write(expected.toPath(), resumed);
        String md5 = DexLoader.getFileMd5(expected.getPath());
        // The temp part is the first 12000 bytes of resumed; fetching bytes 12000 onward from
        // served and appending them reproduces resumed exactly.
        Files.write(DexLoader.getFile(activity, "pkg.zip_temp").toPath(), Arrays.copyOf(resumed, 12000));
        // The expected md5 is also stored under pkg.zip_sign before the call, so both the temp
        // file and this entry are present when downloading starts.
        activity.getSharedPreferences("plugin_down_file", 0).edit().putString("pkg.zip_sign", md5).apply();
        // downloadFile(url, name, md5) is private, so it is reached by reflection, and invoke
        // returns its boolean boxed.
        Method download = PluginDownloadTask.class.getDeclaredMethod("downloadFile", String.class, String.class, String.class);
        download.setAccessible(true);
        PluginDownloadTask task = new PluginDownloadTask(activity, null);
        String url = server.getUrl() + "/pkg.zip";

        // True means the result matched md5, and pkg.zip now holds resumed rather than a fresh
        // copy of served.
        assertEquals(true, download.invoke(task, url, "pkg.zip", md5));
        assertArrayEquals(resumed, Files.readAllBytes(DexLoader.getFile(activity, "pkg.zip").toPath()));

        // A call with a different expected md5 must return false and leave no temp file behind.
        assertEquals(false, download.invoke(task, url, "pkg.zip", "0" + md5.substring(1)));
        assertFalse(DexLoader.getFile(activity, "pkg.zip_temp").exists());

        // pkg.zip now holds raw bytes that are not a zip, so unzip reports false.
        assertFalse(DexLoader.unzip(DexLoader.getFile(activity, "pkg.zip"), activity.getFilesDir().getPath()));
        Files.write(DexLoader.getFile(activity, "pkg.zip").toPath(), zip("pkg/pkg.jar", served));
        assertTrue(DexLoader.unzip(DexLoader.getFile(activity, "pkg.zip"), activity.getFilesDir().getPath()));
        // The entry pkg/pkg.jar lands at the jar path LoadParams gives for the name pkg.
        assertArrayEquals(served, Files.readAllBytes(new File(new LoadParams(activity, "pkg").getPath()).toPath()));
    }
}
