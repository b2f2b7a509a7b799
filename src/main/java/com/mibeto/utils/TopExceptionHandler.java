/*
 * Writes a text report of an uncaught exception to a timestamp-named file in a folder on external
 * storage. The report holds the exception, its stack trace, and the first-level cause with its
 * trace. It then hands the exception to the handler that was the default when this object was
 * constructed. Construct it before installing it as the default, because the constructor captures
 * the current default as the delegate.
 */
package com.mibeto.utils;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler defaultUEH;
	private Activity app = null;
	String FolderName = "Lulo Dubai logcat";


	public TopExceptionHandler(Activity app) {
		// Captured once here; uncaughtException forwards to it at the end.
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		this.app = app;
	}


	@Override
	public void uncaughtException(Thread t, Throwable e) {
		StackTraceElement[] arr = e.getStackTrace();
		String report = e.toString()+"\n\n";
		report += "--------- Stack trace ---------\n\n";
		for (int i=0; i<arr.length; i++)
		{
			report += "    "+arr[i].toString()+"\n";
		}
		report += "-------------------------------\n\n";

		// The underlying exception, if any, is found with getCause
		report += "--------- Cause ---------\n\n";
		// Only the direct cause is reported; deeper causes in the chain are not walked.
		Throwable cause = e.getCause();
		if(cause != null) {
			report += cause.toString() + "\n\n";
			arr = cause.getStackTrace();
			for (int i=0; i<arr.length; i++)
			{
				report += "    "+arr[i].toString()+"\n";
			}
		}
		report += "-------------------------------\n\n";
		// Uses a 12-hour clock with an AM/PM marker and dots in place of colons, keeping colons
		// out of the file name.
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yy hh.mm.ss.S aa");
		String formattedDate = df.format(new Date());
		try {
			// write the report to a dated file on external storage
			File root = new File(Environment
					.getExternalStorageDirectory(), FolderName);
			if (!root.exists()) {
				root.mkdirs();
			}
			File reportFile = new File(root, formattedDate + ".txt");
			FileWriter writer = new FileWriter(reportFile);
			try {
				writer.append(report);
				writer.flush();
			} finally {
				writer.close();
			}
		} catch (IOException e1) {
		}

		// The exception is forwarded whether or not the file write succeeded, because IOException
		// is swallowed above and the previous handler's behaviour still runs.
		defaultUEH.uncaughtException(t, e);
	}




}
