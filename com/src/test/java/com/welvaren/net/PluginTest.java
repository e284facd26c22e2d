/*
 * Tests plugin loading and how calls reach classes inside loaded jars: listener and observer
 * callbacks, SdkProxy's choice of handler, PluginBridge dispatch, picture upload progress, and
 * FnSdkProxy's event and help calls. loadAssistant is shared setup that leaves the assistant
 * plugin loaded.
 */
package com.welvaren.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.ssjj.fnsdk.core.SsjjFNSDK;
import com.ssjj.fnsdk.core.log2.FNLog2Manager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PluginTest extends ShellCase {

    private void loadAssistant() throws Exception {
        placeJar("assistant");
        Bundle bundle = new Bundle();
        // loadPlugins registers the listener, and then onSuccess is called directly with the
        // placed jar rather than after a real download.
        sdk.loadPlugins(activity, bundle, recorder);
        new PluginDownloadCallback(sdk, bundle, activity).onSuccess(new LoadParams(activity, "assistant"));
        // Waits for two listener calls, which the test below expects to be both "plugin".
        waitForTold(2);
        // The callback writes the loaded plugin's name into the bundle passed to loadPlugins.
        assertEquals("assistant", bundle.getString("name"));
    }

    @Test
    public void loadedPluginTellsListenerAndObserverTrueReachesIt() throws Exception {
        // The flag is static and survives between tests, so it is reset first.
        Welvaren.pluginLoaded = false;
        loadAssistant();
        assertEquals(List.of("plugin", "plugin"), told);
        assertTrue(Welvaren.pluginLoaded);

        // Only "true" tells the listener again; "false" and null add nothing, so the count goes
        // from 2 to 3.
        Welvaren.onObserverUpdate("false");
        Welvaren.onObserverUpdate(null);
        Welvaren.onObserverUpdate("true");
        waitForTold(3);
        assertEquals(3, told.size());
    }

    /**
     * Calls toString on the chosen handler through the proxy and strips "@" and what follows,
     * leaving the class name; gives null when no handler was chosen.
     */
    private static String handlerOf(SdkProxy proxy) {
        Object handler = proxy.invokeForResult("toString", new Class[0]);
        return handler == null ? null : handler.toString().replaceAll("@.*", "");
    }

    private Activity proxyActivity(String from) {
        // The _ssjj_from_ extra names the plugin that should handle the activity.
        return Robolectric.buildActivity(Activity.class, new Intent().putExtra("_ssjj_from_", from)).get();
    }

    @Test
    public void sdkProxyPicksHandlerOfBaseOrAssistant() throws Exception {
        placeJar("base");
        sdk.loadBase(activity);
        loadAssistant();
        Service service = new Service() {
            public IBinder onBind(Intent intent) {
                return null;
            }
        };
        BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
            }
        };

        assertEquals("com.welvaren.sdk.base.SdkHandleActivity", handlerOf(SdkProxy.forActivity(proxyActivity("base"))));
        assertEquals("com.welvaren.sdk.assistant.SdkHandleActivity", handlerOf(SdkProxy.forActivity(proxyActivity("assistant"))));
        // An unknown from value gives no handler.
        assertNull(handlerOf(SdkProxy.forActivity(proxyActivity("other"))));
        // For services and receivers the int picks the plugin: 0 gives base and 1 gives assistant,
        // and forServiceV2 gives base's V2 service handler.
        assertEquals("com.welvaren.sdk.base.SdkHandleServiceV2", handlerOf(SdkProxy.forServiceV2(service, 0)));
        assertEquals("com.welvaren.sdk.assistant.SdkHandleService", handlerOf(SdkProxy.forService(service, 1)));
        assertEquals("com.welvaren.sdk.base.SdkHandleReceiver", handlerOf(SdkProxy.forReceiver(activity, receiver, 0)));
        assertEquals("com.welvaren.sdk.assistant.SdkHandleReceiver", handlerOf(SdkProxy.forReceiver(activity, receiver, 1)));
    }

    @Test
    public void pluginBridgeDispatchesToBaseHandlerOnlyWhenLoaded() throws Exception {
        PluginBridge bridge = PluginBridge.getInstance();
        // A class loader with no parent finds none of the handler classes, so dispatch returns
        // false.
        bridge.loadHandler(new ClassLoader(null) {
        });
        assertFalse(bridge.dispatchNewIntent(new Intent()));

        placeJar("base");
        sdk.loadBase(activity);
        // Once the base is loaded, dispatch reaches its handler and returns true.
        assertTrue(bridge.dispatchNewIntent(new Intent()));
        assertTrue(bridge.dispatchCreate(activity, new Intent(), null));
        assertTrue(bridge.dispatchActivityResult(1, Activity.RESULT_OK, null));
        // An activity result returns true for RESULT_OK and false for RESULT_CANCELED.
        assertFalse(bridge.dispatchActivityResult(1, Activity.RESULT_CANCELED, null));
    }

    @Test
    public void uploadProgressReachesListenerAndMissingBaseFails() throws Exception {
        // With no base loaded, the upload fails at once with a failed message.
        sdk.uploadPicture(activity, "/no/such.png", recorder);
        waitForTold(1);
        assertTrue(told.get(0).startsWith("failed uploadPicture failed"));

        placeJar("base");
        sdk.loadBase(activity);
        java.io.File picture = site.newFile("a.png");
        java.nio.file.Files.write(picture.toPath(), new byte[5000]);
        sdk.uploadPicture(activity, picture.getPath(), recorder);
        // 5000 bytes go up in chunks of 4096 and then 904, giving progress 4096/5000 and
        // 5000/5000; told index 0 is the earlier failure.
        waitForTold(5);
        assertEquals(List.of("start", "4096/5000", "5000/5000", "uploaded a.png 5000 bytes"), told.subList(1, 5));
    }

    @Test
    public void fnSdkProxyLogsEventsAndOpensHelpWebView() {
        // The event value gets the sdk version and the base version appended, and the base version
        // is empty because no base is loaded.
        FnSdkProxy.getInstance().logSyhotEvent("fhot_fail", "state:-2");
        List<String> events = FNLog2Manager.getInstance().events;
        assertEquals("syhot {event=syhot, eventname=fhot_fail, eventvalue=state:-2|sdkver:3.7.33.0|basever:}",
                events.get(events.size() - 1));

        // openHelp asks the SDK for a full-screen kefu web view whose URL carries a gameId
        // parameter.
        new ExceptionDialogCallback(sdk).openHelp();
        List<String> invoked = SsjjFNSDK.getInstance().invoked;
        assertTrue(invoked.get(invoked.size() - 1).startsWith(
                "showWebView {webType=kefu, fullScreen=true, webUrl=http://faq.example/cs/robot/index?"));
        assertTrue(invoked.get(invoked.size() - 1).contains("gameId="));
    }
}
