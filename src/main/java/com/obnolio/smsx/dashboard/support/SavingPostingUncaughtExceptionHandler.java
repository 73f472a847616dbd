/*
 * Renders an uncaught exception's full stack trace into a string for YF.sendOrPostError, and
 * writes an hprof heap dump when the error is exactly OutOfMemoryError. It then passes the
 * exception to whichever handler was the default when this one was constructed, so the earlier
 * crash behaviour still follows.
 */
package com.obnolio.smsx.dashboard.support;

import android.os.Debug;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SavingPostingUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "SavingPostingUncaughtExceptionHandler";
	private Thread.UncaughtExceptionHandler superHandler;
	
	public SavingPostingUncaughtExceptionHandler() {
		superHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		exception.printStackTrace(printWriter);
		String stacktrace = result.toString();
		printWriter.close();
		YF.sendOrPostError(stacktrace);
		
		// Class equality, not instanceof, so subclasses get no dump; the file is named by a
		// day-first local timestamp under errorReports/.
		if (exception.getClass().equals(OutOfMemoryError.class)) {
			try {
				String timestamp = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());
				Debug.dumpHprofData(Config.STORAGE_ROOT + Config.savingPostingExceptionLocalPath + timestamp + ".dump.hprof");
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		
		superHandler.uncaughtException(thread, exception);
	}


}
