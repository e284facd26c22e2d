/*
 * Collects the shell's static helpers for files, hashing, unzipping, network state, HTTP and class
 * loading. Packages are named files under the app's files directory, and unzip lays them out so
 * that LoadParams.getPath points at the jar. getFileMd5 fingerprints that jar, and load turns its
 * path into a DexClassLoader that stays cached in loaders until reset clears the cache.
 * requestConfig hands a one-element array and a latch to ResponseCallback, waits on the latch,
 * reads the response from the array and parses the JSON body into LoadParams entries. post and
 * httpGet are the two plain HTTP paths, each with a 5 s connect and a 10 s read timeout.
 */
package com.welvaren.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.ssjj.common.bgp2.flow.BgpParam;
import com.ssjj.common.bgp2.flow.BgpResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dalvik.system.DexClassLoader;

/**
 * Files, network and class loading for the shell: packages live in the app's files directory by
 * name, and each loaded jar keeps one DexClassLoader until reset.
 */
@SuppressWarnings("deprecation")
public class DexLoader {
    /**
     * Keyed by the jar's absolute path. Only the synchronized load and reset touch this map, so
     * one path yields the same loader until reset.
     */
    private static final HashMap<String, DexClassLoader> loaders = new HashMap<>();

    public static File getFile(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }

    public static String getFilePath(Context context, String name) {
        return getFile(context, name).getAbsolutePath();
    }

