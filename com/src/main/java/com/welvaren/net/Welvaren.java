/*
 * Provides the single entry point the game calls: shared static configuration plus one instance.
 * init records the activity, uploads any saved error log and starts a config check. enterGame
 * dismisses the force-update dialog, loads files/base/base.jar through DexLoader and reports the
 * outcome to the init listener. authorize, switchUser and uploadPicture reach the base's
 * EventBaseHandler singleton by reflection, so they depend on loadBase having produced a class
 * loader; authorize runs init first while initDone is false. Plugins are fetched through
 * PluginDownloader and loaded one entry at a time through DexLoadTask.
 */
package com.welvaren.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.ssjj.common.bgp.RequestParams;
import com.ssjj.common.bgp.ResponseParams;
import com.welvaren.net.dialog.ForceUpdateDialog;

import java.util.Map;

import dalvik.system.DexClassLoader;

/**
 * The facade the game calls. init checks the base package against the config server and loads
 * it; login, user switch and picture upload are handed to the base by reflection, plugins are
 * downloaded and loaded beside it.
 */
@SuppressWarnings("deprecation")
public class Welvaren {
    public static final String TAG = "welvaren";
    /**
     * authorize finds this number inside the prompt text to place the clickable span over it.
     */
    static final String SERVICE_PHONE = "4000000000";

    /**
     * The activity passed to the last init call. Several paths cast it to Activity, and
     * loadAllCommonParams returns null while it is unset.
     */
    public static Context sContext;
    /** Set by the game before init. apiHost is the base URL of its server. */
    public static String gameId = "";
    public static String od = "";
    public static String apiHost = "";
    public static boolean pluginLoaded = false;

    private static final Welvaren instance = new Welvaren();
    private static SsjjInitListener initListener;
    /**
     * enterGame sets this even when no base loaded, so authorize stops re-running init and shows
     * the reload prompt instead.
     */
    static boolean initDone = false;
    private static String baseVersion = "";

    final Handler handler = new WelvarenMessageHandler(this);
    WelvarenPluginListener pluginListener;
    Activity authActivity;
    WelvarenDialogListener authListener;
    private DexClassLoader classLoader;
    /**
     * Built lazily by getForceUpdateDialog for the current sContext. init drops it when a
     * different activity arrives, so the next one is built on the new activity.
     */
    private ForceUpdateDialog forceUpdateDialog;
    private ProgressDialog loadingDialog;

    public static Welvaren getInstance() {
        return instance;
    }

    /**
     * md5 of the loaded base jar, "" before one is loaded.
     */
    public static String getBaseVersion() {
        return baseVersion;
    }

    public static String getErrorDetail(Context context, int id) {
        // For example, id 3 on Wi-Fi with channel "abc" gives "错误码：3 网络：wifi 渠道：abc".
        return "错误码：" + id + " 网络：" + DexLoader.getNetworkType(context) + " 渠道：" + DexLoader.getChannel(context);
    }

    private static String getConfigUrl(Context context) {
        // If getCommonParams returns "", the URL ends with a bare "?", as in apiHost + "/config?".
        return apiHost + "/config?" + instance.getCommonParams(context);
    }

    public static void checkForceUpdate(Context context) {
        // Each call starts a fresh download task, and ForceUpdateCallback receives its result.
        new PluginDownloadTask(context, new ForceUpdateCallback(context)).execute(getConfigUrl(context));
    }

    /**
     * Loads the base and tells the init listener whether a base class loader came of it.
     */
    public static void enterGame(Context context) {
        if (instance.forceUpdateDialog != null) {
            // The dialog cannot be cancelled by the user, so it has to be closed here before the
            // game goes on.
            instance.forceUpdateDialog.dismiss();
        }
        instance.loadBase(context);
        // initDone becomes true before the listener runs, whether or not the base loaded, so an
        // authorize call made from inside the listener skips init.
        initDone = true;
        if (initListener != null) {
            // This reflects the loadBase call just above, so state 1 means files/base/base.jar
            // existed and a loader was created for it.
            if (instance.getClassLoader() != null) {
                initListener.intCallBack(1, "init success");
            } else {
                initListener.intCallBack(0, "init failed: no base");
            }
        }
    }

    public static String postError(Context context, String url, String text) {
        return postError(context, url, text, "");
    }

    public static String postError(Context context, String url, String text, String suffix) {
        Bundle bundle = new Bundle();
        // With the two-argument overload, suffix is "" and the name is just the package name.
        bundle.putString("name", context.getPackageName() + suffix);
        bundle.putString("data", text);
        return DexLoader.post(context, url, bundle);
    }

