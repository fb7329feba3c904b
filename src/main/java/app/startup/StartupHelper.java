package app.startup;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONObject;

import app.common.AppUtils;
import app.common.DownloadLauncher;
import app.common.TcpClient;
import app.download.PromoInfo;

/**
 * Asks the promo server which promo to show and downloads its images. The answer is one JSON line:
 * {"url": folder name, "imgs": [image addresses]}.
 */
public final class StartupHelper
{
	public static void startAll(Activity activity)
	{
		String host = activity.getString(AppUtils.getResourceId("promo_host", "string", activity));
		String message;
		try
		{
			JSONObject request = new JSONObject();
			request.put("id", AppUtils.getDeviceId(activity));
			request.put("package", AppUtils.getAppPackage(activity));
			request.put("version", AppUtils.getVersion());
			message = request.toString();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			return;
		}
		new TcpClient(host, message, new IoHandlerAdapter()
		{
			@Override
			public void messageReceived(IoSession session, Object answer) throws Exception
			{
				session.closeNow();
				JSONObject json = new JSONObject(answer.toString());
				JSONArray array = json.getJSONArray("imgs");
				List<String> imgs = new ArrayList<String>();
				for (int i = 0; i < array.length(); i++)
					imgs.add(array.getString(i));
				DownloadLauncher.start(new PromoInfo(json.getString("url"), imgs));
			}
		}).start();
	}
}