    /**
     * Lower-case hex, or null when the file can't be read.
     */
    public static String getFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // Reads until end of stream (-1) and feeds each chunk of up to 8192 bytes to the
            // digest, so a large jar is never held in memory whole.
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            // MD5 gives 16 bytes, so the result is 32 hex characters.
            return toHex(digest.digest());
        } catch (Exception e) {
            // Catching Exception covers both a missing or unreadable file and a missing MD5
            // algorithm.
            return null;
        }
    }

    public static String md5(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            // Failure gives an empty string here, unlike getFileMd5, which gives null.
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x pads each byte to two digits. A negative byte such as -1 prints as ff, because
            // the formatter treats a Byte's value as unsigned for %x.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    public static void deleteRecursively(File file) {
        // listFiles returns null for a plain file or an unreadable directory, so the recursion
        // stops there and only the delete below runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Children are deleted first because File.delete fails on a non-empty directory; the
        // boolean it returns is ignored.
        file.delete();
    }

    /**
     * Unpacks every entry of zip under dir; false when zip is no readable zip file.
     */
    public static boolean unzip(File zip, String dir) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names resolve under dir. For example, entry "base/base.jar" unzipped into
                // the files directory gives files/base/base.jar, the path LoadParams builds.
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent directories are created even when the zip has no directory entry for
                // them.
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    copy(in, os);
                }
            }
            return true;
        } catch (IOException e) {
            ErrorLogger.logError(e);
            return false;
        }
    }

    /**
     * Copies assets/<name> to path when the app ships it.
     */
    public static void restoreFile(Context context, String name, String path) {
        try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(path)) {
            copy(in, out);
        } catch (IOException e) {
            // Any IOException, whether from the asset or from the target file, is only logged, and
            // only while debug output is on.
            DebugUtil.debug("restore", name + " not in assets");
        }
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, which is treated the same as having no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that exists but is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile", or "none" without a network.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return "none";
        }
        // Every type other than Wi-Fi, such as Ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The "" + concatenation turns a null operator name into the text "null" instead of
        // returning null.
        return manager == null ? "" : "" + manager.getNetworkOperatorName();
    }

    /**
     * The application meta-data "channel", "" when absent.
     */
    public static String getChannel(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // The default "" also applies when the key is present but its value is not a String.
            return metaData == null ? "" : metaData.getString("channel", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * GET through Apache HttpClient; https goes through LenientSslSocketFactory.
     */
    public static HttpResponse httpGet(String url) throws IOException {
        // Each call builds its own registry, connection manager and client, so no connection state
        // is shared between requests.
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", LenientSslSocketFactory.getInstance(), 443));
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        return new DefaultHttpClient(new BasicClientConnectionManager(registry), params).execute(new HttpGet(url));
    }

    public static boolean isHtml(String content) {
        // Only the start of the text is checked. Leading whitespace and letter case are ignored,
        // so "  <HTML>" counts as HTML, and null does not.
        String start = content == null ? "" : content.trim().toLowerCase();
        return start.startsWith("<!doctype html") || start.startsWith("<html");
    }

    /**
     * The map as key=value pairs, URL-encoded and joined by "&".
     */
    static String toQuery(Map<?, ?> map) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // Pairs follow the map's iteration order, and null keys or values become "null".
                // For example, {a=1, b="x y"} gives "a=1&b=x+y", because URLEncoder encodes a
                // space as +.
                sb.append(sb.length() > 0 ? "&" : "")
                        .append(URLEncoder.encode("" + entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode("" + entry.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            ErrorLogger.logError(e);
        }
        return sb.toString();
    }

    /**
     * Posts the bundle as a form and returns the answer's body, "" when the request fails.
     */
    public static String post(Context context, String url, Bundle bundle) {
        // Each value reaches toQuery as an Object and is sent as its string form, so an int 5 goes
        // out as "5".
        Map<String, Object> form = new HashMap<>();
        for (String key : bundle.keySet()) {
            form.put(key, bundle.get(key));
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            // setDoOutput makes HttpURLConnection send the request as a POST.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(toQuery(form).getBytes("UTF-8"));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // getInputStream throws for an HTTP status of 400 or above, which lands in the catch
            // and returns "".
            try (InputStream in = conn.getInputStream()) {
                copy(in, answer);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return answer.toString("UTF-8");
        } catch (IOException e) {
            DebugUtil.debug("post", url + " " + e.getMessage());
            return "";
        }
    }

    /**
     * The class loader of params.getPath(), kept until reset; null when the jar is missing.
     */
    public static synchronized DexClassLoader load(Context context, LoadParams params) {
        String path = params.getPath();
        DexClassLoader loader = loaders.get(path);
        // When the jar is missing, nothing is cached, so a later call made after the download
        // finishes can still create the loader.
        if (loader == null && new File(path).exists()) {
            // Optimized output goes to the app's private "dex" directory, and no native library
            // path is given. Making the app's class loader the parent lets the jar see the shell's
            // own types.
            loader = new DexClassLoader(path, context.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath(),
                    null, context.getClassLoader());
            loaders.put(path, loader);
        }
        return loader;
    }

    public static synchronized void reset() {
        // Only the cache is dropped. Loaders already handed out keep working for their holders,
        // and the next load of a path builds a new loader that reads the current jar.
        loaders.clear();
    }

    /**
     * Fetches the plugin config. A request that got no answer gives status -1; code and msg come
     * from the body, and the list only from a successful one.
     */
    public static ResultBean requestConfig(Context context, String url) {
        ResultBean result = new ResultBean();
        // The one-element array carries the response out of the callback to this thread.
        BgpResponse[] box = new BgpResponse[1];
        CountDownLatch latch = new CountDownLatch(1);
        new BgpHttpRequest().doRequest(url, new BgpParam(url), new ResponseCallback(box, latch));
        try {
            // Blocks the calling thread with no timeout until the latch reaches zero.
            latch.await();
        } catch (InterruptedException e) {
            // On interrupt, the ResultBean is returned just as it was constructed; throwing from
            // await has already cleared the thread's interrupt flag.
            return result;
        }
        BgpResponse response = box[0];
        // Only the exact text "-2" takes this path. Every other errCode, including null, goes on
        // to parse the body.
        if ("-2".equals(response.errCode)) {
            result.status = -1;
            return result;
        }
        result.data = response.data;
        try {
            // A body that is not a JSON object, such as an HTML error page, throws here. That
            // leaves code, msg and the list unset, though data has already been stored.
            JSONObject body = new JSONObject(response.data);
            result.code = body.optInt("code");
            result.msg = body.optString("msg");
            JSONArray list = body.optJSONArray("list");
            // The state test sits in the loop condition. A response with state 1 and a two-item
            // list adds two entries, while any other state keeps code and msg but adds none.
            for (int i = 0; response.state == 1 && list != null && i < list.length(); i++) {
                // An element that is not an object throws JSONException and ends the loop; entries
                // added before it are kept.
                JSONObject item = list.getJSONObject(i);
                // Missing fields become "" through optString, and the jar path comes from the name
                // alone.
                LoadParams params = new LoadParams(context, item.optString("name"));
                params.type = item.optString("type");
                params.url = item.optString("url");
                params.fileName = item.optString("file");
                params.md5 = item.optString("md5");
                params.signature = item.optString("sign");
                result.list.add(params);
            }
        } catch (JSONException e) {
            DebugLog.addLine(Welvaren.TAG, "config err " + e.getMessage());
        }
        return result;
    }
}
