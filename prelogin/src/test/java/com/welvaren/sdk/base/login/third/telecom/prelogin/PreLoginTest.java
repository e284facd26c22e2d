/*
 * Tests that a pre-login fills the shared state and reports code 0, and that empty or failed
 * results are reported while reqId stays null or becomes empty.
 */
package com.welvaren.sdk.base.login.third.telecom.prelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreLoginTest {
    private final List<String> results = new ArrayList<>();

    @Test
    public void preLoginFillsStateAndReportsResult() {
        // Results are checked right after the call with no wait, so the callback runs before
        // requestPreLogin returns.
        TelecomPreLogin.requestPreLogin("app1", (code, msg) -> results.add(code + " " + msg));

        assertEquals(List.of("0 success"), results);
        assertEquals("CT", TelecomPreLogin.state.operatorType);
        assertEquals(3600, TelecomPreLogin.state.expiredTime);
        assertFalse(TelecomPreLogin.state.reqId.isEmpty());
        assertFalse(TelecomPreLogin.state.accessCode.isEmpty());
    }

    @Test
    public void errorResultsAreReported() {
        PreLoginState state = new PreLoginState();
        PreLoginListener listener = new PreLoginListener(state, (code, msg) -> results.add(code + " " + msg));
        // An empty result reports 80102 and leaves reqId unset (null).
        listener.onResult("");

        assertEquals(1, results.size());
        assertTrue(results.get(0).startsWith("80102 "));
        assertEquals(null, state.reqId);

        // A failed result passes its own code and msg to the callback and sets reqId to an empty
        // string.
        listener.onResult("{\"result\":80200,\"msg\":\"no network\"}");
        assertEquals("80200 no network", results.get(1));
        assertEquals("", state.reqId);
    }
}
