package com.welvaren.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welvaren.stubs.ConfigServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ForceUpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ConfigServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void baseFailingSignatureEntersGameWithoutBase() throws Exception {
        Files.write(new File(folder.getRoot(), "base.zip").toPath(), new byte[]{1, 2, 3});
        Files.writeString(new File(folder.getRoot(), "config").toPath(),
                "{\"code\":0,\"msg\":\"\",\"list\":[{\"name\":\"base\",\"type\":\"2\",\"url\":\"x\",\"file\":\"base.zip\","
                        + "\"md5\":\"" + DexLoader.getFileMd5(folder.getRoot() + "/base.zip") + "\",\"sign\":\"AAAA\"}]}");
        server = new ConfigServer(folder.getRoot());
        Welvaren.apiHost = server.getUrl();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> told = new ArrayList<>();

        Welvaren.getInstance().init(activity, (state, msg) -> told.add(state + " " + msg));
        for (int i = 0; i < 500 && told.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertTrue(DebugLog.dumpGroup(Welvaren.TAG).contains("dl check base failed"));
        assertEquals(List.of("0 init failed: no base"), told);
    }
}
