package com.welsalin.commons;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the version service (the check_url setting plus the package name) for the newest version
 * code and the oldest one still allowed, answered as "newest oldest". Sends message 999 with arg1
 * the hash of Boolean(current) and arg2 the hash of Boolean(killed); no answer sends nothing.
 */
public class checkWire extends Thread
{
	private Context context;
	private String packageName;
	private Handler handler;

	public checkWire(Context context, String packageName, Handler handler)
	{
		this.context = context;
		this.packageName = packageName;
		this.handler = handler;
	}

	@Override
	public void run()
	{
		try
		{
			int urlId = context.getResources().getIdentifier("check_url", "string", context.getPackageName());
			HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(urlId) + packageName).openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String[] codes = reader.readLine().trim().split("\\s+");
			reader.close();
			connection.disconnect();
			int newest = Integer.parseInt(codes[0]);
			int oldest = Integer.parseInt(codes[1]);
			int own = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;

			Message msg = handler.obtainMessage(999);
			msg.arg1 = Boolean.valueOf(own >= newest).hashCode();
			msg.arg2 = Boolean.valueOf(own < oldest).hashCode();
			handler.sendMessage(msg);
		}
		catch (Exception e)
		{
			// no answer or a bad one: the stored flags stay as they are
		}
	}
}
