package com.welvaren.net;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 耗时日志：按分组记录，可写入文件或输出到logcat
 */
public class DebugLog {
    /**
     * All state is static and keyed by group name; each group has an in-memory list and one file.
     */
    private static boolean enabled = true;
    private static WeakReference contextRef;
    private static boolean fileWriteEnabled = true;
    private static HashMap groupEnded = new HashMap();
    private static String logDir = null;
    private static boolean logcatEnabled = false;
    private static HashMap timeLists = new HashMap();

    /**
     * Same as startGroup(s, "start").
     */
    public static ArrayList startGroup(String s) {
        return startGroup(s, "start");
    }

    /**
     * Replaces any existing list for the group and deletes and rewrites its file, so a repeated
     * call restarts timing. The first entry has elapsed 0. Returns null when disabled.
     */
    public static ArrayList startGroup(String s, String s2) {
        if (!enabled) {
            return null;
        }

        ArrayList list = new ArrayList();
        try {
            timeLists.put(s, list);
            groupEnded.put(s, false);
            list.add(new LogEntry(System.currentTimeMillis(), s2));

            String s3 = "[" + s + "]";
            resetFile(s, s3);
            if (logcatEnabled) {
                Log.i(s, s3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Held weakly so the logger does not keep the Context alive.
     */
    public static void setContext(Context context) {
        contextRef = new WeakReference(context);
    }

    private static void writeFile(String s, String s2, boolean z) {
        String buildLogPath = buildLogPath(s);
        // No file is written until a context has given the log directory.
        if (logDir == null) {
            return;
        }
        try {
            File file = new File(buildLogPath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // Appending seeks to the end. Otherwise writing starts at offset 0 without truncating,
            // which is why resetFile deletes the file first. IO errors are swallowed.
            RandomAccessFile randomAccessFile = new RandomAccessFile(buildLogPath, "rw");
            try {
                if (z) {
                    randomAccessFile.seek(randomAccessFile.length());
                }
                randomAccessFile.write(s2.getBytes("utf-8"));
            } finally {
                randomAccessFile.close();
            }
        } catch (IOException e) {
        }
    }

    public static ArrayList addLine(String s, String message) {
        if (!enabled) {
            return null;
        }

        ArrayList list = null;
        try {
            if (timeLists.containsKey(s)) {
                list = (ArrayList) timeLists.get(s);
            } else {
                // An unknown group is started here, which also resets its file.
                list = startGroup(s);
            }

            // Only reached if a caller emptied the returned list; reseeding keeps the next elapsed
            // at 0.
            if (list.size() == 0) {
                list.add(new LogEntry(System.currentTimeMillis(), message));
            }

            LogEntry entry = new LogEntry();
            entry.timestamp = System.currentTimeMillis();
            // elapsed is measured from the previous entry, not from the group start. Entries at
            // 1000 and 1250 ms give 250, written left-aligned in seven columns.
            if (list.size() > 0) {
                entry.elapsed = entry.timestamp - ((LogEntry) list.get(list.size() - 1)).timestamp;
            }

            entry.message = message;
            list.add(entry);
            String s3 = String.format("\n%-7d%s", entry.elapsed, entry.message);
            appendLine(s, s3);

            if (logcatEnabled) {
                Log.i(s, s3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Prints only when logcat output is enabled. Dumping also marks the group ended.
     */
    public static void printGroup(String s) {
        if (!logcatEnabled) {
            return;
        }
        String dumpGroup = dumpGroup(s);
        Log.i("time_line", "----------");
        Log.i("", dumpGroup);
    }

    public static String readFile(String s) {
        String buildLogPath = buildLogPath(s);
        String str = "";
        try {
            // "rw" creates an empty file if none exists, and any IO error yields "".
            RandomAccessFile randomAccessFile = new RandomAccessFile(buildLogPath, "rw");
            try {
                byte[] bArr = new byte[((int) randomAccessFile.length())];
                randomAccessFile.read(bArr);
                str = new String(bArr, "utf-8");
            } finally {
                randomAccessFile.close();
            }
        } catch (IOException e) {
        }
        return str;
    }

    private static void resetFile(String s, String s2) {
        if (!fileWriteEnabled) {
            return;
        }
        File file = new File(buildLogPath(s));
        if (file.exists()) {
            file.delete();
        }
        writeFile(s, s2, false);
    }

    public static String dumpGroup(String s) {
        ArrayList arrayList = null;
        try {
            if (timeLists.containsKey(s)) {
                arrayList = (ArrayList) timeLists.get(s);
            }
            StringBuilder sb = new StringBuilder(1024);
            sb.append("[" + s + "]");
            if (arrayList == null) {
                sb.append("\nno this group");
            } else {
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    LogEntry next = (LogEntry) it.next();
                    sb.append(String.format("\n%-7d%s", Long.valueOf(next.elapsed), next.message));
                }
                // The total is the last timestamp minus the first. An empty list throws here, so
                // the method returns "error".
                sb.append("\n[" + (((LogEntry) arrayList.get(arrayList.size() - 1)).timestamp - ((LogEntry) arrayList.get(0)).timestamp) + "] \t total");
                groupEnded.put(s, true);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        }
    }

    private static void appendLine(String s, String s2) {
        if (!fileWriteEnabled) {
            return;
        }

        writeFile(s, s2, true);
    }

    // 有Context时为 日志目录 + 包名 + "." + 分组名，否则为 日志目录 + 分组名
    private static String buildLogPath(String s) {
        StringBuilder sb = new StringBuilder();
        String str = logDir;

        // Without a live context the path is logDir plus the group name, with no package.
        if (contextRef == null || contextRef.get() == null) {
            sb.append(str);
            str = s;
        } else {

            // Built once and cached in logDir.
            if (str == null) {
                StringBuilder sb2 = new StringBuilder();
                // With scoped storage the directory sits under the Downloads folder of external
                // storage.
                if (StorageCompat.isScopedStorageEnabled((Context) contextRef.get())) {
                    sb2.append(Environment.getExternalStorageDirectory().getAbsolutePath());
                    sb2.append(File.separator);
                    sb2.append(Environment.DIRECTORY_DOWNLOADS);
                    sb2.append("/" + ".welvaren" + "/" + "sdklog" + "/");
                } else {
                    sb2.append(Environment.getExternalStorageDirectory().getAbsolutePath());
                    sb2.append("/" + ".welvaren" + "/" + "sdklog" + "/");
                }

                logDir = sb2.toString();
            }

            // For example, logDir ".../sdklog/", package "com.a" and group "g" give
            // ".../sdklog/com.a.g".
            sb.append(logDir);
            sb.append(((Context) contextRef.get()).getPackageName());
            sb.append(".");
            str = s;
        }
        sb.append(str);
        return sb.toString();
    }
}
