/*
 * One timed record in a DebugLog group: the wall-clock time in milliseconds, the gap since the
 * previous entry, and the message.
 */
package com.welvaren.net;

public class LogEntry {
    long elapsed;
    String message;
    long timestamp;

    LogEntry() {
        this.elapsed = 0;
        this.timestamp = 0;
        this.message = "";
    }

    LogEntry(long timestamp, String message) {
        this.elapsed = 0;
        this.timestamp = timestamp;
        this.message = message;
    }
}