    private static SharedPreferences loginPrefs(Context context) {
        return context.getSharedPreferences("welvaren_login", Context.MODE_PRIVATE);
    }

    public static void saveLoginLog(Context context, String text) {
        // apply writes to disk asynchronously, so the call returns before the write finishes.
        loginPrefs(context).edit().putString("login_log", text).apply();
    }

    private static String getLoginLog(Context context) {
        return loginPrefs(context).getString("login_log", "");
    }

    public static void callPhone(Activity activity, String number) {
        // ACTION_DIAL opens the dialer with the number filled in but places no call, so no call
        // permission is needed.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void onBaseDownloaded(String path) {
        DebugLog.addLine(TAG, "base downloaded " + path);
        // sContext is cast to Activity, which fits because init sets it from an Activity.
        new ReloadThread(instance, (Activity) sContext).start();
    }

    public static void onObserverUpdate(Object obj) {
        // A new main-looper Handler is created for each update and carries obj as message 0, so
        // PluginMessageCallback runs on the UI thread whatever thread the plugin reported from.
        // pluginListener is read at post time.
        new Handler(Looper.getMainLooper(), new PluginMessageCallback(instance, instance.pluginListener))
                .obtainMessage(0, obj).sendToTarget();
    }

    public void init(Activity activity, SsjjInitListener listener) {
        if (sContext != activity) {
            forceUpdateDialog = null;
        }
        sContext = activity;
        initListener = listener;
        DebugLog.setContext(activity);
        ErrorLogger.prepareLogDir(activity);
        String log = ErrorLogger.readLog();
        if (!TextUtils.isEmpty(log)) {
            // A non-empty saved log is uploaded before the config check starts.
            new ErrorUploadTask(this).execute(log);
        }
        checkForceUpdate(activity);
    }

