package com.lanvenix.midetec.util;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.lanvenix.midetec.BugReportActivity;
import com.lanvenix.midetec.cache.FileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局未捕获异常处理：
 * <ol>
 * <li>appends the stack trace to {@code FileCache.logFile/bugs.txt}, which HomeActivity uploads
 * to /api/report_bug at the next start and then deletes;</li>
 * <li>opens {@link BugReportActivity} in a new task;</li>
 * <li>hands the exception on to the handler it replaced (the platform's, which ends the process),
 * or ends the process itself when there was none.</li>
 * </ol>
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "UncaughtExceptionHandler";

	/** Log file name read by HomeActivity.sendErrorLog. */
	private static final String BUG_FILE = "bugs.txt";

	private final Context context;

	/** The handler that was installed before this one. */
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public UncaughtExceptionHandler(Context context) {
		this.context = context;
		// The handler installed at construction time is the one called after the report.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The finally block always hands the exception on, even when the report itself fails.
		try {
			String stackTrace = getStackTrace(ex);
			Logger.e(TAG, "uncaught exception in thread " + thread.getName() + "\n" + stackTrace);
			writeLog(thread, stackTrace);
			openBugReport();
		} catch (Throwable t) {
			// Nothing may escape from here; the process ends below in any case.
			t.printStackTrace();
		} finally {
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex);
			} else {
				Process.killProcess(Process.myPid());
				System.exit(10);
			}
		}
	}

	private String getStackTrace(Throwable ex) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		printWriter.flush();
		return writer.toString();
	}

	/**
	 * Appends one report (time, thread, stack trace) to bugs.txt in UTF-8.
	 */
	private void writeLog(Thread thread, String stackTrace) {
		File dir = FileCache.logFile;
		if (dir == null) {
			return;
		}
		// If the directory cannot be made, opening the file throws and the error is only logged.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Writer writer = null;
		try {
			// true opens the file for appending, so earlier reports that were not yet uploaded are
			// kept.
			writer = new OutputStreamWriter(new FileOutputStream(new File(dir, BUG_FILE), true),
					"UTF-8");
			// Locale.US keeps ASCII digits whatever the device language is.
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
					.format(new Date());
			writer.write(time + " thread: " + thread.getName() + "\n");
			writer.write(stackTrace);
			writer.write("\n");
			writer.flush();
		} catch (Exception e) {
			Logger.e(TAG, e);
		} finally {
			IOUtils.closeStream(writer);
		}
	}

	private void openBugReport() {
		Intent intent = new Intent(context, BugReportActivity.class);
		// NEW_TASK is required when starting an activity from a non-activity context such as the
		// application. CLEAR_TASK drops the crashed task's screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
}
