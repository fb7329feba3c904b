package com.welsalin.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes an uncaught crash, with app and device facts, to a file in the app's private storage and
 * lets the crash go on. The next start offers to mail that report. Resources are found by name.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler
{
	private static final String REPORT_FILE = "stack.trace";
	private Thread.UncaughtExceptionHandler previousHandler;
	private Context context;

	public void Init(Activity activity)
	{
		context = activity.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A reporter left by an earlier start is replaced, not chained behind this one.
		previousHandler = (current instanceof ErrorReporter) ? ((ErrorReporter) current).previousHandler : current;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void uncaughtException(Thread thread, Throwable error)
	{
		StringWriter trace = new StringWriter();
		error.printStackTrace(new PrintWriter(trace));
		String version = "";
		try
		{
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
		}
		String report = "Package: " + context.getPackageName() + " " + version + "\nDevice: " + Build.MANUFACTURER + " "
				+ Build.MODEL + " (" + Build.DEVICE + ")\nAndroid: " + Build.VERSION.RELEASE + "\n\n" + trace;
		try
		{
			FileOutputStream out = context.openFileOutput(REPORT_FILE, Context.MODE_PRIVATE);
			out.write(report.getBytes("UTF-8"));
			out.close();
		}
		catch (Exception e)
		{
		}
		if (previousHandler != null)
		{
			previousHandler.uncaughtException(thread, error);
		}
	}

	/**
	 * Returns false when no report is waiting. Otherwise removes the report, asks whether to mail
	 * it, and returns true.
	 */
	public boolean CheckErrorAndSendMail(final Activity activity)
	{
		File file = activity.getFileStreamPath(REPORT_FILE);
		if (!file.exists())
		{
			return false;
		}
		StringBuilder report = new StringBuilder();
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null)
			{
				report.append(line).append('\n');
			}
			reader.close();
		}
		catch (Exception e)
		{
		}
		file.delete();
		final String body = report.toString();
		new AlertDialog.Builder(activity)
			.setTitle(id(activity, "error_title"))
			.setMessage(id(activity, "error_text"))
			.setPositiveButton(id(activity, "error_yes"), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					Intent send = new Intent(Intent.ACTION_SEND);
					send.setType("message/rfc822");
					send.putExtra(Intent.EXTRA_EMAIL, new String[] { activity.getString(id(activity, "error_email")) });
					send.putExtra(Intent.EXTRA_SUBJECT, activity.getString(id(activity, "error_title")));
					send.putExtra(Intent.EXTRA_TEXT, body);
					activity.startActivity(Intent.createChooser(send, activity.getString(id(activity, "error_title"))));
				}
			})
			.setNegativeButton(id(activity, "error_no"), null)
			.show();
		return true;
	}

	private static int id(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