    public void authorize(Activity activity, WelvarenDialogListener listener) {
        authActivity = activity;
        authListener = listener;
        if (!initDone) {
            // AuthorizeInitCallback receives the same activity and listener, so it can resume this
            // call once init reports back.
            init(activity, new AuthorizeInitCallback(this, activity, listener));
            return;
        }
        if (getClassLoader() == null) {
            String text = "游戏资源加载失败，是否重新加载？如有疑问请联系客服：" + SERVICE_PHONE;
            SpannableString message = new SpannableString(text);
            // The span runs from the number to the end of the text, and the number is last, so
            // exactly "4000000000" becomes clickable.
            message.setSpan(new ServicePhoneSpan(this, activity), text.indexOf(SERVICE_PHONE), text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("重新加载", new UpdateClickListener(this, activity, listener))
                    .setNegativeButton("下次再说", new ReloadCancelClickListener(this, activity, listener))
                    .show();
            ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
            return;
        }
        showLoading(activity);
        callBase("authorize", new AuthorizeListener(this, activity, listener), activity);
    }

    void reauthorize(Activity activity, WelvarenDialogListener listener) {
        // Unlike authorize, this skips the loading dialog and wraps the listener in
        // ForwardDialogListener.
        callBase("authorize", new ForwardDialogListener(this, listener), activity);
    }

    public void switchUser(Activity activity, WelvarenDialogListener listener) {
        showLoading(activity);
        callBase("switchUser", new SwitchUserListener(this, activity, listener), activity);
    }

    /**
     * Calls method(Activity, WelvarenDialogListener) on the base's EventBaseHandler; a failure
     * reaches the wrapper's onWelvarenException.
     */
    private void callBase(String method, WelvarenDialogListener wrapper, Activity activity) {
        try {
            // With no base class loader, invokeBase throws NullPointerException, which this catch
            // turns into onWelvarenException like any other reflection failure.
            invokeBase(method, new Class[]{Activity.class, WelvarenDialogListener.class}, activity, wrapper);
        } catch (Exception e) {
            ErrorReporter.report(e);
            // For example, a missing class gives "authorize failed:
            // java.lang.ClassNotFoundException: ...".
            wrapper.onWelvarenException(new WelvarenException(method + " failed: " + e));
        }
    }

    private void invokeBase(String method, Class[] types, Object... args) throws Exception {
        Class<?> handlerClass = getClassLoader().loadClass("com.welvaren.sdk.base.handler.EventBaseHandler");
        // getInstance is static, so it is invoked with a null target.
        Object baseHandler = handlerClass.getMethod("getInstance").invoke(null);
        // getMethod only finds a public method whose parameter types match types exactly; a
        // parameter declared as a subclass of Activity would not match.
        handlerClass.getMethod(method, types).invoke(baseHandler, args);
    }

    private void showLoading(Activity activity) {
        // Any previous loading dialog is closed first, so only one is held in loadingDialog.
        dismissLoading(activity);
        loadingDialog = ProgressDialog.show(activity, null, "加载中...");
    }

    void dismissLoading(Activity activity) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    void onLoginSuccess(Activity activity) {
        // Clearing the log on success means onLoginFailed later sends only the actions recorded
        // since the last successful login.
        saveLoginLog(activity, "");
    }

    void onLoginFailed(Context context) {
        new LoginResultTask(this).execute(getLoginLog(context));
    }

    void logAction(Activity activity, String action) {
        DebugLog.addLine(TAG, action);
        // Each action is appended with a newline, so logging "open" and then "submit" stores
        // "open\nsubmit\n".
        saveLoginLog(activity, getLoginLog(activity) + action + "\n");
    }

    void welvarenTrack(Activity activity, Bundle param) {
        // If the bundle has no "common" entry, the URL gets the text "null" after the "?".
        final String url = apiHost + "/track?" + param.getString("common");
        // Each call starts its own thread, so the request never blocks the caller.
        new Thread(() -> {
            ResponseParams response = new HttpRequestImpl().doReq(url, 0, new RequestParams());
            DebugLog.addLine(TAG, "track " + response.getState());
        }).start();
    }

    Bundle loadAllCommonParams() {
        if (sContext == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("od", od);
        bundle.putString("channel", DexLoader.getChannel(sContext));
        bundle.putString("sdk_version", "3.7.33.0");
        bundle.putString("base_version", baseVersion);
        bundle.putString("network", DexLoader.getNetworkType(sContext));
        return bundle;
    }

    String getCommonParams(Context context) {
        Map params = new BundleParamsLoader().load();
        // The raw Map from BundleParamsLoader is encoded by toQuery, and a null map gives "".
        return params == null ? "" : DexLoader.toQuery(params);
    }

    ForceUpdateDialog getForceUpdateDialog() {
        if (forceUpdateDialog == null) {
            forceUpdateDialog = new ForceUpdateDialog((Activity) sContext, new ExceptionDialogCallback(this));
        }
        return forceUpdateDialog;
    }

    /**
     * Downloads the packages again, as the reload prompt's "update" asks.
     */
    void firstUpdate(Activity activity, WelvarenDialogListener listener) {
        ProgressDialog dialog = ProgressDialog.show(activity, null, "正在加载...");
        new ProgressTask(this, activity, new ReloadCallback(this, activity), dialog).execute(getConfigUrl(activity));
    }

    void loadBase(Context context) {
        classLoader = loadClassLoader(context);
        // Cleared first, so a failed load leaves "" rather than the previous base's md5.
        baseVersion = "";
        if (classLoader != null) {
            // If the jar cannot be read, getFileMd5 returns null, and the "" + concatenation
            // stores the text "null".
            baseVersion = "" + DexLoader.getFileMd5(new LoadParams(context, "base").getPath());
            PluginBridge.getInstance().loadHandler(classLoader);
        }
    }

    void releaseBase(Activity activity) {
        classLoader = null;
        baseVersion = "";
        // Clearing both the field and the DexLoader cache makes the next loadBase create a fresh
        // DexClassLoader for whatever jar is on disk then.
        DexLoader.reset();
    }

    /**
     * The class loader of files/base/base.jar, null while there is none.
     */
    DexClassLoader loadClassLoader(Context context) {
        return DexLoader.load(context, new LoadParams(context, "base"));
    }

    DexClassLoader getClassLoader() {
        return classLoader;
    }

    public void loadPlugins(Context context, Bundle bundle, WelvarenPluginListener listener) {
        pluginListener = listener;
        // The listener is stored before the download starts, so onObserverUpdate can find it.
        new PluginDownloader(context, new PluginDownloadCallback(this, bundle, context)).execute(getConfigUrl(context));
    }

    void loadPlugin(Context context, LoadParams params, Bundle bundle) {
        // Each plugin entry gets its own load task and callback.
        new DexLoadTask(context, new PluginLoadCallback(this, params, context, bundle)).execute(params);
    }

    public void uploadPicture(Activity activity, String path, WelvarenUploadPictureListener listener) {
        UploadHandler uploadHandler = new UploadHandler();
        uploadHandler.setListener(listener);
        try {
            invokeBase("uploadPicture", new Class[]{Activity.class, String.class, Handler.class}, activity, path, uploadHandler);
        } catch (Exception e) {
            ErrorReporter.report(e);
            // A failed reflective call reaches the listener through the handler as message -1, the
            // same channel that carries the base's progress.
            uploadHandler.obtainMessage(-1, "uploadPicture failed: " + e).sendToTarget();
        }
    }
}
