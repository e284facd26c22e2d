/*
 * Tests login: authorize while init is pending, switchUser, the anti-addiction gate in
 * AuthorizeListener, the log upload on error, the no-base dialog and ReloadCallback.
 * Recorder.onComplete writes "complete", the username and the sorted bundle keys, which LOGIN_KEYS
 * matches.
 */
package com.welvaren.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ShellCase {
    /**
     * The sorted key set, in TreeSet.toString form, that a completed login passes on; the bundle
     * must carry exactly these keys.
     */
    private static final String LOGIN_KEYS = "[access_token, comeFrom, isBanShu, isLoginBackAfterRealName, "
            + "realNameLoginStat, signStr, suid, targetServerId, timestamp, username, verifyToken]";

    @Test
    public void authorizeRunsInitFirstThenLogsInWithFilteredBundle() throws Exception {
        serveConfig("{\"code\":0,\"msg\":\"\",\"list\":[" + serve("base", "AAAA") + "]}");
        placeJar("base");

        // initDone is false after ShellCase, so authorize must run init first; its only callback
        // is the login.
        sdk.authorize(activity, recorder);
        waitForTold(1);

        // The username is guest plus digits, and Pattern.quote makes the brackets and commas of
        // the key list literal.
        assertTrue(told.get(0), told.get(0).matches("complete guest\\d+ " + java.util.regex.Pattern.quote(LOGIN_KEYS)));
    }

    @Test
    public void switchUserLogsInAnotherUser() throws Exception {
        placeJar("base");
        // loadBase loads the placed jar directly, with no config fetch.
        sdk.loadBase(activity);

        sdk.switchUser(activity, recorder);
        sdk.switchUser(activity, recorder);

        assertEquals(2, told.size());
        // Two calls give two different usernames, and the second still carries the filtered key
        // set.
        assertTrue(!told.get(0).equals(told.get(1)) && told.get(1).endsWith(LOGIN_KEYS));
    }

    @Test
    public void antiAddictionGateLetsOnlyRealNameStat7Through() {
        AuthorizeListener listener = new AuthorizeListener(sdk, activity, recorder);
        Bundle values = new Bundle();
        values.putString("username", "u");
        // With isBanShu true, stat 3 is refused with a toast and no callback.
        values.putBoolean("isBanShu", true);
        values.putInt("realNameLoginStat", 3);
        listener.onComplete(values);
        assertEquals("当前账号受防沉迷限制，登录失败。", ShadowToast.getTextOfLatestToast());
        assertTrue(told.isEmpty());

        // Stat 7 passes even with isBanShu, and without isBanShu stat 0 passes too, so told gets
        // exactly two entries.
        values.putInt("realNameLoginStat", 7);
        listener.onComplete(values);
        values.remove("isBanShu");
        values.putInt("realNameLoginStat", 0);
        listener.onComplete(values);
        assertEquals(2, told.size());
    }

    @Test
    public void failedLoginUploadsTheLoginLog() throws Exception {
        // Adds to login_log; onError must then upload it to /sdk_error.php as the data field.
        sdk.logAction(activity, "action: update");
        new AuthorizeListener(sdk, activity, recorder).onError(new DialogError("denied"));

        assertEquals(List.of("error denied"), told);
        assertTrue(received("/sdk_error.php").contains("data=action: update"));
    }

    @Test
    public void noBaseAsksToReloadAndNextTimeCancels() throws Exception {
        // With initDone true and no base loaded, authorize shows the reload dialog instead of
        // running init.
        Welvaren.initDone = true;

        sdk.authorize(activity, recorder);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(Welvaren.SERVICE_PHONE));
        // The negative button is the next-time choice: the listener gets onCancel and "action:
        // nextTime" is added to login_log.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForTold(1);

        assertEquals(List.of("cancel"), told);
        assertTrue(activity.getSharedPreferences("welvaren_login", 0).getString("login_log", "").contains("action: nextTime"));
    }

    @Test
    public void reloadSuccessAuthorizesAgainAndFailureReports102() throws Exception {
        // These fields are set by hand; ReloadCallback's success path must authorize again and
        // reach this recorder.
        sdk.authActivity = activity;
        sdk.authListener = recorder;
        placeJar("base");
        ReloadCallback reload = new ReloadCallback(sdk, activity);

        reload.onSuccess(null);
        waitForTold(1);
        assertTrue(told.get(0).startsWith("complete guest"));

        // A failed reload reports exception 102 and leaves no class loader.
        reload.onFailure();
        waitForTold(2);
        assertEquals("exception 加载异常 102", told.get(1));
        assertEquals(null, sdk.getClassLoader());
    }
}
