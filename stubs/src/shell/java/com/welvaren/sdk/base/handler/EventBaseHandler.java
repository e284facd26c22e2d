// Stand-in (stubs/): the base plugin's event handler, reached by the shell only through
// reflection. It is no sign-in or upload service: authorize and switchUser answer at once with a
// login made up from a counter, uploadPicture reads the file it is given and reports as it goes.
package com.welvaren.sdk.base.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.welvaren.net.WelvarenDialogListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class EventBaseHandler {
    private static final EventBaseHandler instance = new EventBaseHandler();
    private final AtomicInteger users = new AtomicInteger();

    public static EventBaseHandler getInstance() {
        return instance;
    }

    public boolean doOnCreate(Context context, Intent intent, Bundle bundle) {
        return intent != null;
    }

    public boolean doOnActivityResult(int requestCode, int resultCode, Intent intent) {
        return resultCode == Activity.RESULT_OK;
    }

    public boolean doOnNewIntent(Intent intent) {
        return intent != null;
    }

    public void authorize(Activity activity, WelvarenDialogListener listener) {
        listener.onComplete(login());
    }

    public void switchUser(Activity activity, WelvarenDialogListener listener) {
        listener.onComplete(login());
    }

    private Bundle login() {
        int user = users.incrementAndGet();
        Bundle values = new Bundle();
        values.putString("access_token", "token" + user);
        values.putString("username", "guest" + user);
        values.putString("suid", "" + (10000 + user));
        values.putString("timestamp", "" + System.currentTimeMillis() / 1000);
        values.putString("common", "uid=" + (10000 + user));
        values.putInt("realNameLoginStat", 7);
        return values;
    }

    /**
     * Messages to handler: 0 start, 2 loading (arg1 of arg2 bytes), 1 success, -1 failure.
     */
    public void uploadPicture(Activity activity, String path, Handler handler) {
        handler.obtainMessage(0).sendToTarget();
        File file = new File(path);
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            int done = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                done += n;
                handler.obtainMessage(2, done, (int) file.length()).sendToTarget();
            }
            handler.obtainMessage(1, file.getName() + " " + done + " bytes").sendToTarget();
        } catch (IOException e) {
            handler.obtainMessage(-1, e.getMessage()).sendToTarget();
        }
    }
}
