/*
 * Records timing lines for each named group and writes them to a per-group file and, when enabled,
 * to logcat. startGroup replaces a group's entry list and restarts its file with a "[group]"
 * header. addLine appends an entry holding the milliseconds since the previous one, and appends
 * the same formatted line to the file. dumpGroup rebuilds the whole group as text with a total.
 * All state is static and shared, keyed by group name, and file output needs setContext first,
 * because the log directory is only worked out while a context is present.
 */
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
    private static boolean enabled = true;
    /**
     * Held weakly so the log does not keep the Context alive. Once the reference is cleared, paths
     * fall back to logDir alone.
     */
    private static WeakReference<Context> contextRef;
    private static boolean fileWriteEnabled = true;
    /**
     * Set false when a group starts and true once dumpGroup has formatted it.
     */
    private static HashMap<String, Boolean> groupEnded = new HashMap<>();
    /**
     * Filled lazily by buildLogPath on its first call while a context is set, then reused.
     */
    private static String logDir = null;
    private static boolean logcatEnabled = false;
    /**
     * Maps a group name to its live entry list. startGroup and addLine return this same list, not
     * a copy.
     */
    private static HashMap<String, ArrayList<LogEntry>> timeLists = new HashMap<>();

    /**
     * Same as startGroup(group, "start").
     */
    public static ArrayList<LogEntry> startGroup(String group) {
        return startGroup(group, "start");
    }

    public static ArrayList<LogEntry> startGroup(String group, String message) {
        if (!enabled) {
            return null;
        }

        // A new list replaces any earlier one for the group, so its old entries are dropped. The
        // first entry has elapsed 0.
        ArrayList<LogEntry> list = new ArrayList<>();
        try {
            timeLists.put(group, list);
            groupEnded.put(group, false);
            list.add(new LogEntry(System.currentTimeMillis(), message));

            String header = "[" + group + "]";
            resetFile(group, header);
            if (logcatEnabled) {
                Log.i(group, header);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    private static void writeFile(String group, String text, boolean append) {
        // Must run before the logDir check, because building the path is what first fills logDir
        // when a context is available.
        String buildLogPath = buildLogPath(group);
        // No file is written until a context has given the log directory.
        if (logDir == null) {
            return;
        }
        try {
            File file = new File(buildLogPath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            RandomAccessFile randomAccessFile = new RandomAccessFile(buildLogPath, "rw");
            try {
                // Without append the write starts at offset 0. resetFile deletes the file first,
                // so no old bytes remain after the header.
                if (append) {
                    randomAccessFile.seek(randomAccessFile.length());
                }
                randomAccessFile.write(text.getBytes("utf-8"));
            } finally {
                randomAccessFile.close();
            }
        } catch (IOException e) {
        }
    }

    public static ArrayList<LogEntry> addLine(String group, String message) {
        if (!enabled) {
            return null;
        }

        ArrayList<LogEntry> list = null;
        try {
            // An unknown group is started on the fly, which adds a "start" entry before this
            // message.
            if (timeLists.containsKey(group)) {
                list = timeLists.get(group);
            } else {
                list = startGroup(group);
            }

            // Only a list the caller has emptied reaches this. It seeds a baseline entry so that
            // the elapsed value below is 0.
            if (list.size() == 0) {
                list.add(new LogEntry(System.currentTimeMillis(), message));
            }

            LogEntry entry = new LogEntry();
            entry.timestamp = System.currentTimeMillis();
            if (list.size() > 0) {
                // Elapsed is the gap from the previous entry. With the last entry at 1000 ms and
                // now 1250 ms, elapsed is 250 and the line reads "\n250    message", with the
                // number left-aligned in seven columns.
                entry.elapsed = entry.timestamp - list.get(list.size() - 1).timestamp;
            }

            entry.message = message;
            list.add(entry);
            String line = String.format("\n%-7d%s", entry.elapsed, entry.message);
            appendLine(group, line);

            if (logcatEnabled) {
                Log.i(group, line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void printGroup(String group) {
        if (!logcatEnabled) {
            return;
        }
        // Formatting the group also marks it as ended in groupEnded.
        String dumpGroup = dumpGroup(group);
        Log.i("time_line", "----------");
        Log.i("", dumpGroup);
    }

    public static String readFile(String group) {
        String buildLogPath = buildLogPath(group);
        String text = "";
        try {
            // Mode "rw" creates a missing file, so an unknown group reads as an empty string. Any
            // IOException also gives "".
            RandomAccessFile randomAccessFile = new RandomAccessFile(buildLogPath, "rw");
            try {
                byte[] bytes = new byte[(int) randomAccessFile.length()];
                randomAccessFile.read(bytes);
                text = new String(bytes, "utf-8");
            } finally {
                randomAccessFile.close();
            }
        } catch (IOException e) {
        }
        return text;
    }

    private static void resetFile(String group, String text) {
        if (!fileWriteEnabled) {
            return;
        }
        File file = new File(buildLogPath(group));
        if (file.exists()) {
            file.delete();
        }
        writeFile(group, text, false);
    }

    public static String dumpGroup(String group) {
        ArrayList<LogEntry> list = null;
        try {
            if (timeLists.containsKey(group)) {
                list = timeLists.get(group);
            }
            StringBuilder sb = new StringBuilder(1024);
            sb.append("[" + group + "]");
            if (list == null) {
                sb.append("\nno this group");
            } else {
                Iterator<LogEntry> it = list.iterator();
                while (it.hasNext()) {
                    LogEntry next = it.next();
                    sb.append(String.format("\n%-7d%s", next.elapsed, next.message));
                }
                // The total is the last timestamp minus the first: entries at 1000, 1250 and 1600
                // ms give 600. An empty list makes get throw, and the method then returns "error".
                sb.append("\n[" + (list.get(list.size() - 1).timestamp - list.get(0).timestamp) + "] \t total");
                groupEnded.put(group, true);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        }
    }

    private static void appendLine(String group, String line) {
        if (!fileWriteEnabled) {
            return;
        }

        writeFile(group, line, true);
    }

    // 有Context时为 日志目录 + 包名 + "." + 分组名，否则为 日志目录 + 分组名
    private static String buildLogPath(String group) {
        StringBuilder sb = new StringBuilder();

        // Without a live context the path is logDir followed by the group name, with no package
        // prefix.
        if (contextRef == null || contextRef.get() == null) {
            sb.append(logDir);
        } else {

            if (logDir == null) {
                StringBuilder sb2 = new StringBuilder();
                // With scoped storage the directory sits under the external Downloads folder;
                // otherwise it sits directly under the external storage root.
                if (StorageCompat.isScopedStorageEnabled(contextRef.get())) {
                    sb2.append(Environment.getExternalStorageDirectory().getAbsolutePath());
                    sb2.append(File.separator);
                    sb2.append(Environment.DIRECTORY_DOWNLOADS);
                    sb2.append("/.welvaren/sdklog/");
                } else {
                    sb2.append(Environment.getExternalStorageDirectory().getAbsolutePath());
                    sb2.append("/.welvaren/sdklog/");
                }

                logDir = sb2.toString();
            }

            sb.append(logDir);
            sb.append(contextRef.get().getPackageName());
            sb.append(".");
        }
        sb.append(group);
        return sb.toString();
    }
}
