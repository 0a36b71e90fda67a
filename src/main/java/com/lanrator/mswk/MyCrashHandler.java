/*
 * Writes each uncaught exception's thread name and stack trace to a log file named by the current
 * time under the app's files/crash folder, then forwards the exception to the handler that init
 * recorded. getInstance returns one shared instance, and init must run before any crash because
 * uncaughtException reads the stored context.
 */
package com.lanrator.mswk;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Records an uncaught exception in files/crash/ and then hands it to the handler that was there
 * before.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

	private static MyCrashHandler instance;
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private MyCrashHandler() {
	}

	public static synchronized MyCrashHandler getInstance() {
		if (instance == null) {
			instance = new MyCrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.currentThread().getUncaughtExceptionHandler();
		// Skipping this instance means a repeated init cannot make the handler forward to itself
		// in a loop.
		if (current != this) {
			defaultHandler = current;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(context.getFilesDir(), "crash");
			dir.mkdirs();
			PrintWriter writer = new PrintWriter(new FileWriter(
					new File(dir, "crash-" + System.currentTimeMillis() + ".log")));
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
