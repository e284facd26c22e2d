/*
 * Keeps one per-package error log file on external storage. prepareLogDir picks the directory and
 * file name, logError appends a timestamped stack trace, readLog returns the whole file as text
 * and clearLog deletes it. The directory and name live in static fields shared by every method, so
 * prepareLogDir must run first; until then logDir is null and each path is built from that.
 */
package com.welvaren.net;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Date;

public class ErrorLogger {
	private static String logDir;
	private static String fileName = "sdkerr";

	public static String readLog() {
		String path = logDir + fileName;
		String result = "";
		try {
			// Mode rw creates an empty file if none exists, and any IO failure makes the method
			// return an empty string.
			RandomAccessFile file = new RandomAccessFile(path, "rw");
			byte[] b = new byte[(int) file.length()];
			file.read(b);

			result = new String(b);
			file.close();
		} catch (IOException e) {
			// ignore
		}
				
		return result;
	}
	
	public static void prepareLogDir(Context context) {

		try {
			String dirPath;
			// With scoped storage the directory sits under Downloads on external storage;
			// otherwise it sits directly under the external storage root.
			if (StorageCompat.isScopedStorageEnabled(context)) {
				dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DOWNLOADS + "/.welvaren/sdklog/";
			}else{
				dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.welvaren/sdklog/";
			}
			File dirFile = new File(dirPath);

			if (!dirFile.exists()) {
				dirFile.mkdirs();	
			}
			logDir = dirPath;
			// Without a context the file name keeps its current value.
			if (context != null) {
				fileName = context.getPackageName() + ".sdkerr";
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

	}
	
	public static void logError(Throwable e) {
		writeError(e);
	}
	
	public static void clearLog() {
		String path = logDir + fileName;
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}	
	}
	
	private static void writeError(Throwable e) {
		File log = null;
		FileWriter writer = null;
		PrintWriter printWriter = null;

		try {

			String path = logDir + fileName;
			
			log = new File(path);
			// start a fresh log once it grows past 60 KB
			if (log.exists()) {
				if (log.length() > 60 * 1024) {
					log.delete();
				}
			}
			// Creates the file on first use or after the size reset above.
			if (!log.exists()) {
				log.createNewFile();
			}

			writer = new FileWriter(log, true);
			printWriter = new PrintWriter(writer);

			// Each entry is a header line with the local date and time, followed by the stack
			// trace.
			printWriter.println("===== " + new Date().toLocaleString() + " =====");			
			e.printStackTrace(printWriter);
			
		} catch (Exception ex) {
			// ignore
			
		} finally {
			try {
				// Closing the PrintWriter also closes the FileWriter under it, so the second close
				// finds it already closed.
				if (printWriter != null) {
					printWriter.close();
				}
				if (writer != null) {
					writer.close();
				}
				
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (IllegalStateException ex) {
				ex.printStackTrace();
			}
		}

	}
}
